/*
 * A paid-event callback that forwards six events to a delegate that can be replaced. Each forward
 * and each delegate swap holds the same lock, so they never interleave.
 */
package ads.client;

import adevents.PaidEventCallback;
import aderrors.AdError;

public class DelegatingAdListener extends PaidEventCallback {
    /**
     * Guards delegate. Forwarding calls the delegate while still holding this lock, so a
     * setDelegate from another thread waits until the forward finishes. A call back into
     * setDelegate from the same thread works, because the lock is reentrant.
     */
    private final Object lock = new Object();
    private PaidEventCallback delegate;

    public DelegatingAdListener() {
        super(2);
    }

    /**
     * Unlike the other forwarding methods this one is not final, so a subclass can change failure
     * handling; an override that skips super stops the forwarding.
     */
    @Override
    public void onAdFailedToLoad(AdError error) {
        synchronized (lock) {
            PaidEventCallback delegate = this.delegate;
            // With no delegate set, the event is dropped, not queued.
            if (delegate != null) {
                delegate.onAdFailedToLoad(error);
            }
        }
    }

    @Override
    public final void onAdLeftApplication() {
        synchronized (lock) {
            PaidEventCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdLeftApplication();
            }
        }
    }

    @Override
    public final void onAdOpened() {
        synchronized (lock) {
            PaidEventCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdOpened();
            }
        }
    }

    @Override
    public final void onAdImpression() {
        synchronized (lock) {
            PaidEventCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdImpression();
            }
        }
    }

    @Override
    public final void onAdClicked() {
        synchronized (lock) {
            PaidEventCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdClicked();
            }
        }
    }

    @Override
    public void onAdSwipeGestureClicked() {
        synchronized (lock) {
            PaidEventCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdSwipeGestureClicked();
            }
        }
    }

    /**
     * Passing null detaches the current delegate, and events are then dropped until a new one is
     * set.
     */
    public final void setDelegate(PaidEventCallback adListener) {
        synchronized (lock) {
            this.delegate = adListener;
        }
    }
}
