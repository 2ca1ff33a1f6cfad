/*
 * Shows the silent-period activity's time layout while the switch is checked. When unchecked it
 * uses GONE, so the layout takes no space.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.CompoundButton;

final class SilentPeriodSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SilentPeriodActivity activity;

    SilentPeriodSwitchListener(SilentPeriodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SilentPeriodActivity.getTimeLayout(activity).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
