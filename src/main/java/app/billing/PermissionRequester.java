/*
 * Runs runtime permission requests for one activity. A request either reports success at once or
 * registers its callback under its request code and hands off to the system, optionally after a
 * rationale dialog. The activity must forward its permission results to onPermissionsResult, which
 * reports the outcome through the stored callback and then removes it. When a registered request
 * comes back with denials, a dialog offers the app's settings screen.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import check.ActivityCheck;

import common.customview.CustomAlertBuilder;

import java.util.ArrayList;
import java.util.List;

import live.brainbattle.R;

/**
 * Represents dynamic request for permissions handling on SDK (API) level 23+ (Android 6.0).
 */
public final class PermissionRequester {

    private final Activity activityRef;
    /**
     * Pending callbacks are keyed by request code; a second request with the same code replaces
     * the first callback.
     */
    private final SparseArray<PermissionCallback> callbacks;


    public interface PermissionCallback {
        void onResult(int requestCode, int result);
        String getRationale(int requestCode);
        String getDeniedMessage(int requestCode);
    }

    public PermissionRequester(Activity activity) {
        super();
        activityRef = activity;
        callbacks = new SparseArray<>(10);
    }

    private boolean requestPermissions(final String[] permissions, final int requestCode,
                                       final PermissionCallback callback, final boolean requestRationale) {
        //0:PERMISSION_GRANTED 1:DENIED_DIALOG_CANCELED 2:REQUEST_CANCELED 3:OPENED_APP_SETTINGS
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install, so success is reported without any
            // check.
            if (callback != null) callback.onResult(requestCode, 0);
            return true;
        }
        int length = permissions.length;
        List<String> permissionList = new ArrayList<>(length + 1);
        boolean shouldRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activityRef, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                // The rationale check runs only for permissions that are still missing, and one
                // permission needing a rationale is enough to show the dialog for all of them.
                if (requestRationale) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activityRef, permission)) {
                        shouldRationale = true;
                    }
                }
            }
        }

        if (permissionList.size() > 0) {
            // A null callback is not stored, so a later result for this code finds nothing and
            // dispatchResult returns false.
            if (callback != null) callbacks.put(requestCode, callback);
            length = permissionList.size();
            String[] permissionArray = new String[length];
            for (int index = 0; index<permissionList.size(); index++) {
                permissionArray[index] = permissionList.get(index);
            }
            if (shouldRationale) {
                // show rationale in alert dialog then request
                String message = "";
                // Without a callback, the rationale dialog shows an empty message.
                if (callback != null)
                    message = callback.getRationale(requestCode);
                // Confirming re-requests through PermissionRetryListener; canceling reports 2
                // without asking the system.
                new CustomAlertBuilder(activityRef, 1)
                        .setTitle(R.string.notice)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new PermissionRetryListener(activityRef, permissionArray, requestCode))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dispatchResult(requestCode, 2);
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(activityRef, permissionArray, requestCode );
            }

            // false means the outcome will arrive later through the callback, not that permission
            // was refused.
            return false;
        }

        // Example: a single permission that is already held leaves the list empty, so
        // onResult(requestCode, 0) fires at once and nothing is stored.
        if (callback != null) callback.onResult(requestCode, 0);
        return true;
    }

    /**
     * Looks up the pending callback, invokes it and then removes it, so each registered request is
     * answered at most once; returns false when none was registered. Removal happens after
     * onResult returns, so a callback that registers again under the same code from inside
     * onResult is dropped.
     */
    private boolean dispatchResult(final int requestCode, final int result) {
        final PermissionCallback pendingCallback = callbacks.get(requestCode);
        if (pendingCallback != null) {
            pendingCallback.onResult(requestCode, result);
            callbacks.remove(requestCode);
            return true;
        }
        return false;
    }

    /*
     * Handles the result of a permission request.
     */
    public boolean onPermissionsResult(
            final int requestCode, String[] permissions, int[] grantResults) {

        // Only the pairs present in both arrays are checked. An empty result, which the system can
        // deliver when the request is interrupted, is reported as canceled.
        int length = Math.min(permissions.length, grantResults.length);
        if (length == 0) {
            return dispatchResult(requestCode, 2);
        }
        List<String> permissionList = new ArrayList<>(permissions.length + 1);
        for (int i = 0; i < length; ++i) {
            // Example: permissions {CAMERA, RECORD_AUDIO} with grants {GRANTED, DENIED} leave only
            // RECORD_AUDIO, which brings up the denial dialog below.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }

        if (permissionList.size() > 0) {
            final PermissionCallback pendingCallback = callbacks.get(requestCode);
            // With no registered callback, no dialog is shown and the caller learns that the code
            // was not handled.
            if (pendingCallback == null) return false;

            final Activity dialogActivity = activityRef;
            {
                for (String permission : permissionList) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(dialogActivity, permission)) {
                        break;
                    }
                }
            }

            // explain the denial and offer to open the app settings
            new CustomAlertBuilder(dialogActivity, 0)
                    .setTitle(R.string.notice)
                    .setMessage(pendingCallback.getDeniedMessage(requestCode))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When ActivityCheck.shouldFinish holds, the activity is finished
                            // instead of opening settings, and the method returns before
                            // dispatchResult is called.
                            if (ActivityCheck.shouldFinish(activityRef)) {
                                activityRef.finish();
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The settings screen opens for this app's own package; code 3 is then
                            // reported without waiting for the user to come back.
                            intent.setData(Uri.fromParts("package", dialogActivity.getPackageName(), null));
                            dialogActivity.startActivity(intent);
                            dispatchResult(requestCode, 3);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dispatchResult(requestCode, 1);
                        }
                    })
                    .setCancelable(false)
                    .show();

            // true tells the caller the result was handled, even though the callback fires only
            // after a button is pressed.
            return true;
        }
        // all permissions are granted
        return dispatchResult(requestCode, PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermissionWithRationale(String permission, int requestCode, PermissionCallback callback) {
        requestPermissions(new String[]{permission}, requestCode, callback, true);
    }

    public void requestPermissionNoRationale(String permission, int requestCode, PermissionCallback callback) {
        requestPermissions(new String[]{permission}, requestCode, callback, false);
    }

}
