/*
 * Single click listener whose behaviour is picked by kind: with 0, o1 must be a HotListFragment
 * and o2 a MainActivity, and the click is forwarded to HotListFragment.onItemClick; any other kind
 * expects a MatchFlipActivityApp and an AlertDialog, opens the buy-points screen and then
 * dismisses the dialog.
 */
package app.listing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.call.AvatarHelper;

import live.aha.activity.MatchFlipActivityApp;
import live.brainbattle.MainActivity;

public final class ClickHandler implements View.OnClickListener{

    public final int kind;
    public final Object o1;
    public final Object o2;

    @Override
    public final void onClick(final View v){
        switch (kind){
            case 0:{
                final HotListFragment f = (HotListFragment) o1;
                final MainActivity a = (MainActivity) o2;
                HotListFragment.onItemClick(f, a, v);
            }break;
            default:{
                MatchFlipActivityApp cardActivity = (MatchFlipActivityApp) o1;
                AlertDialog dialog = (AlertDialog) o2;
                AvatarHelper.openBuyPoints(cardActivity);
                dialog.dismiss();

            }break;
        }

    }

    /**
     * Argument order is o1, kind, o2; objects that do not match the kind fail with
     * ClassCastException only when the view is clicked.
     */
    public ClickHandler(Object o1, int kind,  Object o2) {
        this.kind=kind;
         this.o1 = o1;
        this.o2 = o2;
    }
}
