package app.call;

import app.call.ui.UpdateListener;

import live.aha.activity.VideoChatViewHelper;

/**
 * Called when a frame background has loaded: lays the chosen video frames out again, this time
 * without a callback.
 */
public final class FrameLayoutCallback implements UpdateListener {
    public final VideoChatViewHelper helper;
    public final boolean local;
    public final boolean remote;

    public FrameLayoutCallback(VideoChatViewHelper helper, boolean local, boolean remote) {
        this.helper = helper;
        this.local = local;
        this.remote = remote;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        if (status == 0) {
            VideoChatViewHelper.updateVideoLayout(helper, local, remote);
        }
    }
}
