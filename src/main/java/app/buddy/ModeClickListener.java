/*
 * Dialog click listener that keeps a mode, but both switch branches, mode 0 and every other mode,
 * are empty, so a click has no effect.
 */
package app.buddy;

import android.content.DialogInterface;

public final class ModeClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public ModeClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> {
                // nothing to do
            }
            default -> {
                // nothing to do
            }
        }
    }

}
