package vn.belretro.app360.sdk.payment;

import android.util.Log;

import vn.belretro.app360.sdk.payment.data.SmsTransaction;
import vn.belretro.app360.sdk.payment.interfaces.SmsRequestListener;
import vn.belretro.app360.sdk.payment.utils.Const;

/**
 * Request payment to SMS service with parameters see {@link vn.belretro.app360.sdk.payment.SmsRequest.Builder}.
 */
public class SmsRequest {

    private String payload;
    private SmsRequestListener listener;
    private String vendor;

    private String amounts;

    /**
     * A null vendor selects the endpoint without the telco field.
     */
    public SmsRequest(String payload, String amounts, String vendor, SmsRequestListener listener) {
        this.payload = payload;
        this.listener = listener;
        this.amounts = amounts;
        this.vendor = vendor;
    }

    /**
     * Only null skips telco; any other vendor, even an empty string, goes out as the telco field.
     */
    public void execute() {
        if (vendor == null) {
            ServiceFactory.createService().postSms(amounts, payload, new TransactionCallback<SmsTransaction>() {
                @Override
                public void onFailure(Throwable t) {
                    listener.onFailure(t);
                }

                @Override
                public void onSuccess(SmsTransaction data) {
                    listener.onSuccess(data);
                }
            });
        } else {
            ServiceFactory.createService().postSmsWithTelco(amounts, payload, vendor, new TransactionCallback<SmsTransaction>() {
                @Override
                public void onFailure(Throwable t) {
                    listener.onFailure(t);
                }

                @Override
                public void onSuccess(SmsTransaction data) {
                    listener.onSuccess(data);
                }
            });
        }
    }

    /**
     * Builder for {@link vn.belretro.app360.sdk.payment.SmsRequest}.
     */
    public static class Builder {

        /**
         * payload defaults to empty; amounts stays null until setAmounts is called.
         */
        private String payload = "";

        private SmsRequestListener listener;

        private String amounts;

        private String vendor;

        public Builder() {
            // empty body
        }

        /**
         * Setup vendor for server know for which vendor you want to call SMS.
         *
         * @param smsVendor
         *         vendor type {@link SmsTransaction.SMSVendor}
         * @return Builder
         * @see SmsTransaction.SMSVendor
         * @deprecated use {@link Builder#setSmsVendor(String)} instead
         * @see Builder#setSmsVendor(String)
         */
        @Deprecated
        public Builder setSmsVendor(SmsTransaction.SMSVendor smsVendor) {
            // Passes the lower-cased constant name to the string overload; a null vendor throws
            // NullPointerException here.
            return setSmsVendor(smsVendor.name().toLowerCase());
        }

        public Builder setSmsVendor(String smsVendor) {
            this.vendor = smsVendor;
            return this;
        }

        public Builder setListener(SmsRequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Custom payload, sent to the server as the request state.
         *
         * @param payload
         *         your payload
         * @return Builder
         */
        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Deprecated, use {@link Builder#setAmounts(int...)} method instead.
         *
         * @param amounts
         *         list of amounts
         * @return return current builder{@link Builder}
         * @see vn.belretro.app360.sdk.payment.utils.Const.SmsAmount
         * @deprecated use {@link Builder#setAmounts(int...)} method instead
         */
        @Deprecated
        public Builder setAmounts(Const.SmsAmount... amounts) {
            // Null falls back to the default list; otherwise each constant's toString must parse
            // as an integer or NumberFormatException is thrown, then the int overload does the
            // joining.
            if (amounts == null) {
                // Keep this default list identical to the one in setAmounts(int...).
                this.amounts = "500,1000,2000,3000,4000,5000,10000,15000";
            } else {
                int[] values = new int[amounts.length];
                for (int i = 0; i < amounts.length; i++) {
                    values[i] = Integer.valueOf(amounts[i].toString());
                }
                setAmounts(values);
            }
            return this;
        }

        /**
         * Setup the amounts to compute.
         *
         * @param amount
         *         integer list of amounts, sent comma separated. Null sets the default list.
         * @return the builder {@link vn.belretro.app360.sdk.payment.SmsRequest.Builder}
         */
        public SmsRequest.Builder setAmounts(int... amount) {
            // Joins with commas and no trailing comma: 500, 1000, 2000 gives "500,1000,2000". An
            // empty array gives an empty string; null gives the default list.
            if (amount == null) {
                this.amounts = "500,1000,2000,3000,4000,5000,10000,15000";
            } else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < amount.length; i++) {
                    builder.append(amount[i]);
                    if (i < amount.length - 1) {
                        builder.append(",");
                    }
                }
                this.amounts = builder.toString();
            }
            return this;
        }

        public SmsRequest build() {
            // A missing vendor only logs a warning; the request still builds and posts without
            // telco.
            if (vendor == null) {
                Log.w("App360Sdk", "Sms request initial with vendor name empty");
            }
            return new SmsRequest(payload, amounts, vendor, listener);
        }
    }

}
