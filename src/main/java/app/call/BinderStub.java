package app.call;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.chat.UserProfile;

/**
 * Reply of the request that opens a call with a buddy. On 0 the reply names the room in "d" and,
 * optionally, the buddy's profile in "u", and the call screen for mode opens with the call's chat
 * row; other codes show the usual error.
 */
public final class BinderStub implements UpdateListener {
    public final Activity activity;
    public final Contact user;
    public final int mode;

    public BinderStub(Activity activity, Contact user, int mode) {
        this.activity = activity;
        this.user = user;
        this.mode = mode;
    }

    @Override
    public void onUpdate(final int status, Object data) {
        if (status == 0) {
            try {
                final JSONObject reply = (JSONObject) data;
                final String roomId = reply.getString("d");
                final UserProfile profile = reply.has("u") ? UserProfile.parse(reply.getJSONObject("u")) : null;
                // the call's row in the chat, as an incoming call gets one; the call screens read its Uri
                final Uri row = BuddyStore.insertOrUpdateMessage(activity.getContentResolver(), user.hiNo, mode != 1, 3,
                        System.currentTimeMillis(), null);
                activity.runOnUiThread(() -> new CallLauncher(false).launchCallTo(1, mode, activity, row, profile, roomId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.runOnUiThread(() -> BuddyStore.showErrorIfNeeded(activity, status));
        }
    }
}
