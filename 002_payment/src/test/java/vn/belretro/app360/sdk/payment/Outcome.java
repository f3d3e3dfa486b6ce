/*
 * Records whichever callback arrives in one shared slot, so one object can serve as the init,
 * transaction and status listener. await returns the result whatever its type, and the caller
 * casts it. A later callback overwrites an earlier one, and a null result counts as not yet
 * arrived.
 */
package vn.belretro.app360.sdk.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import vn.belretro.app360.sdk.InitListener;
import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.data.SmsTransaction;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.BankRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.CardRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.SmsRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.StatusRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.TransactionListener;

/**
 * Takes the outcome of a payment or initialize listener: true on success, else the result or the error.
 */
class Outcome<T extends Transaction> implements TransactionListener<T>, StatusRequestListener, InitListener {
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * The typed request builders take these listener interfaces, so each subclass fixes T and adds
     * the interface while reusing all the callbacks.
     */
    static final class Card extends Outcome<CardTransaction> implements CardRequestListener {
    }

    static final class Bank extends Outcome<BankTransaction> implements BankRequestListener {
    }

    static final class Sms extends Outcome<SmsTransaction> implements SmsRequestListener {
    }

    public void onSuccess() {
        result.set(Boolean.TRUE);
    }

    public void onFailure(Exception e) {
        result.set(e);
    }

    /**
     * onSuccess(null) leaves the slot empty, so await keeps waiting until its deadline.
     */
    public void onSuccess(T transaction) {
        result.set(transaction);
    }

    public void onFailure(Throwable error) {
        result.set(error);
    }

    public void onFinish(Transaction transaction) {
        result.set(transaction);
    }

    public void onError(Throwable error) {
        result.set(error);
    }

    /**
     * Runs the main looper, where the callbacks arrive, until one comes (20 s at most).
     */
    Object await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // Idling runs queued main-looper tasks; the 20 ms sleep gives work on other threads time
        // to post theirs.
        while (result.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }
}
