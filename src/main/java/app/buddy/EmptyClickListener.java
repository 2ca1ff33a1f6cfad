/*
 * Dialog click listener with an empty body; a click runs no code of its own.
 */
package app.buddy;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
