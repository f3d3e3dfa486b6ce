/*
 * Holds the card details of a card payment transaction as Gson fills them from the JSON keys
 * card_type, pin and serial. It offers read-only getters and is Serializable.
 */
package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class CardTransactionDetail implements Serializable {

    @SerializedName("card_type")
    @Expose
    private String cardType;

    @SerializedName("pin")
    @Expose
    private String pin;

    @SerializedName("serial")
    @Expose
    private String serial;

    public String getCardType() {
        return cardType;
    }

    public String getPin() {
        return pin;
    }

    public String getSerial() {
        return serial;
    }

    @Override
    public String toString() {
        return "CardTransactionDetail[cardType="+cardType+",pin="+pin+",serial="+serial+"]";
    }
}
