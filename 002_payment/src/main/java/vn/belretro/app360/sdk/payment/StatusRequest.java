/*
 * Asks the server for a transaction's current status. The Builder takes a transaction id and a
 * listener; execute posts the id to "/status" with a StatusCallback whose onSuccess and onFailure
 * are passed on as the listener's onFinish and onError. Each execute creates its own service, so
 * calling it twice sends two separate requests.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.StatusRequestListener;

/**
 * A wrapper class for send payment status check request to server.
 */
public class StatusRequest {

    private String transactionId;

    private StatusRequestListener listener;

    private StatusRequest(Builder builder) {
        // Neither value is checked here; the listener must be non-null by execute time, because
        // the callbacks call it directly.
        transactionId = builder.transactionId;
        listener = builder.listener;
    }

    public void execute() {
        ServiceFactory.createService().getStatus(transactionId, new StatusCallback() {
            @Override
            public void onFailure(Throwable t) {
                listener.onError(t);
            }

            @Override
            public void onSuccess(Transaction transaction) {
                listener.onFinish(transaction);
            }
        });
    }


    /**
     * Builder for {@link vn.belretro.app360.sdk.payment.StatusRequest}.
     */
    public static class Builder {

        private String transactionId;

        private StatusRequestListener listener;

        public Builder() {
            // empty body
        }

        public StatusRequest.Builder setListener(StatusRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public StatusRequest.Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public StatusRequest build() {
            return new StatusRequest(this);
        }
    }

}
