/*
 * Holds one untyped target whose type depends on the callback. For update results it is a
 * ChatActivity, and rId 0 runs BackgroundTask code 1 on that activity's UI thread. For preference
 * clicks it is a settings fragment, and a click opens a feedback email through AvatarHelper.
 */
package app.buddy;

import androidx.preference.Preference;

import com.velbetro.sayhi.BackgroundTask;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.SettingsNewActivity;

import app.call.AvatarHelper;
import app.call.ui.UpdateListener;

public final class SettingsLinkListener implements UpdateListener, Preference.OnPreferenceClickListener {
    public final Object target;

    public SettingsLinkListener(Object target) {
        this.target = target;
    }


    @Override
    public void onUpdate(int rId, Object response) {

        final ChatActivity activity = (ChatActivity) target;
        if (rId == 0) {
            activity.runOnUiThread(new BackgroundTask(1, activity));
        }

    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        AvatarHelper.sendFeedbackEmail(((SettingsNewActivity.SettingsFragment) target).getActivity());
        return true;
    }
}
