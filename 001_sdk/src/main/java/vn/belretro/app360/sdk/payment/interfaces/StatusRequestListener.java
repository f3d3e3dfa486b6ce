package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.Transaction;

/**
 * Receives the checked transaction, of its own subclass, or the error.
 */
public interface StatusRequestListener {
    void onFinish(Transaction transaction);

    void onError(Throwable error);
}
