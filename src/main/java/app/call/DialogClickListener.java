/*
 * Forwards a click to BattleCallPanel.sendAddDecline with the panel, target id, game title, game
 * key and dialog captured at construction; the clicked view is not used.
 */
package app.call;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import live.aha.activity.BattleCallPanel;

public final class DialogClickListener implements View.OnClickListener {

    public final BattleCallPanel owner;
    public final long targetId;
    public final String gameTitle;
    public final String gameKey;
    public final AlertDialog dialog;

    public DialogClickListener(BattleCallPanel owner, long targetId, String gameTitle, String gameKey, AlertDialog dialog) {
        this.owner = owner;
        this.targetId = targetId;
        this.gameTitle = gameTitle;
        this.gameKey = gameKey;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BattleCallPanel.sendAddDecline(owner, targetId, gameTitle, gameKey, dialog);
    }
}
