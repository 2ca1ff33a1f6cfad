/*
 * Touch handler that starts a drag of its row through the adapter's touch helper as soon as a
 * finger goes down on the view.
 */
package live.aha.activity;

import android.view.MotionEvent;
import android.view.View;

final class SmileyTouchListener implements View.OnTouchListener {
    final SmileySettingsActivity.SmileyAdapter adapter;
    final SmileySettingsActivity.SmileyViewHolder viewHolder;

    SmileyTouchListener(SmileySettingsActivity.SmileyAdapter smileyadapter, SmileySettingsActivity.SmileyViewHolder viewholder)
    {
        this.adapter = smileyadapter;
        this.viewHolder = viewholder;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Action 0 is ACTION_DOWN; returning true consumes it, while every other action returns
        // false and is left to other handlers.
        if (motionevent.getAction() == 0)
        {
            SmileySettingsActivity.SmileyAdapter.touchHelperOf(adapter).startDrag(viewHolder);
            return true;
        } else
        {
            return false;
        }
    }
}
