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
        SilentPeriodActivity.getVisibilityTarget(activity).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
