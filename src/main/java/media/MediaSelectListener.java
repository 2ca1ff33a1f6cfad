package media;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.PermissionRequester;
import app.call.AvatarHelper;

/**
 * The avatar source menu (R.array.select_media): item 0 takes a photo with the camera, any other
 * picks a picture from the gallery.
 */
public final class MediaSelectListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity activity;
    public final PermissionRequester requester;

    public MediaSelectListener(final AppCompatActivity activity, final PermissionRequester requester) {
        this.activity = activity;
        this.requester = requester;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        AvatarHelper.pickAvatar(activity, which == 0, requester);
    }
}
