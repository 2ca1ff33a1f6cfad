/*
 * Carries one of two jobs to whatever thread runs it, and the constructor used decides which. Kind
 * 0 fetches the block list page at offset count, and kind 1 calls StartBattleView.markButtonWrong.
 */
package app.api.request;

import android.content.Context;

import app.call.ui.UpdateListener;
import app.battle.StartBattleView;

/**
 * Kind 0 loads the block list; any other kind marks a battle button.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object arg;
    public final int count;
    public final Object callback;

    public DispatchTask(int count, Context context, UpdateListener updateCallback) {
        this.kind = 0;
        this.arg = context;
        this.count = count;
        this.callback = updateCallback;
    }

    public DispatchTask(StartBattleView startBattleView, String mode, int buttonIndex) {
        this.kind = 1;
        this.arg = startBattleView;
        // The fields are reused per kind. For kind 1, callback holds the mode string and count
        // holds the button index, and run casts them back to those types.
        this.callback = mode;
        this.count = buttonIndex;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.arg;
                BlockListRequest.fetchBlockList(this.count, context,
                        (UpdateListener) this.callback);
                return;
            default:
                StartBattleView.markButtonWrong(
                        (StartBattleView) this.arg,
                        (String) this.callback,
                        this.count);
                return;
        }
    }
}
