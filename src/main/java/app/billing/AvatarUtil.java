/*
 * Imports a chosen avatar picture into two files and starts the install-referrer lookup.
 * loadAvatar writes the full image from the intent's bitmap extra or content URI, or else from a
 * legacy avatar.jpg in the app's external files directory. It then decodes that image at reduced
 * size and saves the result as the small file. It returns both files, or null when there was no
 * source or any step threw, and whatever the outcome it recycles and clears AvatarHelper's cached
 * bitmap.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.buddy.CdnConfig;
import app.call.AvatarHelper;
import app.call.ui.UpdateListener;
import logging.Logger;

public final class AvatarUtil extends AppUtil {
    /**
     * Results come back to updateListener from ReferrerListener once the connection is set up;
     * only a throw from startConnection is reported here, as code 159 with the exception.
     */
    public static void fetchInstallReferrer(Context context, UpdateListener updateListener) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        try {
            client.startConnection(new ReferrerListener(client, updateListener));
        } catch (Exception ex) {
            ex.printStackTrace();
            updateListener.onUpdate(159, ex);
        }
    }

    // Stores the picked picture as "<uid>_l" and a copy scaled to about 180px as "<uid>"
    public static File[] loadAvatar(Activity activity, Intent intent, String uid) {
        try {
            File imgBig = new File(CdnConfig.fallbackBaseUrl + uid + "_l");
            File imgSmall = new File(CdnConfig.fallbackBaseUrl + uid);
            int i;
            // Sources are tried in this order: with no extras, the data URI is copied; a "data"
            // bitmap extra is re-encoded as JPEG at quality 100; extras without that bitmap fall
            // back to copying the data URI.
            if (intent != null) {
                Bitmap bitmap;
                Bundle bu = intent.getExtras();
                if (bu == null) {
                    Uri data = intent.getData();
                    InputStream inStream = activity.getContentResolver().openInputStream(data);
                    OutputStream fos = new FileOutputStream(imgBig);
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream;
                    // the bytes are written unchanged, without decoding.
                    while (true) {
                        int bread = inStream.read(buffer);
                        if (bread <= 0) {
                            break;
                        }
                        fos.write(buffer, 0, bread);
                    }
                    inStream.close();
                    fos.close();
                } else {
                    bitmap = (Bitmap) bu.getParcelable("data");
                    if (bitmap == null) {
                        Uri data = intent.getData();
                        InputStream inputStream = activity.getContentResolver().openInputStream(data);
                        OutputStream outputStream = new FileOutputStream(imgBig);
                        byte[] bArr = new byte[1024];
                        while (true) {
                            int read2 = inputStream.read(bArr);
                            if (read2 <= 0) {
                                break;
                            }
                            outputStream.write(bArr, 0, read2);
                        }
                        inputStream.close();
                        outputStream.close();
                    } else {
                        FileOutputStream fileOutputStream = new FileOutputStream(imgBig);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                    }
                }
                i = 1;
            } else {
                // With no intent, a legacy avatar.jpg in the app's external files directory is
                // moved into the big file; without it there is nothing to load.
                File oldPath = new File(activity.getExternalFilesDir((String) null), "avatar.jpg");
                if (oldPath.exists()) {
                    copyFile(oldPath, imgBig);
                    oldPath.delete();
                    i = 1;
                } else {
                    i = 0;
                }
            }
            // After a picture from the intent, any leftover legacy file is removed so a later call
            // without an intent cannot import it.
            if (i == 1) {
                File oldPath = new File(activity.getExternalFilesDir((String) null), "avatar.jpg");
                if (oldPath.exists()) {
                    oldPath.delete();
                }
            } else {
                File oldPath = new File(activity.getExternalFilesDir((String) null), "avatar.jpg");
                if (oldPath.exists()) {
                    copyFile(oldPath, imgBig);
                    oldPath.delete();
                    i = 1;
                }
            }

            // i stays 0 only when there was no intent and no legacy file, and then no files are
            // returned.
            if (i == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, which
            // calculateInSampleSize uses to choose a divisor for the 180 × 180 target before the
            // real decode.
            BitmapFactory.decodeFile(imgBig.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;

            options.inSampleSize = calculateInSampleSize(options, 180, 180);
            BufferedInputStream fis2 = new BufferedInputStream(new FileInputStream(imgBig));
            // decodeStream returns null if the file cannot be decoded; the call on scaled below
            // then throws, and the catch returns null.
            Bitmap scaled = BitmapFactory.decodeStream(fis2, null, options);
            fis2.close();

            FileOutputStream fos2 = new FileOutputStream(imgSmall);
            scaled.getWidth();
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos2);
            } finally {
                fos2.close();
            }
            scaled.recycle();
            return new File[]{imgBig, imgSmall};
        } catch (Exception es) {
            Logger.error("Util", "ERROR in loadAvatar pictures!!", es);
            return null;
        } finally {
            // Runs after every return and every failure, recycling and dropping the bitmap cached
            // by AvatarHelper; errors from recycling are ignored.
            Bitmap cached = AvatarHelper.cachedBitmap;
            if (cached != null) {
                try {
                    cached.recycle();
                    AvatarHelper.cachedBitmap = null;
                } catch (Exception ex) {
                }
            }
        }
    }
}
