/*
 * Receives a payment result, either as a transaction on success or as a Throwable on failure.
 */
package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.Transaction;

public interface TransactionListener<T extends Transaction> {
    void onSuccess(T result);

    void onFailure(Throwable error);
}
