/*
 * Supplies the texts for a save-permission request and tells the listener when the permission is
 * granted.
 */
package app.billing;

import android.content.Context;

import app.call.ui.UpdateListener;
import live.brainbattle.R;

final class SavePermissionListener implements PermissionRequester.PermissionCallback {
    final UpdateListener callback;

    final Context context;

    SavePermissionListener(Context contx, UpdateListener updateListener) {
        callback = updateListener;
        context = contx;
    }

    @Override
    public final String getRationale(int index) {
        // No rationale text is given for any index.
        return "";
    }

    @Override
    public final String getDeniedMessage(int index) {
        return context.getString(R.string.permission_prompt_save_universal);
    }

    @Override
    public final void onResult(int reqCode, int resultCode) {
        // Only a grant is reported, as code 0 with null; a denial produces no callback.
        if (resultCode == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (callback != null)
                callback.onUpdate(0, null);
        }
    }
}
