package app.call;

import android.app.Activity;

import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.chat.UserProfile;

import live.brainbattle.MainActivity;

import org.json.JSONObject;

/**
 * Handles a call request result. On 0, data must be a JSONObject with call key "d" and optional
 * profile "u". Any parse failure is printed and no call is launched.
 */
public final class ResultCallback implements UpdateListener {
    public final CallLauncher handler;
    public final Activity activity;

    public ResultCallback(CallLauncher handler, MainActivity mainActivity) {
        this.handler = handler;
        activity = mainActivity;
    }

    @Override
    public void onUpdate(int result, Object data) {
        CallLauncher handler = this.handler;
        Activity activity = this.activity;

        if (result == 0) {
            try {
                JSONObject obj = (JSONObject) data;
                UserProfile parsed = null;
                String callKey = obj.getString("d");

                // The profile is saved to BuddyStore before launching. Without "u", the call is
                // launched with a null profile.
                if (obj.has("u")) {
                    JSONObject userInfo = obj.getJSONObject("u");
                    parsed = UserProfile.parse(userInfo);
                    BuddyStore.refreshBuddy(activity.getContentResolver(), parsed.getInfo());
                }

                handler.launchCallTo(0, 2, activity, null, parsed, callKey);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result == 118) {
            activity.runOnUiThread(new androidx.core.content.res.h_2(data, 5, activity));
        } else {
            BuddyStore.showErrorIfNeeded(activity, result);
        }
    }
}
