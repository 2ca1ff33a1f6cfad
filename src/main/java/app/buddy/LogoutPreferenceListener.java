/*
 * Handles a click on the logout preference with a dialog built on the fragment's activity. Yes
 * hands that activity to LogoutClickListener, and no gets SettingsDialogListener with 1.
 */
package app.buddy;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import common.customview.CustomAlertBuilder;

import live.brainbattle.R;

/**
 * The logout preference: target is a SettingsFragment and a click asks yes/no before logging out.
 */
public final class LogoutPreferenceListener implements Preference.OnPreferenceClickListener {

    public final SettingsNewActivity.SettingsFragment target;

    public LogoutPreferenceListener(SettingsNewActivity.SettingsFragment target) {
        this.target = target;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        // The activity is read at each click rather than stored, so the dialog uses whichever
        // activity the fragment is attached to at that moment.
        final FragmentActivity a = target.getActivity();
        new CustomAlertBuilder(a, 1)
                .setTitle(R.string.title_select_action)
                .setMessage(R.string.pref_logout)
                .setPositiveButton(R.string.yes, new LogoutClickListener(a))
                .setNegativeButton(R.string.no, new SettingsDialogListener(1))
                .show();
        // Returning true marks the click as handled, so the preference does nothing further with
        // it.
        return true;
    }
}
