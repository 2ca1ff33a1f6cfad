/*
 * The kind field chooses the click action. Kind 1 treats the fragment as the account settings
 * fragment and opens dialog 1932 on its activity. Any other kind opens AboutActivity from the main
 * settings fragment, with ActivityNavigator's transition. As an UpdateListener it casts the same
 * fragment to BubbleChatFragment and sends the object as a message, so the fragment must suit the
 * callback in use.
 */
package com.velbetro.sayhi;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import live.aha.activity.AboutActivity;

import app.billing.ActivityNavigator;
import app.call.ui.UpdateListener;

public final class PreferenceClickHandler implements UpdateListener, Preference.OnPreferenceClickListener {
    public final Fragment fragment;

    public final int kind;

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        switch (kind) {
            case 1:
                ((SettingsAccountNewActivity.AccountSettingsFragment)fragment).getActivity().showDialog(1932);
                break;
            default:
                final SettingsNewActivity.SettingsFragment settingsFragment = (SettingsNewActivity.SettingsFragment)fragment;
                final Intent i = new Intent(settingsFragment.getActivity(), AboutActivity.class);
                settingsFragment.startActivity(i);
                ActivityNavigator.applyTransition(settingsFragment.getActivity());
        }
        // Returning true reports the click as handled, for both kinds.
        return true;
    }

    public PreferenceClickHandler(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }


    public final void onUpdate(int i, Object object) {
        ((BubbleChatActivity.BubbleChatFragment) fragment).sendMessage((String) object);
    }


}
