package app.call.request;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.AvatarLoader;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * With an avatar loader: runs on the UI thread after the own avatar was downloaded and loads it
 * into the view again, now from the file. With a room: reports the end of a friend call (run on
 * an executor); the reply is not used.
 */
public final class ActionRunnable implements Runnable {
    public final AvatarLoader owner;
    public final Activity activity;
    public final ImageView view;
    public final boolean round;
    private final String roomId;
    private final String peer;
    private final boolean missedCall;

    public ActionRunnable(AvatarLoader owner, Activity activity, ImageView view, boolean round) {
        this.owner = owner;
        this.activity = activity;
        this.view = view;
        this.round = round;
        this.roomId = null;
        this.peer = null;
        this.missedCall = false;
    }

    public ActionRunnable(Activity activity, String roomId, String peer, boolean missedCall) {
        this.owner = null;
        this.activity = activity;
        this.view = null;
        this.round = false;
        this.roomId = roomId;
        this.peer = peer;
        this.missedCall = missedCall;
    }

    @Override
    public final void run() {
        if (owner != null) {
            owner.loadAvatar(activity, view, round);
            return;
        }
        try {
            new FriendCallEndRequest(activity, roomId, peer, missedCall).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call_end
     * <p>
     * d - room id, h - the friend's id, mc - 1 when the friend never joined
     */
    static final class FriendCallEndRequest extends BaseRequest {

        FriendCallEndRequest(Context context, String roomId, String peer, boolean missedCall) {
            super(true, false);
            StringBuilder sb = new StringBuilder();
            sb.append("d").append("=").append(roomId).append("&");
            sb.append("h").append("=").append(peer).append("&");
            sb.append("mc").append("=").append(missedCall ? 1 : 0).append("&");
            AppUtil.appendSystemParams(context, sb);
            mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
        }

        @Override
        protected final String getUrl() {
            return CdnConfig.cdnBaseUrl + "call_end";
        }
    }
}
