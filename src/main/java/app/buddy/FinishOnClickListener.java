/*
 * On a dialog click, finishes the held activity, first setting result 167 unless resultCode is 0,
 * 1, 2 or 4.
 */
package app.buddy;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final int resultCode;
    public final FragmentActivity activity;

    public FinishOnClickListener(int resultCode, FragmentActivity activity) {
        this.resultCode = resultCode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For example, resultCode 3 or 5 sets result 167, while resultCode 4 finishes with
        // whatever result was already set.
        if (resultCode == 0
                || resultCode == 1
                || resultCode == 2
                || resultCode == 4) {
            // no result to set
        } else {
            activity.setResult(167);
        }

        activity.finish();
    }
}
