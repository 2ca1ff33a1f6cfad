package app.renlarel;

import android.view.View;

import app.call.ui.UpdateListener;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

// Implementation of OnClickListener
public final class ShareClickListener implements View.OnClickListener {
    public final TenorGifViewActivity.TenorGifFragment owner;
    public final TenorGifHelper.GifCacheViewModel helper;
    public final UpdateListener callback;
    public final androidx.activity.result.b_2 launcher;


    public ShareClickListener(TenorGifViewActivity.TenorGifFragment owner, TenorGifHelper.GifCacheViewModel helper, com.facebook.login.p callback, androidx.activity.result.b_2 launcher) {
        this.owner = owner;
        this.helper = helper;
        this.callback = callback;
        this.launcher = launcher;
    }


    @Override
    public void onClick(View view) {
        // Every click goes through saveGifWithPermission together with the launcher. This listener
        // itself does no permission checks.
        TenorGifViewActivity.TenorGifFragment.saveGifWithPermission(this.owner, this.helper, this.callback, this.launcher);
    }
}
