/*
 * Callback for SMS charges: TransactionListener typed to SmsTransaction results.
 */
package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.SmsTransaction;

public interface SmsRequestListener extends TransactionListener<SmsTransaction> {
}
