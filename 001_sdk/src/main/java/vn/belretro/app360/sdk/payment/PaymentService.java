/*
 * Declares the form-encoded POST calls for card, bank and SMS payments and for checking a
 * transaction's status, each relative to the factory's endpoint. Every method is asynchronous:
 * Retrofit sends the fields and delivers the parsed reply or the error to the trailing callback,
 * which also fixes the reply type.
 */
package vn.belretro.app360.sdk.payment;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.data.SmsTransaction;

/**
 * Define API request payment to server
 */

interface PaymentService {

    /**
     * The sync flag is posted as a form field and written out as "true" or "false".
     */
    @FormUrlEncoded
    @POST("/card")
    void cardRequest(@Field("card_code") String cardCode, @Field("card_serial") String cardSerial, @Field("vendor") String vendor,
                     @Field("state") String state, @Field("sync") boolean sync, PaymentCallback<CardTransaction> callback);

    @FormUrlEncoded
    @POST("/bank")
    void bankRequest(@Field("amount") String amount, @Field("state") String state,
                     PaymentCallback<BankTransaction> callback);

    @FormUrlEncoded
    @POST("/sms")
    void smsRequest(@Field("amount") String amount, @Field("state") String state,
                    PaymentCallback<SmsTransaction> callback);

    /**
     * Posts to the same path as the two-field overload, adding the telco field to the form.
     */
    @FormUrlEncoded
    @POST("/sms")
    void smsRequest(@Field("amount") String amount, @Field("state") String state, @Field("telco") String telco,
                    PaymentCallback<SmsTransaction> callback);

    /**
     * Uses the raw-JSON callback because the transaction type in the reply is only known once it
     * is parsed.
     */
    @FormUrlEncoded
    @POST("/status")
    void transactionStatusRequest(@Field("transaction_id") String transaction, StatusCallbackInternal callback);

}
