/*
 * Charges a prepaid card, identified by vendor, code and serial, on a background thread and
 * delivers the result to a listener. The Builder gathers the card fields, payload and listener,
 * and build() copies them into the request. execute() calls Utils.requestCardCharging. A 200
 * response is parsed into a CardTransaction and handed to onSuccess, while any other status or any
 * thrown exception goes to onFailure. Both callbacks are posted through a Handler created at
 * construction, so they run on the looper of the thread that built the request, not on the worker
 * thread.
 */
package vn.belretro.app360.sdk.payment;

import android.os.Handler;

import org.json.JSONException;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.payment.commons.ApiResponse;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.interfaces.CardRequestListener;
import vn.belretro.app360.sdk.payment.utils.Utils;

public class CardRequest {
    private CardRequestListener listener;
    private Handler handler;
    private String payload = "";
    private CardTransaction.CardVendor vendor;
    private String cardCode, cardSerial;

    private CardRequest(Builder builder) {
        this.vendor = builder.vendor;
        this.cardCode = builder.cardCode;
        this.cardSerial = builder.cardSerial;
        this.payload = builder.payload;
        this.listener = builder.listener;
        // new Handler() attaches to the current thread's looper, so build() must be called on a
        // thread that has one, typically the UI thread.
        this.handler = new Handler();
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The vendor is sent as its enum constant name in lower case. The vendor must
                    // be set: a null vendor throws NullPointerException inside this try, and it is
                    // reported through onFailure.
                    ApiResponse result = Utils.requestCardCharging(App360SDK.getContext(), cardCode, cardSerial, vendor.name().toLowerCase(), payload);
                    // Only status 200 counts as success. For example, 201 or 400 takes the failure
                    // path, with the error body parsed into a ResponseException.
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
            final CardTransaction cardTransaction = new CardTransaction(result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(cardTransaction);
                }
            });
        } catch (JSONException e) {
            // Parse errors in the success body are wrapped with a fixed message and the
            // JSONException as cause. Any other exception goes to the listener as is.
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

    /**
     * No setter validates its input. build() copies whatever was set, and payload defaults to the
     * empty string.
     */
    public static class Builder {
        private CardRequestListener listener;
        private CardTransaction.CardVendor vendor;
        private String payload = "";
        private String cardCode, cardSerial;

        public Builder() {
        }

        public Builder setListener(CardRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCardVendor(CardTransaction.CardVendor vendor) {
            this.vendor = vendor;
            return this;
        }

        public Builder setCardCode(String cardCode) {
            this.cardCode = cardCode;
            return this;
        }

        public Builder setCardSerial(String cardSerial) {
            this.cardSerial = cardSerial;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public CardRequest build() {
            return new CardRequest(this);
        }
    }
}
