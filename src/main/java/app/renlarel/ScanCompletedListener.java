/*
 * Media-scan callback that reports a scanned file to an UpdateListener. It reports only when there
 * is a listener and the scan produced a URI. A scan that returns a null URI leaves the listener
 * without any result.
 */
package app.renlarel;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.call.ui.UpdateListener;

// Implement MediaScannerConnection.OnScanCompletedListener
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final UpdateListener callback;

    public ScanCompletedListener(UpdateListener callback) {
        this.callback = callback;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (this.callback != null && uri != null) {
            // 0 represents success, uri is the resulting file URI
            this.callback.onUpdate(0, uri);
        }
    }
}
