package app.renlarel;

import androidx.lifecycle.s_2;

import app.func.UnaryFunction;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.util.ArrayList;

public final class SwitchFunction implements UnaryFunction {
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
                // Kind 0 filters the list synchronously and returns the result directly.
                return ExploreAnimListActivity.ExploreAnimFragment.filterUnselected(
                        (ExploreAnimListActivity.ExploreAnimFragment) this.target, (ArrayList) param);
            default:
                {
                    SmileyPanel.SmileyViewModel thiz = (SmileyPanel.SmileyViewModel) this.target;
                    ArrayList activeAppIds = (ArrayList) param;
                    // This is returned before the background task runs, so observers see no value
                    // until that task completes. param must be an ArrayList.
                    s_2 liveData = new s_2<>();

                    // Filled in on the background executor
                    ChatService.executor.execute(new AppContext(thiz, activeAppIds, liveData, 0));
                    return liveData;
                }
        }
    }
}
