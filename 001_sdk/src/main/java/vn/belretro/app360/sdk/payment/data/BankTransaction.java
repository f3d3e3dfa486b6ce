package vn.belretro.app360.sdk.payment.data;

/**
 * A bank charge. It adds nothing to Transaction.
 */
public class BankTransaction extends Transaction {
}
