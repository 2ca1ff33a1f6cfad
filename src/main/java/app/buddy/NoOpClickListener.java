/*
 * Dialog click listener whose click runs no code; it holds no state.
 */
package app.buddy;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }

}
