package app.renlarel;

import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.dialog.CallbackAdapter;
import app.request.BaseRequest;
import app.request.TokenRequest;

/**
 * Sends a type 2 token request and, on status 0, stores the response's "hp" value as the latest
 * time, marked with the current server time so that a newer load always replaces an older one.
 */
public final class HpLoadTask implements Runnable {
    public final short type;
    public final UpdateListener callback;

    public HpLoadTask(CallbackAdapter callback) {
        this.type = 2;
        this.callback = callback;
    }

    @Override
    public final void run() {
        short type = this.type;
        UpdateListener callback = this.callback;

        try {
            BaseRequest request = new TokenRequest(type);
            int status = request.execute();
            if (status == 0) {
                long hp = request.response.getLong("hp");
                BuddyStore.updateLatestTime(hp, BuddyStore.getElapsedTime());
                // The callback runs only on status 0, with null data; a callback that is null is
                // skipped.
                if (callback != null) {
                    callback.onUpdate(status, null);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
