/*
 * Runs one static action chosen by taskType and casts target to its class: 0 resets an effect
 * adapter's grid, 1 calls MainScreen.showUnreadNotice, and anything else calls
 * VideoChatViewHelper.onOpponentLeft; a mismatched target throws ClassCastException.
 */
package app.call;

import live.aha.activity.VideoChatViewHelper;

public final class DispatchTask implements Runnable {
    public final int taskType;
    public final Object target;

    public DispatchTask(int filter, Object _this) {
        taskType = filter;
        target = _this;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                FilterPanel.EffectAdapter.resetLayout((FilterPanel.EffectAdapter) target);
                break;

            case 1:
                MainScreen.showUnreadNotice((MainScreen) target);
                break;

            default:
                VideoChatViewHelper.onOpponentLeft((VideoChatViewHelper) target);
                break;
        }
    }
}
