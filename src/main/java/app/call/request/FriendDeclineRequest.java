package app.call.request;

import android.content.Context;

import app.buddy.BuddyStore;
import app.buddy.CdnConfig;

/**
 * fdecline, refuses an offered call from a friend; same parameters as decline.
 */
public final class FriendDeclineRequest extends DeclineRequest {

    private FriendDeclineRequest(Context context, String roomId, String token, int reason) {
        super(context, roomId, token, reason);
    }

    /**
     * Runs on BuddyStore.executor; the reply is not used.
     */
    public static void sendAsync(final Context context, final String roomId, final String token, final int reason) {
        BuddyStore.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new FriendDeclineRequest(context, roomId, token, reason).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "fdecline";
    }
}
