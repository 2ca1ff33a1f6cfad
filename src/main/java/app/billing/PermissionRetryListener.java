/*
 * Holds the activity, the permissions still missing and the request code, so that the rationale
 * dialog's positive button can issue the system request.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Requests the permissions again once the rationale dialog is confirmed.
 */
final class PermissionRetryListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String[] permissions;
    final int requestCode;

    PermissionRetryListener(Activity activity, String[] permissions, int requestCode) {
        super();
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The same request code is reused, so the result matches the callback already registered
        // under it.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
