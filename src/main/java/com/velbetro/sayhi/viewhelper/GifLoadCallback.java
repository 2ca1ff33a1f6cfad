/*
 * Reports the end of a background gif copy to a TenorGifFragment. Flag 0 posts a DeferredAction to
 * the UI thread with the stored name; any other flag shows a short retry-later toast. fragment
 * must be a TenorGifFragment and data a String.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import live.brainbattle.R;

import common.OnUpdateListener;

import app.renlarel.DeferredAction;

import app.billing.AppUtil;

public final class GifLoadCallback implements TenorGifHelper.LoadMoreCallback, OnUpdateListener {
    public final Fragment fragment;
    public final Object data;
    
    public GifLoadCallback(Fragment fragment, Object data) {
        this.fragment=fragment;
        this.data=data;
    }


    @Override
    public final void onUpdate(int flag, Object obj) {
        final Fragment owner = (TenorGifViewActivity.TenorGifFragment) fragment;
        final String name = (String) data;
        final Activity activity = owner.getActivity();
        // The copy may finish after the fragment has left its activity; getActivity is then null
        // and the result is dropped.
        if (activity != null) {
            if (flag == 0) {
                activity.runOnUiThread(new DeferredAction(owner, activity, name, 1));
            } else {
                AppUtil.showShortToast(activity, R.string.error_try_later);
            }
        }
    }

}
