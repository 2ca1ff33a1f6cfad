package app.buddy;

import android.content.Context;

import java.io.File;

import app.api.request.AvatarUploadRequest;
import app.call.ui.UpdateListener;

/**
 * Uploads the own avatar (the image and its thumbnail) and hands the result code and the server's
 * answer to the listener.
 */
public final class UploadTask implements Runnable {
    private final Context context;
    private final File original;
    private final File thumbnail;
    private final boolean withBonus;
    private final UpdateListener listener;

    public UploadTask(final Context context, final File original, final File thumbnail, final boolean withBonus, final UpdateListener listener) {
        this.context = context;
        this.original = original;
        this.thumbnail = thumbnail;
        this.withBonus = withBonus;
        this.listener = listener;
    }

    @Override
    public void run() {
        final AvatarUploadRequest request = new AvatarUploadRequest(context, original, thumbnail, withBonus);
        final int resultCode = request.execute();
        if (listener != null) {
            listener.onUpdate(resultCode, request.response);
        }
    }
}
