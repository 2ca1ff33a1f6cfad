/*
 * Click handler that deletes the row for its view holder from the adapter's smiley list and then
 * notifies the adapter of that single removal.
 */
package live.aha.activity;

import android.view.View;

final class SmileyRemoveClickListener implements View.OnClickListener {
    final SmileySettingsActivity.SmileyAdapter smileyAdapter;
    final SmileySettingsActivity.SmileyViewHolder viewHolder;

    SmileyRemoveClickListener(SmileySettingsActivity.SmileyAdapter smileyadapter, SmileySettingsActivity.SmileyViewHolder viewholder)
    {
        smileyAdapter = smileyadapter;
        viewHolder = viewholder;
    }

    public void onClick(View v)
    {
        int i = viewHolder.getAdapterPosition();
        // getAdapterPosition returns -1 when the holder is no longer bound to a position; such
        // clicks are ignored.
        if (i != -1 && i >= 0)
        {
            SmileySettingsActivity.SmileyAdapter.smileysOf(smileyAdapter).remove(i);
            smileyAdapter.notifyItemRemoved(i);
        }
    }
}
