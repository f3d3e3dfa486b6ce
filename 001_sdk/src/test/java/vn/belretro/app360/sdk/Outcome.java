package vn.belretro.app360.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import vn.belretro.app360.sdk.callback.App360Callback;
import vn.belretro.app360.sdk.scopedid.SaveCallback;
import vn.belretro.app360.sdk.scopedid.SessionManager;

/**
 * Takes the outcome of any of the SDK's callbacks: true on success, else the result or the error.
 */
final class Outcome<T> implements InitListener, SaveCallback, SessionManager.SessionCallback, App360Callback<T> {
    private final AtomicReference<Object> result = new AtomicReference<>();

    public void onSuccess() {
        result.set(Boolean.TRUE);
    }

    public void onSuccess(T value) {
        result.set(value);
    }

    public void onFailure(Exception e) {
        result.set(e);
    }

    public void onFailure(Throwable throwable) {
        result.set(throwable);
    }

    Object await() throws InterruptedException {
        until(() -> result.get() != null);
        return result.get();
    }

    /**
     * Runs the main looper, where the SDK's callbacks arrive, until the condition holds (20 s at most).
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
