/*
 * Fetches the bytes for a user id and saves them as a file named after that id under
 * CdnConfig.fallbackBaseUrl. It reports through the callback: code 0 with the id on success, or
 * 195 on empty data or any failure. The id stays in the shared TrackingInstant.pendingKeys set
 * while the download runs and is removed on every path. Exceptions thrown by the callback are
 * swallowed.
 */
package app.battle;

import android.util.Log;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.logging.Logger;
import app.request.BinaryFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;

import live.brainbattle.TrackingInstant;

public final class UserIconFetcher implements Runnable {
    public final String userId;
    public final UpdateListener callback;

    @Override
    public final void run() {
        String userId = this.userId;
        UpdateListener callback = this.callback;
        HashSet<String> pendingKeys = TrackingInstant.pendingKeys;
        pendingKeys.add(userId);
        try {
            byte[] bytes = BinaryFetcher.fetchBinary(userId);
            if (bytes == null || bytes.length <= 0) {
                Log.e("Tracking", "ERROR in get data is null!!!");
                pendingKeys.remove(userId);
                try {
                    callback.onUpdate(195, null);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            File file = new File(CdnConfig.fallbackBaseUrl, userId);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream without append replaces any earlier content; the stream is closed
            // even if the write fails, and that failure then reports 195.
            OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                stream.write(bytes);
            } finally {
                stream.close();
            }
            try {
                // The id is removed only after this call, so the callback still finds it in
                // pendingKeys.
                callback.onUpdate(0, userId);
            } catch (Exception e2) {
            }
            TrackingInstant.pendingKeys.remove(userId);
        } catch (Exception e3) {
            try {
                callback.onUpdate(195, null);
            } catch (Exception e4) {
            }
            Logger.logError("Tracking", "ERROR in _fetchUserIcon", e3);
            TrackingInstant.pendingKeys.remove(userId);
        }
    }

    public UserIconFetcher(UpdateListener callback, String userId) {
        this.userId = userId;
        this.callback = callback;
    }
}
