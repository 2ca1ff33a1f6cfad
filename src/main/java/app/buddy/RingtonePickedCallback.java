/*
 * Handles the result of a ringtone picker. On an OK result with data, it reads the picked URI,
 * shows the ringtone's title as the preference summary, and saves the URI string through
 * SoloReceivingActivity.setRingtoneUri.
 */
package app.buddy;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import live.aha.activity.SoloReceivingActivity;

public final class RingtonePickedCallback implements ActivityResultCallback {
    public final SettingsNewActivity.SettingsFragment fragment;
    public final Preference preference;

    public RingtonePickedCallback(SettingsNewActivity.SettingsFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onActivityResult(Object o) {
        final ActivityResult r = (ActivityResult) o;
        // Cancelled results, results without data and null results change nothing, so the old
        // summary stays.
        if (r != null && r.getResultCode() == Activity.RESULT_OK && r.getData() != null) {
            final Intent data = r.getData();
            final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                final Ringtone ringtone = RingtoneManager.getRingtone(fragment.getActivity(), uri);
                // If the ringtone cannot be resolved, the summary becomes empty but the URI is
                // still saved.
                preference.setSummary(ringtone != null ? ringtone.getTitle(fragment.getActivity()) : "");
                SoloReceivingActivity.setRingtoneUri(uri.toString());
            } else {
                preference.setSummary("");
            }
        }
    }
}
