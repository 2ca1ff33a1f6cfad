/*
 * Passes the vibrate switch's new value to NotificationHelper and always returns true, so the
 * preference keeps the new state.
 */
package app.alert;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.buddy.NotificationHelper;

/**
 * Before Android 8: the vibrate switch takes effect on the next notification.
 */
public final class VibrateChangeListener implements Preference.OnPreferenceChangeListener {
    public final Fragment fragment;

    public VibrateChangeListener(final Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Boolean.TRUE.equals turns null or any non-Boolean value into false instead of throwing.
        NotificationHelper.setVibrateEnabled(Boolean.TRUE.equals(newValue));
        return true;
    }
}
