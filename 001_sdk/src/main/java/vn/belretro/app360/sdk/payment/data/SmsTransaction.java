package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An SMS charge. Its details say which message to send, to which short code, for each amount.
 */
public class SmsTransaction extends Transaction {

    public enum SMSVendor {
        VIETTEL, MOBIFONE, VINAPHONE
    }

    @SerializedName("details")
    @Expose
    private SmsTransactionDetail details;

    public String getRecipient() {
        return details == null ? null : details.getRecipient();
    }

    public String getSyntax() {
        return details == null ? null : details.getSyntax();
    }

    public List<SmsService> getServices() {
        return details == null ? null : details.getServices();
    }

    /**
     * One amount the user can pay: the text to send to the short code.
     */
    public static class SmsService implements Serializable {
        @SerializedName("amount")
        @Expose
        private int amount;

        @SerializedName("short_code")
        @Expose
        private String shortCode;

        @SerializedName("text")
        @Expose
        private String text;

        public int getAmount() {
            return amount;
        }

        public String getShortCode() {
            return shortCode;
        }

        public String getText() {
            return text;
        }
    }
}
