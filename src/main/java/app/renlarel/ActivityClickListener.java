/*
 * Dialog button handler that adds one GIF to favourites. Any button press calls
 * TenorGifHelper.addToFavourites with the stored activity, view model and GIF. The dialog and the
 * button index are ignored.
 */
package app.renlarel;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

// Implementation of OnClickListener
public final class ActivityClickListener implements DialogInterface.OnClickListener {
    /**
     * Kept as a plain Activity, though the constructor only accepts a FragmentActivity.
     */
    public final Activity activity;
    public final TenorGifHelper.GifViewModel helper;
    public final TenorGifHelper.GifItem gif;

    public ActivityClickListener(FragmentActivity activity, TenorGifHelper.GifViewModel helper, TenorGifHelper.GifItem gif) {
        this.activity = activity;
        this.helper = helper;
        this.gif = gif;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TenorGifHelper.addToFavourites(activity, helper, gif);
    }
}
