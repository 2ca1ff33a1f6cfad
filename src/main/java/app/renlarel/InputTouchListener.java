/*
 * Hides the emoji panel when the user touches the input field while the panel is showing.
 */
package app.renlarel;

import android.view.MotionEvent;
import android.view.View;

final class InputTouchListener implements View.OnTouchListener {
    final GiftInputController controller;

    InputTouchListener(GiftInputController giftInputController) {
        this.controller = giftInputController;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so this fires once per touch and not on each move.
        if (event.getAction() == 0 && controller.inputHelper.isPanelVisible()) {
            controller.inputHelper.togglePanel();
        }
        // Returning false leaves the touch to the EditText, so cursor placement and focus still
        // work.
        return false;
    }
}
