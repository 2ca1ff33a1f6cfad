/*
 * Wraps a call to AnimListViewModel.loadAnimation in a Runnable so that it can run later or on
 * another thread. The constructor takes an Application but stores it as a plain Context. The query
 * and both MutableLiveData objects are passed through unchanged, in the order they were given.
 */
package app.renlarel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class AnimListStartTask implements Runnable {
    public final AnimListActivity.AnimListViewModel owner;
    public final Context context;
    public final String query;
    public final MutableLiveData liveOne;
    public final MutableLiveData liveTwo;

    public AnimListStartTask(AnimListActivity.AnimListViewModel owner, Application context, String query, MutableLiveData liveOne, MutableLiveData liveTwo) {
        this.owner = owner;
        this.context = context;
        this.query = query;
        this.liveOne = liveOne;
        this.liveTwo = liveTwo;
    }

    @Override
    public final void run() {
        // The arguments must stay in this order, because loadAnimation is static and takes the
        // view model first.
        AnimListActivity.AnimListViewModel.loadAnimation(this.owner, this.context, this.query, this.liveOne, this.liveTwo);
    }
}
