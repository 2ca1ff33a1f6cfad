/*
 * Update listener whose tag, fixed at construction, selects the UI work. Tag 0 posts ActivityTask
 * 2 on every update regardless of status, while any other tag posts ActivityTask 4 only when the
 * status is 0. Both tasks run on the activity's UI thread.
 */
package profile;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import tasks.ActivityTask;
import app.call.ui.UpdateListener;

/**
 * Runs UI work on {@link ProfileOthersNewActivity} when an update arrives; the tag selects the work.
 *
 * @see ProfileUpdateListener
 */
public final class ProfileUpdateHandler implements UpdateListener {

    public final ProfileOthersNewActivity activity;
    public final int tag;

    public ProfileUpdateHandler(ProfileOthersNewActivity activity, int tag) {
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public void onUpdate(int status, Object data) {
        switch (this.tag) {
            case 0:
                ProfileOthersNewActivity activity = this.activity;
                activity.runOnUiThread(new ActivityTask(2, activity));
                break;

            default:
                // The local declared under case 0 stays in scope for the whole switch block, so it
                // is reassigned here rather than declared again.
                activity = this.activity;
                if (status == 0) {
                    activity.runOnUiThread(new ActivityTask(4, activity));
                }
        }

    }
}
