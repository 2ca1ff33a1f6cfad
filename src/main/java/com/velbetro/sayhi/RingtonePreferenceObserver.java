package com.velbetro.sayhi;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import app.buddy.NotificationHelper;

/**
 * Refreshes the ringtone preference each time the observed value changes.
 */
public final class RingtonePreferenceObserver implements Observer {
    public final SettingsNewActivity.SettingsFragment fragment;
    public final Preference preference;

    @Override
    public final void onChanged(Object obj) {
        SettingsNewActivity.SettingsFragment settingsFragment = this.fragment;
        Preference preference = this.preference;
        Uri notificationSound = SettingsNewActivity.getNotificationSound(settingsFragment.getContext());
        // With no sound set, the summary gets an empty string and the stored sound URI is left unchanged.
        if (notificationSound != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(settingsFragment.getActivity(), notificationSound);
            // An unresolvable ringtone still sets the sound URI, but the summary gets an empty title.
            preference.setSummary(ringtone != null ? ringtone.getTitle(settingsFragment.getActivity()) : "");
            NotificationHelper.setSoundUri(notificationSound);
            return;
        }
        preference.setSummary("");
    }

    public RingtonePreferenceObserver(SettingsNewActivity.SettingsFragment settingsFragment, Preference preference) {
        this.fragment = settingsFragment;
        this.preference = preference;
    }
}
