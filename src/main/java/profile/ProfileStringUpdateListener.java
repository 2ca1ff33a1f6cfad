/*
 * On every update, whatever its status, posts a ProfileLoadTask built from the value 0, the
 * activity, the received data and the stored text to the activity's UI thread.
 */
package profile;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import com.velbetro.sayhi.profile.ProfileLoadTask;
import app.call.ui.UpdateListener;

/**
 * Updates UI based on the request result.
 */

public final class ProfileStringUpdateListener implements UpdateListener {

    public final ProfileOthersNewActivity activity;
    public final String text;

    public ProfileStringUpdateListener(ProfileOthersNewActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        ProfileOthersNewActivity activity = this.activity;
        // The status is not checked, so failed updates also reach ProfileLoadTask with their data;
        // runOnUiThread lets this callback be invoked from any thread.
        activity.runOnUiThread(new ProfileLoadTask(0, activity, data, this.text));
    }
}
