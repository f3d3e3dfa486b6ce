/*
 * Charges a bank payment for a given amount and payload on a background thread and reports the
 * outcome to a listener. The Builder collects listener, payload and amount, and build() copies
 * them into a request. execute() calls Utils.requestBankCharging and treats only HTTP status 200
 * as success, parsing the body into a BankTransaction. Any other status, and any exception,
 * becomes a failure. Both outcomes are posted through a Handler created when the request is built,
 * so the listener is called on that thread's looper.
 */
package vn.belretro.app360.sdk.payment;

import android.os.Handler;

import org.json.JSONException;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.payment.commons.ApiResponse;
import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.interfaces.BankRequestListener;
import vn.belretro.app360.sdk.payment.utils.Utils;

public class BankRequest {
    private BankRequestListener listener;
    private Handler handler;
    private String payload = "";
    private int amount;

    private BankRequest(Builder builder) {
        this.payload = builder.payload;
        this.amount = builder.amount;
        this.listener = builder.listener;
        // new Handler() binds to the looper of the thread that calls build(), so that thread must
        // have a Looper, and every listener callback runs there.
        this.handler = new Handler();
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking network call, which is why it runs on a new thread.
                    // Exceptions thrown here, including a JSONException from ResponseException
                    // reading an unparsable error body, reach the catch below and go to onFailure
                    // unwrapped.
                    ApiResponse result = Utils.requestBankCharging(App360SDK.getContext(), amount, "", payload);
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
            final BankTransaction transaction = new BankTransaction(result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(transaction);
                }
            });
        } catch (JSONException e) {
            // A success body that fails to parse is wrapped in a RuntimeException with the
            // JSONException as its cause. Other exceptions pass through unchanged.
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
        private BankRequestListener listener;
        private String payload = "";
        private int amount;

        public Builder setListener(BankRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setAmount(int amount) {
            // Values below 10000 are rejected immediately, and 10000 itself passes. build() does
            // no check of its own, so a request built without calling setAmount keeps amount 0.
            if (amount < 10000) {
                throw new IllegalArgumentException("Amount must be larger than 10000");
            }
            this.amount = amount;
            return this;
        }

        public BankRequest build() {
            return new BankRequest(this);
        }
    }
}
