/*
 * Drives the lifecycle of one gift image's animation. At start it paints the holder layout with
 * the given background colour. At end it removes the image, clears that colour and, if a callback
 * was given, shows the gift overlay on the calling activity. Both view changes are posted to the
 * layout's queue rather than done inside the animation callback.
 */
package com.velbetro.sayhi.profile;

import android.graphics.Color;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.chat.GiftIcon;
import app.gift.GiftShownCallback;

import live.aha.activity.SoloCallingActivity;

final class GiftAnimationListener implements Animation.AnimationListener {
    final int backgroundColor;
    final FrameLayout layout;
    final ImageView view;
    final ReceivedGiftsActivity.ImageLoadListener callback;

    @Override
    public void onAnimationStart(Animation a) {
        // A transparent colour means no background, so the layout's colour is left untouched both
        // here and at the end.
        if (backgroundColor != Color.TRANSPARENT) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    layout.setBackgroundColor(backgroundColor);
                }
            });
        }
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    layout.removeView(view);
                    if (backgroundColor != Color.TRANSPARENT) {
                        layout.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The callback must be a GiftShownCallback whose activity is a
                    // SoloCallingActivity; a failed cast is caught and printed like any other
                    // error in this block.
                    if (callback != null) {
                        GiftShownCallback shownCallback = (GiftShownCallback) callback;
                        SoloCallingActivity.showGiftOverlay((SoloCallingActivity) shownCallback.activity, (GiftIcon) shownCallback.gift);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    GiftAnimationListener(int backgroundColor, FrameLayout layout, ImageView view, ReceivedGiftsActivity.ImageLoadListener callback) {
        this.backgroundColor = backgroundColor;
        this.layout = layout;
        this.view = view;
        this.callback = callback;
    }
}
