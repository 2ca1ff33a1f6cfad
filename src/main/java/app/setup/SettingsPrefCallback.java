package app.setup;

import androidx.preference.Preference;

/**
 * Change listener of a plain settings switch (kind 2: hide the keyboard); the new value is stored
 * by the preference itself.
 */
public final class SettingsPrefCallback implements Preference.OnPreferenceChangeListener {
    public final int kind;

    public SettingsPrefCallback(final int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return true;
    }
}
