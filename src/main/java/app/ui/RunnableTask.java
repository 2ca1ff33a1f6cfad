package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import app.billing.AppUtil;
import app.chat.Contact;

import live.aha.activity.BattleCallPanel;

/**
 * UI-thread work of several callers, chosen by kind: 4 starts an animation on a view, 6 shows a
 * long toast, 7 shows a contact in the battle panel's player views. target and data must have
 * the types of their kind.
 */
public class RunnableTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object data;

    public RunnableTask(final Object target, final int kind, final Object data) {
        this.target = target;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                ((View) target).startAnimation((Animation) data);
                break;
            case 6:
                AppUtil.showLongToast((Activity) target, (String) data);
                break;
            case 7:
                BattleCallPanel.updateRightPlayer((BattleCallPanel) target, (Contact) data);
                break;
        }
    }
}
