/*
 * When performed, this accessibility command passes its stored behavior and state to
 * SideSheetBehavior.t. The command arguments and the target view are ignored.
 */
package app.sidesheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetAccessibilityAction implements AccessibilityViewCommand {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetAccessibilityAction(SideSheetBehavior sideSheetBehavior, int state) {
        this.behavior = sideSheetBehavior;
        this.state = state;
    }

    @Override 
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        SideSheetBehavior.t(sideSheetBehavior, this.state);
        // Reports the action as performed every time, whatever t does.
        return true;
    }
}
