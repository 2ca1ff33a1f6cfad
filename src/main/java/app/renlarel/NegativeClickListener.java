/*
 * Dialog button handler that calls setHistory on the GIF view model with the stored GIF and false.
 * The dialog and the button index are ignored.
 */
package app.renlarel;

import android.content.DialogInterface;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

// Implementation of OnClickListener
public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final TenorGifHelper.GifViewModel helper;
    public final TenorGifHelper.GifItem gif;


    public NegativeClickListener(TenorGifHelper.GifViewModel helper, TenorGifHelper.GifItem gif) {
        this.helper = helper;
        this.gif = gif;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.helper.setHistory(
                this.gif
                , false
        );
    }
}
