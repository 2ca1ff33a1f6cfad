/*
 * Routes one click to one of three static handlers, chosen by kind, and casts target and arg to
 * the types that handler expects. The caller must pair each kind with matching objects, or the
 * casts throw at click time.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object arg;

    public DialogClickListener(
            Object target, int kind, Object arg) {
        this.target = target;
        this.kind=kind;
        this.arg = arg;
    }


    @Override
    public final void onClick(View v) {
        // Kind 0 goes to SmileyGridAdapter.onItemClicked and kind 1 to SmileyPanel.onGifBack.
        // Every other value ends the Tenor gif screen with a result, so an unknown kind lands in
        // that last case.
        switch (kind) {
        case 0:
            SmileyPanel.SmileyGridAdapter.onItemClicked((SmileyPanel.SmileyGridAdapter)target, (SmileyPanel.SmileyImageHolder)arg);
            return;
        case 1:
            SmileyPanel.onGifBack((SmileyPanel) target, (SmileyPanel.SmileyViewModel)arg);
            return;
        default:
            TenorGifViewActivity.TenorGifFragment.finishWithResult((TenorGifViewActivity.TenorGifFragment)target, (AlertDialog) arg);
            return;

        }
    }

    

}
