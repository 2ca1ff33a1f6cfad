/*
 * Forwards a finished media scan to an UpdateListener as what = 0 with the scanned content Uri.
 * This matches what SaveMediaTask reports on its MediaStore path.
 */
package app.billing;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.call.ui.UpdateListener;

final class ScanCompleteListener implements MediaScannerConnection.OnScanCompletedListener {
    final UpdateListener callback;

    ScanCompleteListener(final UpdateListener callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onScanCompleted(final String path, final Uri mediaUri) {
        // Nothing is forwarded when no callback was given or when the scan returned no Uri.
        if (this.callback != null && mediaUri != null) {
            mediaUri.toString();
            this.callback.onUpdate(0, mediaUri);
        }
    }
}
