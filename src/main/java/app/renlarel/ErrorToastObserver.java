/*
 * Watches a string LiveData and shows the short "try later" error toast on the activity whenever
 * the new value equals the stored key.
 */
package app.renlarel;

import androidx.lifecycle.Observer;

import app.billing.AppUtil;
import com.velbetro.sayhi.viewhelper.AnimListActivity;

import live.brainbattle.R;

public final class ErrorToastObserver implements Observer {
    public final AnimListActivity activity;
    public final String key;

    public ErrorToastObserver(AnimListActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onChanged(Object o) {
        AnimListActivity activity = this.activity;
        String key = this.key;
        String value = (String) o;
        // key is the receiver, so a null value just fails the match, but key itself must not be
        // null.
        if (key.equals(value)) {
            AppUtil.showShortToast(activity, R.string.error_try_later);
        }
    }
}
