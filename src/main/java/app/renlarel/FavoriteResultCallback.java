/*
 * Receives the result of an activity-result launcher and hands it to
 * TenorGifFragment.onPermissionResult, together with the fragment, GifCacheViewModel and
 * OnUpdateListener captured at construction.
 */
package app.renlarel;

import common.OnUpdateListener;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class FavoriteResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final TenorGifViewActivity.TenorGifFragment owner;
    public final TenorGifHelper.GifCacheViewModel helper;
    public final OnUpdateListener callback;


    public FavoriteResultCallback(TenorGifViewActivity.TenorGifFragment owner, TenorGifHelper.GifCacheViewModel helper, OnUpdateListener callback) {
        this.owner = owner;
        this.helper = helper;
        this.callback = callback;
    }


    @Override
    public void onActivityResult(Object activityResult) {
        // The raw result is cast to Boolean, so this callback only fits a launcher whose output is
        // a Boolean.
        TenorGifViewActivity.TenorGifFragment.onPermissionResult(this.owner, this.helper, this.callback, (Boolean) activityResult);
    }
}
