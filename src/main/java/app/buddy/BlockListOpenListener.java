/*
 * Opens the block list screen when a settings preference is clicked, starting it from the held
 * fragment, and returns true to mark the click as handled.
 */
package app.buddy;

import android.content.Intent;

import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import live.aha.activity.BlockListActivity;

public final class BlockListOpenListener implements Preference.OnPreferenceClickListener {
    public final SettingsNewActivity.SettingsFragment fragment;

    public BlockListOpenListener(SettingsNewActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        fragment.startActivity(new Intent(fragment.getActivity(), BlockListActivity.class));
        return true;
    }

}
