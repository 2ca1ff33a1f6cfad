package app.renlarel;

import app.call.ui.UpdateListener;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class FavoriteResultCallback implements androidx.activity.result.a_2 {
    public final TenorGifViewActivity.TenorGifFragment owner;
    public final TenorGifHelper.GifCacheViewModel helper;
    public final UpdateListener callback;


    public FavoriteResultCallback(TenorGifViewActivity.TenorGifFragment owner, TenorGifHelper.GifCacheViewModel helper, com.facebook.login.p callback) {
        this.owner = owner;
        this.helper = helper;
        this.callback = callback;
    }


    @Override
    public void b(Object activityResult) {
        // The result is cast to Boolean, so any other type throws ClassCastException. It is
        // forwarded with the stored owner, view model and callback.
        TenorGifViewActivity.TenorGifFragment.saveGif(this.owner, this.helper, this.callback, (Boolean) activityResult);
    }
}
