/*
 * When run, calls SideSheetBehavior.s with the behavior and state captured at construction, so the
 * call can be posted and carried out later.
 */
package app.sidesheet;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSettleRunnable implements Runnable {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetSettleRunnable(SideSheetBehavior sideSheetBehavior, int state) {
        this.behavior = sideSheetBehavior;
        this.state = state;
    }

    @Override 
    public final void run() {
        SideSheetBehavior.s(this.behavior, this.state);
    }
}
