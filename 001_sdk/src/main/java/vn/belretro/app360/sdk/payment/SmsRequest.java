/*
 * Requests SMS charging for one or more SmsAmount values on a background thread and reports the
 * result to a listener. The Builder collects listener, payload and amounts, and build() copies
 * them over. execute() calls Utils.requestSmsCharging. A 200 response is parsed into an
 * SmsTransaction for onSuccess, and any other status or exception is passed to onFailure.
 * Callbacks are posted through a Handler made at construction, so they run on the thread that
 * built the request.
 */
package vn.belretro.app360.sdk.payment;

import android.os.Handler;

import org.json.JSONException;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.payment.commons.ApiResponse;
import vn.belretro.app360.sdk.payment.data.SmsTransaction;
import vn.belretro.app360.sdk.payment.interfaces.SmsRequestListener;
import vn.belretro.app360.sdk.payment.utils.Const;
import vn.belretro.app360.sdk.payment.utils.Utils;

public class SmsRequest {
    private SmsRequestListener listener;
    private Handler handler;
    private String payload;
    private Const.SmsAmount[] amounts;

    private SmsRequest(Builder builder) {
        payload = builder.payload;
        listener = builder.listener;
        amounts = builder.amounts;
        // The Handler binds to the constructing thread's looper, which must exist, or construction
        // fails.
        this.handler = new Handler();
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // amounts is passed exactly as stored. It is null if setAmounts was never
                    // called, and no check happens here.
                    ApiResponse result = Utils.requestSmsCharging(App360SDK.getContext(), amounts, payload);
                    if (result.getStatusCode() == 200) {
                        processSuccess(result);
                    } else {
                        processFailure(new ResponseException(result));
                    }
                } catch (Exception e) {
                    processFailure(e);
                }
            }
        }).start();
    }

    private void processSuccess(ApiResponse result) {
        try {
            final SmsTransaction transaction = new SmsTransaction(result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(transaction);
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the SmsTransaction is wrapped in a RuntimeException
            // that keeps it as the cause.
            processFailure(new RuntimeException("Unable to parse response", e));
        } catch (Exception e) {
            processFailure(e);
        }
    }

    private void processFailure(final Throwable e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(e);
            }
        });
    }

    public static class Builder {
        private SmsRequestListener listener;
        private String payload = "";
        private Const.SmsAmount[] amounts;

        public Builder() {
        }

        public Builder setListener(SmsRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        /**
         * With varargs, setAmounts(a, b) stores a new two-element array. If the caller passes an
         * existing array instead, that same array object is kept, so later changes to it show up
         * in the request.
         */
        public Builder setAmounts(Const.SmsAmount... amounts) {
            this.amounts = amounts;
            return this;
        }

        public SmsRequest build() {
            return new SmsRequest(this);
        }
    }
}
