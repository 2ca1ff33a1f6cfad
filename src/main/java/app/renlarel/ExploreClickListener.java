/*
 * Click handler for one row of the explore animation list. It passes its adapter and view holder
 * to AnimAdapter.onItemClick, so the static handler knows which holder was tapped. The clicked
 * View is not used.
 */
package app.renlarel;

import android.view.View;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

public final class ExploreClickListener implements View.OnClickListener {
    public final ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter owner;
    public final ExploreAnimListActivity.ExploreAnimFragment.AnimViewHolder item;

    public ExploreClickListener(ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter owner,
            ExploreAnimListActivity.ExploreAnimFragment.AnimViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter.onItemClick(this.owner, this.item);
    }
}
