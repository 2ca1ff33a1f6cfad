/*
 * Forwards a click on a suggestion item view to SuggestAdapter.onItemSelected, with the adapter
 * and the holder that were bound to it. The clicked View itself is not used.
 */
package app.renlarel;

import android.view.View;

public final class ClickBindingListener implements View.OnClickListener {
    public final WordSuggestHelper.SuggestAdapter owner;
    public final WordSuggestHelper.ImageViewHolder listener;

    public ClickBindingListener(WordSuggestHelper.SuggestAdapter owner, WordSuggestHelper.ImageViewHolder item) {
        this.owner = owner;
        this.listener = item;
    }

    @Override
    public void onClick(View view) {
        WordSuggestHelper.SuggestAdapter.onItemSelected(this.owner, this.listener);
    }
}
