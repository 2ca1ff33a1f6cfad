/*
 * Fetch callback for the small avatar: it keeps the loader, activity, view and shape flag it was
 * built with. When the fetch reports success, it posts an ActionRunnable built from those four
 * values onto that activity's UI thread.
 */
package app.call;

import android.app.Activity;
import android.widget.ImageView;

import app.call.request.ActionRunnable;
import app.call.ui.UpdateListener;

public final class AvatarLoadListener implements UpdateListener {

    public final AvatarLoader owner;

    public final Activity activity;

    public final ImageView view;

    public final boolean round;

    public AvatarLoadListener(AvatarLoader a, Activity b, ImageView c, boolean d) {
        owner = a;
        activity = b;
        view = c;
        round = d;
    }

    @Override
    public final void onUpdate(int myStatus, Object result) {

        AvatarLoader owner = this.owner;
        Activity activity = this.activity;
        ImageView view = this.view;
        boolean round = this.round;
        // Only status 0 counts as success. Any other status does nothing. Posting through
        // runOnUiThread keeps the view work on the UI thread, wherever this callback is called
        // from.
        if (myStatus == 0) {
            activity.runOnUiThread(new ActionRunnable(owner, activity, view, round));
        }
    }
}
