/*
 * A one-shot binder callback that hands a Bundle from the thread that delivers it to a thread
 * waiting for it. setBundle stores the result and wakes a waiter; waitForBundle returns at once if
 * the result has already arrived, and otherwise waits up to the given time.
 */
package app.measurement.internal;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class BundleFuture extends BundleReceiverStub {
    private final AtomicReference<Bundle> result = new AtomicReference<>();
    private boolean received;

    /**
     * Reads the value stored under key "r". A null bundle or a missing value yields null; a value
     * of another type is logged, and the ClassCastException is rethrown.
     */
    public static final Object extract(Class cls, Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Object obj = bundle.get("r");
        if (obj == null) {
            return null;
        }
        try {
            return cls.cast(obj);
        } catch (ClassCastException e) {
            Log.w("AM", String.format("Unexpected object type. Expected, Received: %s, %s", cls.getCanonicalName(), obj.getClass().getCanonicalName()), e);
            throw e;
        }
    }

    public final void setBundle(Bundle bundle) {
        synchronized (this.result) {
            try {
                this.result.set(bundle);
                this.received = true;
            } finally {
                this.result.notify();
            }
        }
    }

    public final Bundle waitForBundle(long j) {
        synchronized (this.result) {
            // If the bundle arrived before the wait began, this flag skips the wait, so an earlier
            // notify is not missed.
            if (!this.received) {
                try {
                    this.result.wait(j);
                } catch (InterruptedException unused) {
                    return null;
                }
            }
            return this.result.get();
        }
    }

    public final String waitForString(long j) {
        return (String) extract(String.class, waitForBundle(j));
    }
}
