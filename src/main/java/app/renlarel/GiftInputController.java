/*
 * Sets up the chat input area and plays gift animations. The constructor finds the EditText,
 * focuses it, and builds a SmileyPanel and a WordSuggestHelper around it, with a ChatFileResolver
 * as the helper's host. It then attaches SearchTextWatcher and InputTouchListener and keeps the
 * send button. Those package-private helpers reach the controller's private state only through the
 * static accessors at the bottom. sendGift shows a named gift animation in the gift container and
 * builds the AnimItem it needs once, on first use.
 */
package app.renlarel;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.billing.AnimItem;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import live.brainbattle.R;

public final class GiftInputController {

    private final ChatActivity chatActivity;
    public final SmileyPanel inputHelper;
    private final WordSuggestHelper popupHelper;
    private ImageButton sendButton;
    /**
     * Whether the EditText held text at the last change SearchTextWatcher handled. The watcher
     * uses it to retint the send button only when the text switches between empty and non-empty.
     */
    private boolean hasText = false;

    private AnimItem giftAnim;
    private final FrameLayout giftContainer;

    public GiftInputController(ChatActivity activity, View rootView) {
        this.chatActivity = activity;

        ViewGroup rootViewGroup = (ViewGroup) rootView;
        this.giftContainer = rootView.findViewById(R.id.gift_anim_container);
        EditText editText = rootView.findViewById(R.id.et);
        editText.requestFocus();
        View viewById = rootView.findViewById(R.id.tmp5);
        // The panel is built with the R.id.tmp5 view as its container and true as its last
        // argument.
        this.inputHelper = new SmileyPanel(chatActivity, editText, (ViewGroup) viewById, true);
        this.popupHelper = new WordSuggestHelper(this.chatActivity, rootView, editText, new ChatFileResolver(this, chatActivity));

        // Two drawables for the suggestion popup, from popbkg and bkg_lv_selected.
        this.popupHelper.setDrawables(
                androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.popbkg),
                androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.bkg_lv_selected)
        );

        // Add TextWatcher
        editText.addTextChangedListener(new SearchTextWatcher(this));

        // Set OnTouchListener
        editText.setOnTouchListener(new InputTouchListener(this));


        // The field is not final, but it is set only here.
        this.sendButton = rootView.findViewById(R.id.bt_video_or_send);
    }

    public final void sendGift(final String giftName) {
        // Created lazily on first use
        if (this.giftAnim == null) {
            // After the first call the same AnimItem is reused, so load runs once per controller.
            this.giftAnim = new AnimItem(this.chatActivity, this.chatActivity.getPackageName());

            this.giftAnim.load();
        }

        // The colour string is ARGB: alpha 0x60 (96 of 255) over black, which gives a
        // semi-transparent black.
        ReceivedGiftsActivity.loadGiftAnimation(
                this.chatActivity,
                this.giftContainer,
                this.giftAnim,
                giftName,
                null,
                Color.parseColor("#60000000")
        );
    }

    /**
     * Static accessors give package classes access to private fields without widening their
     * visibility.
     */
    static ImageButton getSendButton(GiftInputController controller) {
        return controller.sendButton;
    }

    static ChatActivity getChatActivity(GiftInputController controller) {
        return controller.chatActivity;
    }

    static WordSuggestHelper getPopupHelper(GiftInputController controller) {
        return controller.popupHelper;
    }

    static boolean hasText(GiftInputController controller) {
        return controller.hasText;
    }

    static void setHasText(GiftInputController controller, boolean hasText) {
        controller.hasText = hasText;
    }
}
