/*
 * Accepts any update and does nothing with its flag or object.
 */
package live.brainbattle;

import app.call.ui.UpdateListener;

public final class DefaultUpdateListener implements UpdateListener {
    @Override
    public final void onUpdate(int flag, Object originObject) {
        // No follow-up needed.
    }
}
