/*
 * On status 0 with shouldRefresh set, reads the key under "d" and an optional user under "u" and
 * refreshes that user in BuddyStore. It then posts an ActionRunnable with the activity, key, user
 * and 2 to the UI thread. Any other status, or shouldRefresh false, does nothing.
 */
package app.call;

import app.buddy.ActionRunnable;
import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.chat.UserProfile;

import live.aha.activity.MatchFlipActivity;

import org.json.JSONObject;

public final class MatchFlipResultCallback implements UpdateListener {
    public final MatchFlipActivity activity;
    public final boolean shouldRefresh;

    public MatchFlipResultCallback(MatchFlipActivity activity, boolean shouldRefresh) {
        this.activity = activity;
        this.shouldRefresh = shouldRefresh;
    }

    @Override
    public void onUpdate(int status, Object data) {
        MatchFlipActivity self = activity;
        boolean deleteBuddy = shouldRefresh;

        if (status == 0 && deleteBuddy) {
            try {
                // A reply that is not a JSONObject, or one missing "d", throws here; the exception
                // is printed and nothing is posted.
                final JSONObject dataJson = (JSONObject) data;
                final String dialKey = dataJson.getString("d");

                UserProfile user = null;
                if (dataJson.has("u")) {
                    JSONObject userPayload = dataJson.getJSONObject("u");
                    user = UserProfile.parse(userPayload);
                    BuddyStore.refreshBuddy(self.getContentResolver(), user.getInfo());
                }

                final UserProfile selected = user;

                self.runOnUiThread(new ActionRunnable(self, dialKey, selected, 2));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
