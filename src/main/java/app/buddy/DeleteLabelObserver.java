/*
 * Switches the delete-account preference title between its cancel text and its normal text as a
 * boolean LiveData value changes.
 */
package app.buddy;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsAccountNewActivity;

import live.brainbattle.R;

public final class DeleteLabelObserver implements Observer {
    public final SettingsAccountNewActivity.AccountSettingsFragment fragment;
    public final Preference preference;

    public DeleteLabelObserver(SettingsAccountNewActivity.AccountSettingsFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onChanged(Object na) {
        // The value is unboxed as a Boolean: a non-Boolean value throws ClassCastException, and
        // null throws NullPointerException.
        if ((boolean) na) {
            preference.setTitle(fragment.getString(R.string.delete_account_cancel));
        } else {
            preference.setTitle(fragment.getString(R.string.delete_account));
        }
    }
}
