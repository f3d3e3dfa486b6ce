/*
 * Callback for bank charges: TransactionListener typed to BankTransaction results.
 */
package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.BankTransaction;

public interface BankRequestListener extends TransactionListener<BankTransaction> {
}
