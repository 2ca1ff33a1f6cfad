/*
 * Forwards an editor action from the search field to SmileyPanel.onSearchAction, passing only the
 * action id, and its result decides whether the event counts as handled.
 */
package app.renlarel;

import android.view.KeyEvent;
import android.widget.TextView;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SmileyPanel helper;

    public SearchEditorActionListener(SmileyPanel helper) {
        this.helper = helper;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return SmileyPanel.onSearchAction(helper, actionId);
    }
}
