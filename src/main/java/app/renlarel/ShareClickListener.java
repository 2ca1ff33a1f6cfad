/*
 * Click handler for a TenorGifFragment button. It passes the fragment, GifCacheViewModel,
 * OnUpdateListener and a String-input launcher to TenorGifFragment.onSaveClick, even though the
 * class is named for sharing.
 */
package app.renlarel;

import android.view.View;

import common.OnUpdateListener;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

// Implementation of OnClickListener
public final class ShareClickListener implements View.OnClickListener {
    public final TenorGifViewActivity.TenorGifFragment owner;
    public final TenorGifHelper.GifCacheViewModel helper;
    public final OnUpdateListener callback;
    /**
     * Passed on unchanged; launching it, if that happens at all, is up to onSaveClick.
     */
    public final androidx.activity.result.ActivityResultLauncher<String> launcher;


    public ShareClickListener(TenorGifViewActivity.TenorGifFragment owner, TenorGifHelper.GifCacheViewModel helper, OnUpdateListener callback, androidx.activity.result.ActivityResultLauncher<String> launcher) {
        this.owner = owner;
        this.helper = helper;
        this.callback = callback;
        this.launcher = launcher;
    }


    @Override
    public void onClick(View view) {
        // Every click goes through onSaveClick together with the launcher. This listener
        // itself does no permission checks.
        TenorGifViewActivity.TenorGifFragment.onSaveClick(this.owner, this.helper, this.callback, this.launcher);
    }
}
