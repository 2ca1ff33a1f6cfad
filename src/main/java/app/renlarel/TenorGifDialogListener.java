/*
 * Click handler for a GIF dialog button that passes the activity, the GIF view model, the chosen
 * item and the dialog to TenorGifHelper.addToFavouritesAndDismiss, which does the work. The
 * constructor takes a FragmentActivity but keeps it as a plain Activity.
 */
package app.renlarel;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifDialogListener implements View.OnClickListener {
    public final Activity activity;
    public final TenorGifHelper.GifViewModel source;
    public final TenorGifHelper.GifItem item;
    public final AlertDialog dialog;

    public TenorGifDialogListener(FragmentActivity activity, TenorGifHelper.GifViewModel viewModel, TenorGifHelper.GifItem item, AlertDialog dialog) {
        this.activity = activity;
        this.source = viewModel;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        TenorGifHelper.addToFavouritesAndDismiss(this.activity, this.source, this.item, this.dialog);
    }
}
