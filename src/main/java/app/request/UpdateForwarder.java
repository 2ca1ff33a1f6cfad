/*
 * Forwards a status update according to kind. Kind 0 treats owner as an Activity and target as
 * another UpdateListener, and for status 0 posts a TaskRunnable carrying the tag onto the UI
 * thread. Any other kind passes the owner, the target view, the tag and the status to
 * ProfileViewController.applyNameResult.
 */
package app.request;

import android.app.Activity;
import android.view.View;

import profile.ProfileViewController;

public final class UpdateForwarder implements app.call.ui.UpdateListener {
    public final Object owner;
    public final Object target;
    public final String tag;
    public final int kind;

    public UpdateForwarder(final int kind, Object owner, Object target, String tag) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.tag = tag;

    }

    @Override
    public void onUpdate(final int status, final Object o) {
        switch (kind){
            case 0:
                final Activity activity = (Activity) owner;
                final app.call.ui.UpdateListener l = (app.call.ui.UpdateListener) target;
                String phoneHash = this.tag;
                // Updates for a destroyed or finishing activity are dropped, and nonzero statuses
                // are not forwarded.
                if(activity.isDestroyed() || activity.isFinishing()){return;}
                if(status == 0) {
                    activity.runOnUiThread(new TaskRunnable(l, status, phoneHash));
                }
            break;
            default:
                final ProfileViewController me = (ProfileViewController) owner;
                final View v = (View) target;
                final String hiNo = tag;
                ProfileViewController.applyNameResult(me, v, hiNo, status);
            break;
        }
    }
}
