/*
 * Function whose result is chosen by kind. Kind 0 returns at once whatever
 * ExploreAnimFragment.filterUnselected makes of the given list. Any other kind returns a new
 * MutableLiveData at once and queues a DeferredAction on ChatService.executor to fill it for the
 * SmileyViewModel, so observers first see it with no value. The input must be an ArrayList in both
 * cases.
 */
package app.renlarel;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;


import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.util.ArrayList;

public final class SwitchFunction implements Function {
    // kind 0: ExploreAnimFragment target, else: SmileyViewModel target
    public final int kind;
    public final Object target;

    public SwitchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object apply(Object param) {

        switch (kind) {
            case 0:
                return ExploreAnimListActivity.ExploreAnimFragment.filterUnselected(
                        (ExploreAnimListActivity.ExploreAnimFragment) this.target, (ArrayList) param);
            default:
                {
                    SmileyPanel.SmileyViewModel thiz = (SmileyPanel.SmileyViewModel) this.target;
                    ArrayList activeAppIds = (ArrayList) param;
                    MutableLiveData liveData = new MutableLiveData<>();

                    // Filled in on the background executor
                    ChatService.executor.execute(new DeferredAction(thiz, activeAppIds, liveData, 0));
                    // Returned before the background work has run, so the caller must observe it
                    // and not read a value straight away.
                    return liveData;
                }
        }
    }
}
