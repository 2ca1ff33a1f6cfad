package androidx.core.app;

import android.content.Intent;
import android.media.RingtoneManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.Preference;

/**
 * App code that the shrinker filed under this library package: listeners of two settings. Built
 * with the settings fragment it takes the notification switch as set; built with a launcher it
 * opens the ringtone picker for the call sound.
 */
public final class SettingsPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final Object target;

    public SettingsPreferenceListener(final Object target) {
        this.target = target;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return true;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final ActivityResultLauncher<Intent> launcher = (ActivityResultLauncher<Intent>) target;
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        launcher.launch(intent);
        return true;
    }
}
