/*
 * Adapts the UpdateListener callback to FirstTimeLoginActivity.onCredentialRead, passing the
 * stored activity with the action code and extra value unchanged.
 */
package app.battle;

import app.call.ui.UpdateListener;

import live.brainbattle.FirstTimeLoginActivity;

public final class FirstTimeLoginUpdater implements UpdateListener {
    public final FirstTimeLoginActivity activity;

    public FirstTimeLoginUpdater(FirstTimeLoginActivity firstTimeLoginActivity) {
        this.activity = firstTimeLoginActivity;
    }

    @Override
    public final void onUpdate(int i, Object extra) {
        FirstTimeLoginActivity.onCredentialRead(this.activity, i, extra);
    }
}
