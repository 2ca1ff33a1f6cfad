/*
 * On the positive button, shows the store's progress indicator, then runs BackgroundTask with code
 * 3 on a new thread so the work stays off the UI thread.
 */
package app.buddy;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.BackgroundTask;

public final class DataResetClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public DataResetClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BuddyStore.showProgress(activity);
        new Thread(new BackgroundTask(3, activity)).start();
    }
}
