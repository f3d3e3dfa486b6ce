/*
 * Callback for card charges: TransactionListener typed to CardTransaction results.
 */
package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.CardTransaction;

public interface CardRequestListener extends TransactionListener<CardTransaction> {
}
