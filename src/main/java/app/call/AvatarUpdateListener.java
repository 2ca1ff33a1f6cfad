package app.call;

import android.app.Activity;
import android.widget.ImageView;

import app.call.ui.UpdateListener;
import live.aha.activity.SoloReceivingActivity;

/**
 * The kind value picks the branch. Kind 0 expects an AvatarLoader owner and an Activity target.
 * Any other kind expects a SoloReceivingActivity owner and a String target; a mismatch throws
 * ClassCastException.
 */
public final class AvatarUpdateListener implements UpdateListener {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final ImageView view;

    @Override
    public final void onUpdate(int status, Object value) {
        switch (kind){
            case 0:
                AvatarLoader owner = (AvatarLoader) this.owner;
                Activity target = (Activity) this.target;
                ImageView view = this.view;
                // Only status 0 posts work to the UI thread; any other status changes nothing.
                if (status == 0) {
                    target.runOnUiThread(new com.facebook.login.b_2(owner, target, view, 3));
                }
                break;
            default:
                SoloReceivingActivity owner2 = (SoloReceivingActivity) this.owner;
                String target2 = (String) this.target;
                ImageView view2 = this.view;
                int i = SoloReceivingActivity.DEFAULT_MODE;
                if (status == 0) {
                    owner2.runOnUiThread(new com.facebook.login.b_2(owner2, target2, view2, 4));
                }
        }
    }

    public AvatarUpdateListener(Object a, Object b, ImageView c, int v) {
        kind = v;
        owner = a;
        target = b;
        view = c;
    }
}
