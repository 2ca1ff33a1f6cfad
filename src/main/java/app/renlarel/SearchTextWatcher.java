/*
 * Reacts to each edit of the chat input. It passes the current text to
 * WordSuggestHelper.onQueryChanged for suggestions. It tints the send button when the text becomes
 * non-empty and clears the tint when it becomes empty, using the controller's hasText flag so this
 * happens only on a switch. It also reruns smiley span formatting on the text.
 */
package app.renlarel;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.ImageButton;

import app.dialog.SmileyManager;

final class SearchTextWatcher implements TextWatcher {
    final GiftInputController controller;

    SearchTextWatcher(GiftInputController giftInputController) {
        this.controller = giftInputController;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        GiftInputController.getPopupHelper(controller).onQueryChanged(s);
        if (s.length() > 0) {
            if (!GiftInputController.hasText(controller)) {
                GiftInputController.setHasText(controller, true);
                ImageButton imageButton = GiftInputController.getSendButton(controller);
                // 0xFF77C2F3 is an opaque ARGB colour, and SRC_ATOP paints it over the button
                // icon's visible pixels.
                imageButton.getDrawable().setColorFilter(0xFF77C2F3, PorterDuff.Mode.SRC_ATOP);
            }

            // count above 1 means several characters arrived in one change, as with a paste. Spans
            // are then applied whatever the text length.
            if (count > 1) {
                SmileyManager mgr = SmileyManager.getInstance(GiftInputController.getChatActivity(controller));
                // The cast holds because an EditText's text is an Editable, which is Spannable.
                mgr.applySmileySpans((Spannable)s);
            } else if (s.length() < 10) {

                SmileyManager mgr = SmileyManager.getInstance(GiftInputController.getChatActivity(controller));
                mgr.applySmileySpans((Spannable) s);
            }

        } else if (GiftInputController.hasText(controller)) {
            GiftInputController.setHasText(controller, false);
            GiftInputController.getSendButton(controller).getDrawable().clearColorFilter();
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
