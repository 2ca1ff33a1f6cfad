/*
 * Runs one of two UI actions chosen by type. A type of 0 casts target to a gift adapter
 * RefreshTask and refreshes its adapter; any other value casts target to ImageViewActivity2 and
 * hides its zoom controls, so target must match type.
 */
package com.velbetro.sayhi.profile;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ReceivedGiftsActivity.GiftAdapter.RefreshTask task = (ReceivedGiftsActivity.GiftAdapter.RefreshTask) target;
                try {
                    task.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            default:
                ImageViewActivity2.hideZoomControls((ImageViewActivity2) target);
        }

    }

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

}
