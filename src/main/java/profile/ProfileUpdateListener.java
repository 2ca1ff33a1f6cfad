package profile;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import tasks.LoadTask;
import app.call.ui.UpdateListener;

/**
 * Runs a {@link LoadTask} with the received data on {@link ProfileOthersNewActivity} when the update succeeds.
 *
 * @see ProfileUpdateHandler
 */
public final class ProfileUpdateListener implements UpdateListener {

    public final ProfileOthersNewActivity activity;

    public ProfileUpdateListener(ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int status, Object data) {
        ProfileOthersNewActivity activity = this.activity;
        // Only status 0 triggers the UI work. Any other status is dropped silently, with no
        // feedback on the UI.
        if (status == 0) {
            activity.runOnUiThread(new LoadTask(activity, 8, data));
        }
    }


}
