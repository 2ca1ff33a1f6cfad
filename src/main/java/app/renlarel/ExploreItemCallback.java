/*
 * Carries an ExploreAnimFragment and a boolean flag as an AnimSelectListener. The shown class only
 * stores the two values it was given.
 */
package app.renlarel;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

public final class ExploreItemCallback implements ExploreAnimListActivity.ExploreAnimFragment.AnimSelectListener {

    public final ExploreAnimListActivity.ExploreAnimFragment owner;
    public final boolean enabled;

    public ExploreItemCallback(ExploreAnimListActivity.ExploreAnimFragment owner, boolean b){
        this.owner = owner;
        this.enabled = b;
    }
}
