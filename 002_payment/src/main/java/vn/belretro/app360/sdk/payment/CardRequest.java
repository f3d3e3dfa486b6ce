/*
 * Sends a prepaid-card payment request. The Builder gathers vendor, card code, serial, payload,
 * sync flag and listener; build copies them unchanged into the request, and execute posts them to
 * the "/card" endpoint through a newly created service, forwarding the callback's error or parsed
 * CardTransaction to the listener. None of the values are checked before sending.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.interfaces.CardRequestListener;

/**
 * Payment request to card service with request property see {@link vn.belretro.app360.sdk.payment.CardRequest.Builder}
 */
public class CardRequest {

    private String payload = "";

    private String vendor;

    private String cardCode;

    private String cardSerial;

    private boolean sync;

    private CardRequestListener listener;

    private CardRequest(Builder builder) {
        vendor = builder.vendor;
        cardCode = builder.cardCode;
        cardSerial = builder.cardSerial;
        payload = builder.payload;
        listener = builder.listener;
        sync = builder.sync;
    }

    public void execute() {
        // Arguments follow postCard's parameter order (code, serial, vendor, state, sync); since
        // the card strings share one type, a swap here would still compile yet send values under
        // the wrong form names.
        ServiceFactory.createService().postCard(cardCode, cardSerial, vendor, payload, sync, new TransactionCallback<CardTransaction>() {
            @Override
            public void onFailure(Throwable t) {
                // The listener is called without a null check, so it must be set before execute.
                listener.onFailure(t);
            }

            @Override
            public void onSuccess(CardTransaction transaction) {
                listener.onSuccess(transaction);
            }
        });
    }


    /**
     * Builder for {@link vn.belretro.app360.sdk.payment.CardRequest}.
     */
    public static class Builder {

        private String payload = "";

        private String vendor;

        private String cardCode;

        private String cardSerial;

        /**
         * False unless setSync is called.
         */
        private boolean sync;

        private CardRequestListener listener;

        public CardRequest.Builder setSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        public CardRequest.Builder setListener(CardRequestListener listener) {
            this.listener = listener;
            return this;
        }

        @Deprecated
        public CardRequest.Builder setCardVendor(CardTransaction.CardVendor vendor) {
            // Sends the lower-cased enum name, so a constant FOO becomes "foo", the same as
            // calling the String overload with that text.
            return setCardVendor(vendor.name().toLowerCase());
        }

        public CardRequest.Builder setCardVendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        public CardRequest.Builder setCardCode(String code) {
            this.cardCode = code;
            return this;
        }

        public CardRequest.Builder setCardSerial(String serial) {
            this.cardSerial = serial;
            return this;
        }


        /**
         * Custom payload, sent to the server as the request state.
         *
         * @param payload
         *         the payload
         * @return Builder
         */
        public CardRequest.Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public CardRequest build() {
            return new CardRequest(this);
        }
    }

}
