/*
 * Marks the rating prompt as declined whenever its dialog is cancelled, for example by the back
 * button or a touch outside.
 */
package app.billing;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener{
    public final AppRater owner;

    public DialogCancelListener(final AppRater owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        AppRater.setDeclinedToRate(owner);
    }
}
