/*
 * Runnable that makes one of two calls, chosen by kind. Kind 0 loads the word index of a
 * WordSuggestHelper with a ResultCallback. Any other value adds a recent entry to a
 * SmileyViewModel.
 */
package app.renlarel;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class DispatchTask implements Runnable {
    public final int kind; // 0: load word index, else: add recent
    public final Object target; // WordSuggestHelper or SmileyViewModel
    public final Object arg; // ResultCallback or String keyText

    public DispatchTask(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        // target and arg are cast to the types for the chosen kind, so a mismatched pair throws
        // ClassCastException when run.
        switch (kind) {
            case 0:
                WordSuggestHelper.loadWordIndex((WordSuggestHelper) target, (WordSuggestHelper.ResultCallback) arg);
                return;
            default:
                SmileyPanel.SmileyViewModel.addRecent((SmileyPanel.SmileyViewModel) target, (String) arg);
                return;
        }
    }
}
