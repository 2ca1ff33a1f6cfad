/*
 * Handles a result code with its JSON reply. Code 0 refreshes the optional "u" user in BuddyStore
 * and starts a call through CallLauncher with the key from "d". Code 118 shows the reply's "d"
 * text in an OK dialog on the UI thread, and any other code goes to BuddyStore.showErrorIfNeeded.
 */
package app.call;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.chat.UserProfile;

import live.brainbattle.MainActivity;
import live.brainbattle.R;

import org.json.JSONObject;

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
                // A missing "d" throws here, so no call is started and the exception is only
                // printed.
                String callKey = obj.getString("d");

                if (obj.has("u")) {
                    JSONObject userInfo = obj.getJSONObject("u");
                    parsed = UserProfile.parse(userInfo);
                    BuddyStore.refreshBuddy(activity.getContentResolver(), parsed.getInfo());
                }

                // parsed is null when the reply had no "u" object; this call runs on whichever
                // thread delivered the result.
                handler.launchCallTo(0, 2, activity, null, parsed, callKey);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result == 118) {
            // The match was refused: the reply's text is shown in a dialog.
            final JSONObject reply = (JSONObject) data;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null reply gives a dialog without a message, and optString does not throw
                    // when "d" is absent.
                    new AlertDialog.Builder(activity).setTitle(R.string.notice)
                            .setMessage(reply == null ? null : reply.optString("d"))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            });
        } else {
            BuddyStore.showErrorIfNeeded(activity, result);
        }
    }
}
