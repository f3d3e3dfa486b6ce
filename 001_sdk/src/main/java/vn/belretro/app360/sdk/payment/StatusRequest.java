/*
 * Looks up the status of a transaction by id on a background thread. The Builder sets the id and
 * listener. execute() calls Utils.checkTransaction and, on status 200, turns the body into a
 * Transaction through Transaction.newInstance before posting it to onFinish. Any other status or
 * exception is posted to onError. Both callbacks go through a Handler created at construction, so
 * they run on the building thread's looper.
 */
package vn.belretro.app360.sdk.payment;

import android.os.Handler;

import org.json.JSONException;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.payment.commons.ApiResponse;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.StatusRequestListener;
import vn.belretro.app360.sdk.payment.utils.Utils;

public class StatusRequest {
    private StatusRequestListener listener;
    private String transId;
    private Handler handler;

    private StatusRequest(Builder builder) {
        this.transId = builder.transId;
        this.listener = builder.listener;
        // Creating the Handler here ties all callbacks to the looper of the thread calling
        // build(), which must have one.
        this.handler = new Handler();
    }

    public static class Builder {
        private String transId;
        private StatusRequestListener listener;

        public Builder() {
        }

        public Builder setListener(StatusRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTransactionId(String transId) {
            this.transId = transId;
            return this;
        }

        public StatusRequest build() {
            return new StatusRequest(this);
        }
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiResponse result = Utils.checkTransaction(App360SDK.getContext(), transId);
                    // A non-200 response builds a ResponseException. If its body cannot be parsed,
                    // that JSONException is caught below and wrapped.
                    if (result.getStatusCode() != 200) {
                        processFailure(new ResponseException(result));
                    } else {
                        // Parsing happens on the worker thread before posting, so a malformed
                        // success body reaches onError instead of onFinish.
                        final Transaction transaction = Transaction.newInstance(result);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish(transaction);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // This handler covers JSON failures from both branches above and wraps each
                    // one with the original exception as the cause.
                    processFailure(new RuntimeException("Unable to parse response", e));
                } catch (Exception e) {
                    processFailure(e);
                }
            }
        }).start();
    }

    private void processFailure(final Throwable e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }
}
