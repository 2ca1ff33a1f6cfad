/*
 * Serves two roles, depending on which interface is called. As an UpdateListener it holds a
 * ChatService and a country string, and it stores that string once the update reports a nonzero
 * id. As a preference click listener it holds a settings fragment and a result launcher, and it
 * opens the account settings screen. Both fields are untyped, so the caller must pass the pair
 * that matches the callback used.
 */
package app.buddy;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.Preference;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SettingsAccountNewActivity;
import com.velbetro.sayhi.SettingsNewActivity;

import app.billing.ActivityNavigator;
import app.call.ui.UpdateListener;

public final class AccountIntentListener implements UpdateListener, Preference.OnPreferenceClickListener {
    public final Object target, text;

    public AccountIntentListener(Object target, Object text) {
        this.target = target;
        this.text = text;
    }

    @Override
    public void onUpdate(int rId, Object response) {
        final ChatService service = (ChatService) target;
        final String text = (String) this.text;
        // Only a nonzero rId applies the country; the response object is never read.
        if (rId != 0) {
            service.country = text;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        final SettingsNewActivity.SettingsFragment fragment = (SettingsNewActivity.SettingsFragment) target;
        final ActivityResultLauncher launcher = (ActivityResultLauncher) text;
        launcher.launch(new Intent(fragment.getActivity(), SettingsAccountNewActivity.class));
        ActivityNavigator.applyTransition(fragment.getActivity());
        return true;
    }

}
