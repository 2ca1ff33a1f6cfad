/*
 * Holds a fragment, a GifViewModel and an integer kind as a GifItemSource; the shown class only
 * stores these values.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.fragment.app.Fragment;

public final class GifResultListener implements TenorGifHelper.GifItemSource {
    public final int kind;
    public final Fragment fragment;
    public final TenorGifHelper.GifViewModel helper;

    public GifResultListener(Fragment fragment, TenorGifHelper.GifViewModel helper, int kind) {
        this.fragment=fragment;
        this.helper = helper;
        this.kind =kind;
    }

}
