package app.buddy;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import common.customview.CustomAlertBuilder;

import live.brainbattle.R;

/**
 * As a preference listener, target is a SettingsFragment and a click shows a yes/no confirm dialog. As a
 * result callback, target is cast to MutableLiveData instead.
 */
public final class ClearHistoryListener implements Preference.OnPreferenceClickListener, ActivityResultCallback {

    public final Object target;

    public ClearHistoryListener(Object target) {
        this.target = target;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        // The same activity backs the dialog and the positive-button listener.
        final FragmentActivity a = ((SettingsNewActivity.SettingsFragment) target).getActivity();
        new CustomAlertBuilder(a, 1)
                .setTitle(R.string.title_select_action)
                .setMessage(R.string.title_clear_history)
                .setPositiveButton(R.string.yes, new DataResetClickListener(a))
                .setNegativeButton(R.string.no, new SettingsDialogListener(1))
                .show();
        return true;
    }

    /**
     * The result itself is ignored, and a new Object is passed to target's l each time one
     * arrives.
     */
    @Override
    public void onActivityResult(Object o) {
        ((MutableLiveData) target).postValue(new Object());
    }

}
