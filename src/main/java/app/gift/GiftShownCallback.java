package app.gift;

import android.app.Activity;

import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import app.chat.GiftIcon;

/**
 * Passed with a gift animation in a call; when the animation ends the gift is shown on the call
 * screen.
 */
public final class GiftShownCallback implements ReceivedGiftsActivity.ImageLoadListener {
    public final Activity activity;
    public final GiftIcon gift;

    public GiftShownCallback(Activity activity, GiftIcon gift) {
        this.activity = activity;
        this.gift = gift;
    }
}
