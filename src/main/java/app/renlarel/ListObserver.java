/*
 * Passes each new value of the observed live data to AnimAdapter.setItems. The value is cast to
 * ArrayList, so the source must emit lists.
 */
package app.renlarel;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

import java.util.ArrayList;

public final class ListObserver implements androidx.lifecycle.Observer {
    public final ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter owner;

    public ListObserver(ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object newItemList) {
        this.owner.setItems(
                (ArrayList) newItemList
        );
    }
}
