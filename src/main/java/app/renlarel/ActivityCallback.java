/*
 * Item click listener for the AnimListActivity adapter that holds the activity and a tag string,
 * both set once at construction.
 */
package app.renlarel;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class ActivityCallback implements AnimListActivity.AnimAdapter.ItemClickListener {
    public final AnimListActivity activity;
    public final String tag;

    public ActivityCallback(AnimListActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }
}
