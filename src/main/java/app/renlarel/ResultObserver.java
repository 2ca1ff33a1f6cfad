/*
 * Reacts to an AnimItem becoming available behind a load dialog, and always dismisses the fragment
 * first. If the host is neither missing nor AnimListActivity, it does one of two things: it opens
 * AnimListActivity with both data strings and waits for a result, or it hands the first string
 * back to its caller and finishes. The item itself is not read.
 */
package app.renlarel;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.billing.ActivityNavigator;
import app.billing.AnimItem;
import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class ResultObserver implements Observer {
    public final AnimListActivity.LoadAnimDialogFragment fragment;
    public final boolean returnToList;
    public final String dataOne;
    public final String dataTwo;

    public ResultObserver(AnimListActivity.LoadAnimDialogFragment fragment, boolean returnToList, String dataOne, String dataTwo) {
        this.fragment = fragment;
        this.returnToList = returnToList;
        this.dataOne = dataOne;
        this.dataTwo = dataTwo;
    }

    @Override
    public final void onChanged(Object o) {
        AnimListActivity.LoadAnimDialogFragment fragment = this.fragment;
        boolean returnToList = this.returnToList;
        String dataOne = this.dataOne;
        String dataTwo = this.dataTwo;
        AnimItem item = (AnimItem) o;
        fragment.dismiss();
        FragmentActivity activity = fragment.getActivity();
        // Inside AnimListActivity, dismissing is all that happens, and a null activity means the
        // fragment is no longer attached.
        if (activity != null && !(activity instanceof AnimListActivity)) {
            if (returnToList) {
                Intent intent = new Intent(activity, AnimListActivity.class);
                intent.putExtra("live.10.dt", dataOne);
                intent.putExtra("live.10.dt2", dataTwo);
                // Request code 153 marks this launch when the list activity returns its result.
                activity.startActivityForResult(intent, 153);
                ActivityNavigator.applyTransition(activity);
            } else {
                Intent intent = new Intent();
                intent.putExtra("live.10.dt", dataOne);
                // -1 is Activity.RESULT_OK, and only dataOne is sent back.
                activity.setResult(-1, intent);
                activity.finish();
            }
        }
    }
}
