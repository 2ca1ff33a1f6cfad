package app.buddy;

import androidx.activity.result.a_2;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import common.customview.CustomAlertBuilder;

import live.brainbattle.R;

/**
 * As a preference listener, target is a SettingsFragment and d shows a yes/no confirm dialog. As a
 * result callback, target is cast to s_2 instead.
 */
public final class ClearHistoryListener implements Preference.d_2, a_2 {

    public final Object target;

    public ClearHistoryListener(Object target) {
        this.target = target;
    }

    @Override
    public void d(Preference p) {
        // The same activity backs the dialog and the positive-button listener.
        final FragmentActivity a = ((SettingsNewActivity.SettingsFragment) target).getActivity();
        new CustomAlertBuilder(a, 1)
                .setTitle(R.string.title_select_action)
                .setMessage(R.string.title_clear_history)
                .setPositiveButton(R.string.yes, new OnCustomClickListener(a))
                .setNegativeButton(R.string.no, new SettingsDialogListener(1))
                .show();
    }

    /**
     * The result itself is ignored, and a new Object is passed to target's l each time one
     * arrives.
     */
    @Override
    public void b(Object o) {
        ((androidx.lifecycle.s_2) target).l(new Object());
    }

}
