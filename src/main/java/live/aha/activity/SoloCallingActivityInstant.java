/*
 * Declares the gift display hook that the calling screen base class implements.
 */
package live.aha.activity;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.GiftIcon;

public abstract class SoloCallingActivityInstant extends AppCompatActivity {
    public abstract void showGift(GiftIcon giftIcon, boolean isSender);
}
