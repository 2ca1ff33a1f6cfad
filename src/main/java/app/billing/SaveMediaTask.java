/*
 * Copies a local file into the shared Movies or Pictures folder, inside a subfolder named after
 * the app. On Android Q and later it inserts a MediaStore row with a relative path and streams the
 * bytes into it. On older versions it copies into the public directory and has the media scanner
 * index the file. On success, both paths report what = 0 and the content Uri to the listener.
 */
package app.billing;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.call.ui.UpdateListener;
import live.brainbattle.R;

public final class SaveMediaTask implements Runnable {
    public final boolean isVideo;
    public final String fileName;
    public final String mimeType;
    public final Activity activity;
    public final UpdateListener listener;
    public final File file;

    public SaveMediaTask(String fileName, String mimeType, boolean isVideo, Activity activity, File file, UpdateListener updateListener) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.isVideo = isVideo;
        this.activity = activity;
        this.file = file;
        this.listener = updateListener;
    }

    @Override
    public final void run() {
        final String filename = this.fileName;
        final String mType = this.mimeType;
        final boolean isVideo = this.isVideo;
        final Activity act = this.activity;
        final File srcFile = this.file;
        final UpdateListener callback = this.listener;
        // RELATIVE_PATH and scoped MediaStore inserts need Q. Older releases write directly to
        // external storage instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mType);
            // For a video this yields Movies/ followed by the app-name subfolder; images go under
            // Pictures.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + act.getString(R.string.app_name_10s));

            final Uri collection = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final ContentResolver resolver = act.getContentResolver();
            // A null Uri means the row could not be created, so the only result is a failure
            // toast.
            final Uri itemUri = resolver.insert(collection, values);
            if (itemUri == null) {

                AppUtil.showLongToast(act, R.string.msg_status_send_failed);

            } else {
                try {
                    // try-with-resources closes both streams before the callback runs.
                    try (final OutputStream os = resolver.openOutputStream(itemUri);
                         final InputStream is = new FileInputStream(srcFile)) {
                        final byte[] buffer = new byte[1024];
                        int byteCount;
                        // read returns -1 at end of stream, and the > 0 test also stops the loop
                        // on a 0-byte read.
                        while ((byteCount = is.read(buffer)) > 0) {
                            os.write(buffer, 0, byteCount);
                        }
                    }

                    // The callback receives what = 0 and the content Uri, only after both streams
                    // are closed. On an IOException the inserted row is not removed here; a toast
                    // is shown and no callback fires.
                    callback.onUpdate(0, itemUri);


                } catch (IOException ex) {
                    ex.printStackTrace();
                    AppUtil.showLongToast(act, R.string.msg_status_send_failed);
                }
            }
        } else {
            final File dir = new File(Environment.getExternalStoragePublicDirectory(
                    isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES),
                    act.getString(R.string.app_name_10s));
            // destFile is null only when the folder neither exists nor can be created.
            final File destFile = (dir.exists() || dir.mkdirs()) ? new File(dir, filename) : null;
            // A missing source file or folder ends the task with no toast and no callback.
            if (srcFile != null && srcFile.exists() && destFile != null) {
                try {
                    AppUtil.copyFile(srcFile, destFile);
                    // The listener is called from ScanCompleteListener once scanning finishes, not
                    // directly after the copy.
                    MediaScannerConnection.scanFile(
                            act,
                            new String[]{destFile.getAbsolutePath()},
                            TextUtils.isEmpty(mType) ? null : new String[]{mType},
                            new ScanCompleteListener(callback)
                    );
                } catch (IOException ex) {
                    ex.printStackTrace();
                    AppUtil.showLongToast(act, R.string.msg_status_send_failed);
                }
            }
        }
    }
}
