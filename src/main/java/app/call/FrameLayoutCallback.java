package app.call;

import app.call.ui.UpdateListener;
import live.aha.activity.VideoChatViewHelper;

/**
 * A frame effect finished loading: the frames are applied once more, this time without a
 * listener.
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
    public final void onUpdate(int resultCode, Object payload) {
        if (resultCode == 0) {
            VideoChatViewHelper.refreshFrames(helper, local, remote);
        }
    }
}
