package app.buddy;

import android.content.Intent;

import androidx.preference.Preference;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SettingsAccountNewActivity;
import com.velbetro.sayhi.SettingsNewActivity;

import app.billing.ActivityNavigator;
import app.call.ui.UpdateListener;

/**
 * As an update callback, target is a ChatService and text is a country code. As a preference
 * listener, they are a SettingsFragment and a launcher.
 */
public final class AccountIntentListener implements UpdateListener, Preference.d_2 {
    public final Object target, text;

    public AccountIntentListener(Object target, Object text) {
        this.target = target;
        this.text = text;
    }

    @Override
    public void onUpdate(int rId, Object response) {
        final ChatService service = (ChatService) target;
        final String text = (String) this.text;
        // The country code is written to the service only when rId is non-zero.
        if (rId != 0) {
            service.country = text;
        }
    }

    @Override
    public void d(Preference p) {
        final SettingsNewActivity.SettingsFragment fragment = (SettingsNewActivity.SettingsFragment) target;
        final androidx.activity.result.b_2 launcher = (androidx.activity.result.b_2) text;
        // Launches account settings first and then opens the store. Both use the fragment's
        // activity.
        launcher.b(new Intent(fragment.getActivity(), SettingsAccountNewActivity.class));
        ActivityNavigator.applyTransition(fragment.getActivity());
    }

}
