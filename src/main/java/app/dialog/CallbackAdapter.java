/*
 * Serves three unrelated callbacks from one object, and each one casts target to the type it
 * needs: a NotificationHintFragment for the permission result, an ActivityResultLauncher for the
 * preference click and a MainActivity for updates. An instance must be registered only for the
 * callback that matches its target, or the cast throws ClassCastException.
 */
package app.dialog;

import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;

import app.call.ui.UpdateListener;

import live.brainbattle.MainActivity;
import live.brainbattle.UiRunnable;

public final class CallbackAdapter implements ActivityResultCallback,
        Preference.OnPreferenceClickListener, UpdateListener {
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override // ActivityResultCallback
    public final void onActivityResult(Object obj) {
        Dialogs.NotificationHintFragment fragment = (Dialogs.NotificationHintFragment) this.target;
        Boolean bool = (Boolean) obj;
        try {
            // A denial or a null result closes the hint only when the system would still show a
            // rationale; otherwise the fragment stays open. A grant always closes it.
            if (bool == null || !bool.booleanValue()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), "android.permission.POST_NOTIFICATIONS")) {
                    fragment.dismiss();
                }
            } else {
                fragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        ActivityResultLauncher launcher = (ActivityResultLauncher) this.target;
        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
        // Type 2 is RingtoneManager.TYPE_NOTIFICATION, so the picker lists notification sounds;
        // returning true marks the click as handled.
        intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
        launcher.launch(intent);
        return true;
    }

    @Override // app.call.ui.UpdateListener
    public final void onUpdate(int i, Object obj) {
        MainActivity activity = (MainActivity) this.target;
        activity.runOnUiThread(new UiRunnable(1, activity));
    }
}
