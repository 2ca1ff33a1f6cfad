/*
 * Handles the ringtone picker's result for one sound preference. It acts only when the picker
 * returned OK with a URI, and then updates the summary, the stored setting and NotificationHelper,
 * in that order. The fragment is kept so the callback can get its Activity at the moment the
 * result arrives.
 */
package app.alert;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.buddy.NotificationHelper;

/**
 * Before Android 8: the notification sound picked in the ringtone picker is stored as
 * "pre_sound", shown as the preference summary and used for the next notification.
 */
public final class ExceptionLogger implements ActivityResultCallback<ActivityResult> {
    public final Fragment fragment;
    public final Preference preference;

    public ExceptionLogger(final Fragment fragment, final Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onActivityResult(final ActivityResult result) {
        final Activity activity = fragment.getActivity();
        // The fragment may be detached by the time the result returns, or the picker may have been
        // cancelled; either case leaves the setting unchanged.
        if (activity == null || result == null || result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        final Intent data = result.getData();
        final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null picked URI, which the picker gives for its silent choice, is ignored, so the
        // previous sound stays.
        if (uri == null) {
            return;
        }
        final Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
        // getRingtone can return null for a URI it cannot resolve; the summary is then blanked
        // rather than failing.
        preference.setSummary(ringtone != null ? ringtone.getTitle(activity) : "");
        // Stored as the URI's string form, so any reader must parse it back with Uri.parse.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pre_sound", uri.toString()).apply();
        NotificationHelper.setSoundUri(uri);
    }
}
