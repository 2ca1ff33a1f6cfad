/*
 * Base class for share buttons. The constructor fixes the mode, which is 0 in the layout editor
 * and otherwise the subclass's getDefaultMode, and leaves the button disabled. configure installs
 * a ButtonClickListener. On click, that listener asks the subclass for a share dialog through
 * createShareDialog.
 */
package app.sharebutton;

import android.content.Context;
import android.util.AttributeSet;

import app.setup.BaseButton;

public abstract class AbstractShareButton extends BaseButton {

    private int mode;

    protected AbstractShareButton(
        Context context,
        AttributeSet attributeSet,
        int defStyleAttr,
        String analyticsIdentifier,
        String tag
    ) {
        super(context, attributeSet, defStyleAttr, analyticsIdentifier, tag);
        // getDefaultMode runs during this constructor, before a subclass's own field initializers
        // have run.
        this.mode = isInEditMode() ? 0 : getDefaultMode();
        // Every share button starts disabled, and something outside this class must enable it.
        setEnabled(false);
    }

    @Override
    protected void configure(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super.configure(context, attributeSet, defStyleAttr, defStyleRes);
        setInternalClickListener(new ButtonClickListener(this));
    }

    protected abstract com.facebook.share.widget.b_2 createShareDialog();

    public final int getMode() {
        return mode;
    }

    @Override
    public final void setEnabled(boolean flag) {
        super.setEnabled(flag);
    }
}
