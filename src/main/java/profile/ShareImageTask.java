/*
 * Runnable that opens the system share chooser for an image. It casts the stored data to a Uri,
 * sets it as both the data with type image/jpeg and the stream extra, adds fixed subject and text
 * extras, and lets the user pick the target app. Any exception, such as a ClassCastException when
 * the data is not a Uri or a failure to start the chooser, is printed and ignored.
 */
package profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class ShareImageTask implements Runnable {

    public final Object data;
    public final Activity activity;

    public ShareImageTask(Object paramImageSignature, Activity activity) {
        this.data = paramImageSignature;
        this.activity = activity;
    }

    @Override
    public void run() {
        Object imageSignature = this.data;
        Activity activity = this.activity;
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setDataAndType((Uri) imageSignature, "image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out SayHi!");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Taken with SayHi! for Android");
            shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri) imageSignature);
            activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
