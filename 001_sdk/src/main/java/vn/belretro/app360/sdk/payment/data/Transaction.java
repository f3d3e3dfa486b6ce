/*
 * Maps a payment transaction's JSON onto its fields by their serialized names. getTransaction
 * picks the concrete subclass from the "type" value before Gson fills it, so callers get a
 * CardTransaction, BankTransaction or SmsTransaction they can cast. The getters only read, and
 * nothing here sets the fields.
 */
package vn.belretro.app360.sdk.payment.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;

/**
 * A payment transaction as the server returns it. Its "type" names the subclass.
 */
public class Transaction implements Serializable {

    @SerializedName("transaction_id")
    @Expose
    private String transactionId;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("amount")
    @Expose
    private int amount;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * Reads a CardTransaction, BankTransaction or SmsTransaction from its JSON, by its type.
     */
    public static Transaction getTransaction(String json) throws JSONException {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            // A missing "type" becomes "", which no branch matches, so it ends in the unknown-type
            // JSONException; a JSON null type makes getAsString throw
            // UnsupportedOperationException instead.
            String type = object.has("type") ? object.get("type").getAsString() : "";
            Class<? extends Transaction> kind;
            if ("card".equals(type)) {
                kind = CardTransaction.class;
            } else if ("bank".equals(type)) {
                kind = BankTransaction.class;
            } else if ("sms".equals(type)) {
                kind = SmsTransaction.class;
            } else {
                // This JSONException is not among the caught types, so it leaves the method
                // unwrapped.
                throw new JSONException("Unknown transaction type: " + type);
            }
            return new Gson().fromJson(object, kind);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            // Gson parse errors, getAsJsonObject on a non-object such as "[1]", and a null type
            // all become one JSONException.
            throw new JSONException("Not a transaction: " + e.getMessage());
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getAmount() {
        return amount;
    }

    public String getState() {
        return state;
    }
}
