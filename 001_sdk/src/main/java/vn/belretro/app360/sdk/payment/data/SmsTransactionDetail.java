/*
 * Holds the SMS payment instructions from the server: the short code to send to, the message text
 * or its parts, the offered services and an amount. Fields without SerializedName are matched by
 * their own names.
 */
package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

class SmsTransactionDetail implements Serializable {

    private String text;

    @SerializedName("services")
    @Expose
    private List<SmsTransaction.SmsService> services;

    @SerializedName("short_code")
    @Expose
    private String recipient;

    private String ott;
    private String telco;
    private String msisdn;
    private int amount;
    private String command;

    public String getRecipient() {
        return recipient;
    }

    /**
     * Returns the ready text when present. Otherwise it joins command and ott with a space, so
     * "PAY" and "X1" give "PAY X1"; a missing part prints as "null".
     */
    public String getSyntax() {
        if (text != null) {
            return text;
        } else {
            return String.format("%s %s", command, ott);
        }
    }

    public List<SmsTransaction.SmsService> getServices() {
        return services;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "SmsTransactionDetail[text=" + text + ",services=" + services + "]";
    }
}
