/*
 * Loads another user's profile. fetchProfile checks preconditions and queues a TaskRunnable on
 * BuddyStore.executor. fetchOthersProfile is the blocking request-and-parse step, and it updates
 * the in-memory and stored caches before reporting. updateHaveMe keeps BitmapCache.haveMe and its
 * saved copy in the "rxs" preferences in step.
 */
package app.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.chat.BitmapCache;
import app.chat.UserProfile;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;
import app.task.TaskRunnable;
import app.util.AppLog;

import live.brainbattle.TrackingInstant;

import org.json.JSONArray;

public final class OthersProfileRequest extends BaseRequest {
    /**
     * The body has only the user id and the system params, with no s field, encrypted with the
     * session key into "ed".
     */
    private OthersProfileRequest(Context context, String userId) {
        super(true, true);
        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(userId).append("&");

        AppUtil.appendSystemParams(context, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    /**
     * Runs on the calling thread. On status 0 it updates the haveMe set when a session exists,
     * caches the profile info in userCache and in BuddyStore, then reports the profile. Other
     * statuses, or a body that cannot be parsed, report null; other exceptions are printed and
     * skip the callback.
     */
    public static void fetchOthersProfile(Context context, String userId, UpdateListener updateCallback) {
        try {
            final OthersProfileRequest request = new OthersProfileRequest(context, userId);
            int statusCode = request.execute();
            UserProfile userProfile = null;
            if (statusCode == 0) {
                try {
                    userProfile = UserProfile.parse(request.response);
                } catch (Exception e) {
                    AppLog.logError("IRequest", "ERROR in getOthersProfile!!", e);
                }
                // A null profile here covers both a parse exception and a parse that returns null.
                // Either way the listener gets status 0 with null.
                if (userProfile == null) {
                    updateCallback.onUpdate(statusCode, null);
                    return;
                }
                // The profile's VIP flag decides whether the id is added to or removed from
                // haveMe.
                if (TrackingInstant.hasSession()) {
                    updateHaveMe(context, userProfile.isVip(), userId);
                }
                // refresh BuddyStore info
                TrackingInstant.userCache.put(userProfile.getInfo().hiNo, userProfile.getInfo());
                // The in-memory userCache is written first, keyed by the profile's hiNo. The
                // listener is called only after both caches are updated.
                BuddyStore.refreshBuddy(context.getContentResolver(), userProfile.getInfo());
                updateCallback.onUpdate(statusCode, userProfile);
            } else {
                updateCallback.onUpdate(statusCode, null);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes the user in the saved "haveME" list.
     */
    public static void updateHaveMe(Context context, boolean h, final String userId) {
        // The result of add or remove gates the write, so the preferences are rewritten only when
        // the contents actually changed.
        if (h) {
            if (BitmapCache.haveMe.add(userId)) {
                SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                JSONArray haveMe = new JSONArray();
                // The whole collection is written again as a JSON array of ids under "haveME",
                // replacing the old value. apply writes to disk asynchronously.
                for (String id : BitmapCache.haveMe) {
                    haveMe.put(id);
                }
                sp.edit().putString("haveME", haveMe.toString()).apply();
            }
        } else {
            if (BitmapCache.haveMe.remove(userId)) {
                SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                JSONArray haveMe = new JSONArray();
                for (String id : BitmapCache.haveMe) {
                    haveMe.put(id);
                }
                sp.edit().putString("haveME", haveMe.toString()).apply();
            }
        }
    }

    public static void fetchProfile(Context context, String userId, UpdateListener updateCallback) {
        if (!ConnectionChecker.checkPreconditions(context, updateCallback)) {
            return;
        }
        // Queues the work on BuddyStore.executor and returns at once.
        BuddyStore.executor.execute(new TaskRunnable(context, userId, updateCallback,1));
    }


    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "app.example/gp";
    }
}
