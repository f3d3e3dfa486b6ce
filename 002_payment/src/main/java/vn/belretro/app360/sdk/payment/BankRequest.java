/*
 * Sends a bank payment request. The Builder collects amount, payload and listener; build copies
 * them into a request whose execute posts amount and payload as form fields to the "/bank"
 * endpoint through a newly created service, relaying the callback's error or parsed
 * BankTransaction to the listener.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.interfaces.BankRequestListener;

/**
 * Payment request to bank service, accept more parameters see {@link vn.belretro.app360.sdk.payment.BankRequest.Builder}.
 */
public class BankRequest {

    private String payload = "";

    private String amount;

    private BankRequestListener listener;

    private BankRequest(Builder builder) {
        payload = builder.payload;
        // Turned into text because the service sends amount as a form field; if setAmount was
        // never called the int default makes this "0", as the minimum check lives only in
        // setAmount.
        this.amount = String.valueOf(builder.amount);
        listener = builder.listener;
    }

    public void execute() {
        ServiceFactory.createService().postBank(amount, payload, new TransactionCallback<BankTransaction>() {
            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(t);
            }

            @Override
            public void onSuccess(BankTransaction transaction) {
                listener.onSuccess(transaction);
            }
        });
    }


    /**
     * Builder for {@link vn.belretro.app360.sdk.payment.BankRequest}.
     */
    public static class Builder {

        private String payload = "";

        private int amount;

        private BankRequestListener listener;

        public Builder() {
        }

        public BankRequest.Builder setListener(BankRequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Custom payload, sent to the server as the request state.
         *
         * @param payload
         *         payload
         * @return Builder
         */
        public BankRequest.Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public BankRequest.Builder setAmount(int amount) {
            // Validation happens at set time: 9999 throws and 10000 passes, and a rejected call
            // leaves the previously stored amount in place.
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
