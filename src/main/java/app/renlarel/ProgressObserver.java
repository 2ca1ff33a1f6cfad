/*
 * Observer that switches on kind. Kind 0 shows an int[] progress value as a percentage in a
 * TextView. Any other kind passes a Pair to SmileyPanel.onSmileyPicked.
 */
package app.renlarel;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class ProgressObserver implements Observer {
    public final int kind;
    public final Object target;

    public ProgressObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0: {
                TextView percentView = (TextView) this.target;
                // progress[0] is the done count, progress[1] the total
                int[] progress = (int[]) o;
                // A zero total is skipped to avoid dividing by zero, and the previous text stays.
                if (progress[1] > 0) {
                    // Integer division truncates, so 7 done of 9 gives 700 / 9 = 77%.
                    percentView.setText(progress[0] * 100 / progress[1] + "%");
                }
                return;
            }
            default:
                SmileyPanel.onSmileyPicked((SmileyPanel) this.target, (androidx.core.util.Pair) o);
                return;
        }
    }
}
