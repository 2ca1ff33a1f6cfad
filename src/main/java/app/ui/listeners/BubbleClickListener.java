package app.ui.listeners;

import android.view.View;

import com.facebook.login.widget.ToolTipPopup;
import com.velbetro.sayhi.BubbleChatActivity;

public final class BubbleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public BubbleClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 expects a ToolTipPopup target, and every other kind expects a BubbleChatFragment. A
        // mismatched target throws ClassCastException on click.
        switch (kind) {
            case 0:
                ToolTipPopup host = (ToolTipPopup) target;
                host.dismiss();
                return;
            default:
                BubbleChatActivity.BubbleChatFragment host2 = (BubbleChatActivity.BubbleChatFragment) target;
                BubbleChatActivity.BubbleChatFragment.closeInputHelper(host2);
                return;
        }
    }
}
