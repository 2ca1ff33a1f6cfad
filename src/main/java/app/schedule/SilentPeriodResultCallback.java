/*
 * Refreshes the preference summary from SettingsNewActivity.formatSilentPeriod when the
 * quiet-hours screen returns, whatever its result code.
 */
package app.schedule;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

/**
 * Back from the quiet-hours screen: the preference shows the stored period again.
 */
public final class SilentPeriodResultCallback implements ActivityResultCallback<ActivityResult> {
    public final Fragment fragment;
    public final Preference preference;

    public SilentPeriodResultCallback(final Fragment fragment, final Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onActivityResult(final ActivityResult result) {
        // getContext returns null once the fragment is detached; the summary is then left as it
        // was.
        if (fragment.getContext() != null) {
            preference.setSummary(SettingsNewActivity.formatSilentPeriod(fragment.getContext()));
        }
    }
}
