package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A phone card charge. The card's type, pin and serial come from its details.
 */
public class CardTransaction extends Transaction {

    public enum CardVendor {
        VIETTEL, MOBIFONE, VINAPHONE
    }

    @SerializedName("details")
    @Expose
    private CardTransactionDetail details;

    public String getCardType() {
        return details == null ? null : details.getCardType();
    }

    public String getPin() {
        return details == null ? null : details.getPin();
    }

    public String getSerial() {
        return details == null ? null : details.getSerial();
    }
}
