package app.billing;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import live.brainbattle.R;

/**
 * Screen transitions: a new screen slides in from the end side, a closed one slides out to it.
 * Both are mirrored for right-to-left layouts.
 */
public class ActivityNavigator {

    /**
     * Called right after startActivity / startActivityForResult.
     */
    public static void applyTransition(final Activity activity) {
        if (isRtl(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public static void finishWithTransition(final Activity activity) {
        activity.finish();
        if (isRtl(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * The like ("zan") button pops up once more for every like.
     */
    public static void playZanEffect(final Activity activity) {
        final View v = activity.findViewById(R.id.bt_zan);
        if (v != null) {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
        }
    }

    private static boolean isRtl(final Activity activity) {
        return activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
