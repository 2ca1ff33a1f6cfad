/*
 * On the dialog click, shows the progress indicator and starts BackgroundTask with code 8 on a new
 * thread; the dialog arguments are not used.
 */
package app.buddy;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.BackgroundTask;

public final class LogoutClickListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public LogoutClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BuddyStore.showProgress(activity);
        new Thread(new BackgroundTask(8, activity)).start();
    }
}
