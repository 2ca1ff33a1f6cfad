/*
 * A dialog click listener holding an index; onClick branches on the index but takes no action in
 * either branch.
 */
package app.buddy;

import android.content.DialogInterface;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {

	public final int index;

	public SettingsDialogListener(final int index) {
		this.index = index;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		switch (index) {
		case 0:
			break;
		default:
			break;
		}
	}

}
