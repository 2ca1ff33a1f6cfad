package app.dialog;

import app.call.ui.UpdateListener;

/**
 * Wraps an UpdateListener so that only successful updates (code == 0)
 * are forwarded to the delegate callback.
 */
public final class ForwardingUpdateCallback implements UpdateListener {

    /**
     * The constructor only accepts an UpdateListener, so the cast in onUpdate cannot fail.
     */
    public final Object delegate;

    public ForwardingUpdateCallback(UpdateListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        UpdateListener listener = (UpdateListener) this.delegate;
        // Data is never forwarded. Code 0 reaches the delegate with null.
        if (code == 0) {
            listener.onUpdate(code, null);
        }
    }
}
