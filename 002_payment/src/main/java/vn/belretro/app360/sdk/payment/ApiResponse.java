/*
 * Gson-mapped envelope for replies from the payment endpoints: the JSON keys "a" and "b" fill code
 * and message, and "data" is deserialized into the transaction subclass chosen by the callback's
 * type argument, which TransactionCallback unwraps through getData.
 */
package vn.belretro.app360.sdk.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.belretro.app360.sdk.payment.data.Transaction;

public class ApiResponse<T extends Transaction> {
    @SerializedName("a")
    private String code;
    @SerializedName("b")
    private String message;

    @SerializedName("data")
    @Expose
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
