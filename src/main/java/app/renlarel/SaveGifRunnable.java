/*
 * Copies a GIF into a public Pictures subfolder named by the app_name_10s string and reports
 * through the UpdateListener. From Android Q on, it inserts a MediaStore image row and streams the
 * file into the returned URI. It reports code 0 with that URI, or -2 with null when no row was
 * created. On older versions, it copies into the folder by path and asks MediaScannerConnection to
 * index the copy, and ScanCompletedListener then reports code 0. An IOException on either path is
 * only printed, with no callback. On older versions a missing source or a folder that cannot be
 * made also ends without a callback. FileReadyObserver runs it on ChatService.executor, off the
 * calling thread.
 */
package app.renlarel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import live.brainbattle.R;

public final class SaveGifRunnable implements Runnable {
    public final File file;
    public final String fileName;
    public final UpdateListener callback;
    public final Context context;


    public SaveGifRunnable(FragmentActivity activity, UpdateListener callback, File file, String fileName) {
        this.fileName = fileName;
        this.context = activity;
        this.callback = callback;
        this.file = file;
    }


    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void run() {
        String fileName = this.fileName;
        Context context = this.context;
        final UpdateListener callback = this.callback;
        final File file = this.file;
        final String MIME_GIF="image/gif";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API level 29+
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, MIME_GIF);
            contentValues.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name_10s)
            );
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            try {
                // Insert the new image into the MediaStore
                Uri existingUri = null;
                // A failed insert is caught here, so existingUri stays null and the failure is
                // reported as -2 below instead of ending the run.
                try {
                    existingUri = resolver.insert(contentUri, contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Uri resultUri;
                if (existingUri != null) {
                    // Open output stream to the new URI and copy data from the source file
                    OutputStream outputStream = resolver.openOutputStream(existingUri);
                    InputStream inputStream = new FileInputStream(file);
                    // Copies in 1 KB chunks. A 2500-byte file is read as 1024, 1024 and 452 bytes,
                    // and then -1 ends the loop after three writes.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    outputStream.close();
                    resultUri = existingUri;
                    // Called only after both streams are closed, so the row is complete when the
                    // URI is reported.
                    callback.onUpdate(0, resultUri);
                } else {
                    callback.onUpdate(-2, (Object) null);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else {
            // API level below 29 - Uses legacy file system
            File targetDirectory = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name_10s)
            );
            File saveFile = null;
            // exists() is checked first, so mkdirs runs only when the folder is absent. If it
            // still cannot be made, saveFile stays null and the copy is skipped.
            if (targetDirectory.exists() || targetDirectory.mkdirs()) {
                saveFile = new File(targetDirectory, fileName);
            }
            // Nothing is reported when this guard fails.
            if (file != null && file.exists() && saveFile != null) {
                try {
                    // Copy the file physically
                    AppUtil.copyFile(file, saveFile);
                    MediaScannerConnection.scanFile(
                            context,
                            new String[]{saveFile.getAbsolutePath()},
                            TextUtils.isEmpty(MIME_GIF) ? null : new String[]{MIME_GIF},
                            new ScanCompletedListener(callback)
                    );
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
