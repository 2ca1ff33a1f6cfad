/*
 * Adapts two UI callbacks to one holder of owner, payload and kind, casting both fields to the
 * types each callback expects. Committed keyboard content goes to ImageLoader, with the owner as
 * the Activity and the payload as the update listener. A preference click dispatches on kind. Kind
 * 2 hands the account-settings fragment and its delete view model to handleDeleteAccount. Any
 * other kind opens the system notification-channel settings for this app through the payload's
 * launcher. Callers must pair owner and payload types with the kind they pass, or the casts throw
 * ClassCastException.
 */
package app.request;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsAccountNewActivity;
import com.velbetro.sayhi.SettingsNewActivity;

import common.customview.MyEditText;

public final class ActionHandler implements MyEditText.KeyBoardInputCallbackListener,
        Preference.OnPreferenceClickListener {

    public final Object payload;
    public final ComponentCallbacks owner;
    public final int kind;


    public ActionHandler(ComponentCallbacks owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onCommitContent(InputContentInfoCompat info, int flags, Bundle opts) {
        final Activity activity = (Activity) this.owner;
        final app.call.ui.UpdateListener l = (app.call.ui.UpdateListener) this.payload;
        ImageLoader.loadImage(activity, info.getContentUri(), l);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (this.kind){
            default:
                final ActivityResultLauncher<Intent> launcher = (ActivityResultLauncher<Intent>) this.payload;
                final SettingsNewActivity.SettingsFragment frag = (SettingsNewActivity.SettingsFragment) this.owner;
                Intent in = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                in.putExtra(Settings.EXTRA_APP_PACKAGE, frag.getContext().getPackageName());
                // Targets the channel with id 10s_notif in this app's package; the launcher's
                // registered callback receives the result.
                in.putExtra(Settings.EXTRA_CHANNEL_ID, "10s_notif");
                launcher.launch(in);
            break;
            case 2:
                final SettingsAccountNewActivity.AccountSettingsFragment f = (SettingsAccountNewActivity.AccountSettingsFragment) this.owner;
                final SettingsAccountNewActivity.AccountDeleteViewModel vm = (SettingsAccountNewActivity.AccountDeleteViewModel) this.payload;
                SettingsAccountNewActivity.AccountSettingsFragment.handleDeleteAccount(f, vm);
                break;
        }
        // Returns true for every kind, marking the click as handled.
        return true;
    }
}
