/*
 * Posted by MainScreen's constructor so the floating button is hidden once its view queue runs.
 */
package app.call;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

final class FabAnimateRunnable implements Runnable {
    final FloatingActionButton button;

    FabAnimateRunnable(FloatingActionButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        this.button.hide();
    }
}
