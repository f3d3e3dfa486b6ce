/*
 * Declares the Retrofit endpoints of the payment API: every method sends its arguments as
 * URL-encoded form fields by POST and returns nothing, handing the result to the callback passed
 * last. Transaction endpoints use TransactionCallback to unwrap the response envelope; status uses
 * StatusCallback, which parses the raw JSON.
 */
package vn.belretro.app360.sdk.payment;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.data.SmsTransaction;

/**
 * Retrofit definition of the payment endpoints.
 */
interface PaymentService {

    @FormUrlEncoded
    @POST("/card")
    void postCard(@Field("card_code") String code, @Field("card_serial") String serial, @Field("vendor") String vendor,
                  @Field("state") String state, @Field("sync") boolean isSync, TransactionCallback<CardTransaction> callback);

    @FormUrlEncoded
    @POST("/bank")
    void postBank(@Field("amount") String amount, @Field("state") String state, TransactionCallback<BankTransaction> callback);

    @FormUrlEncoded
    @POST("/sms")
    void postSms(@Field("amount") String amount, @Field("state") String state, TransactionCallback<SmsTransaction> callback);

    /**
     * Same "/sms" path as postSms with an extra telco field; SmsRequest chooses this one when a
     * vendor is set.
     */
    @FormUrlEncoded
    @POST("/sms")
    void postSmsWithTelco(@Field("amount") String amount, @Field("state") String state, @Field("telco") String telco, TransactionCallback<SmsTransaction> callback);

    @FormUrlEncoded
    @POST("/status")
    void getStatus(@Field("transaction_id") String transactionId, StatusCallback callback);

}
