/*
 * Receives count updates on any thread and, for type 0, hands them through a DispatchRunnable with
 * flag 0 to the activity's UI thread. There onUpdateInMainThread writes both counts into the
 * activity's text views.
 */
package com.velbetro.sayhi.chatroom;

import app.call.ui.UpdateListener;

final class CrystalUpdateListener implements UpdateListener {

    final CrystalActivity activity;

    CrystalUpdateListener(CrystalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int type, Object values) {
        switch (type) {
            // Type 0 is the only type handled; every other type is dropped.
            case 0: {
                activity.runOnUiThread(new DispatchRunnable(this, 0, values));
                return;
            }

        }
    }

    void onUpdateInMainThread(Object values) {
        try {
            // A value that is not a long array changes nothing, and every error here is swallowed.
            long[] counts = (long[]) values;
            CrystalActivity.getCrystalsLeftText(activity).setText("" + counts[0]);
            CrystalActivity.getCrystalsTotalText(activity).setText("" + counts[1]);
        } catch (Exception ignore) {
        }
    }
}
