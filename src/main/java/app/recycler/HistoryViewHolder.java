/*
 * Holds one history row's views and turns taps into actions on its HistoryAdapter. In mode 0 a tap
 * opens a chat and a long press enters select mode; in mode 1 both toggle the row in
 * PlayerControls.pendingIds and redraw the list.
 */
package app.recycler;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.call.ui.PlayerControls;
import live.brainbattle.R;

final class HistoryViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    public ImageView thumbnail;
    public TextView dateText;
    public TextView nameText;
    private Activity activity;
    public View removeButton;
    private HistoryAdapter adapter;

    public HistoryViewHolder(@NonNull Activity c, HistoryAdapter a, View view) {
        super(view);
        adapter = a;
        activity = c;
        thumbnail = view.findViewById(R.id.iv);
        dateText = view.findViewById(R.id.tv_date);
        final ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();
        // The thumbnail is square: if dpToPx gives 150 on a 1080-pixel-wide screen, each side is
        // (1080 - 150) / 5 = 186 pixels.
        lp.height = lp.width = (AppUtil.getScreenWidth(c) - AppUtil.dpToPx(c, 50)) / 5;
        thumbnail.setLayoutParams(lp);
        nameText = view.findViewById(R.id.tv_name);
        removeButton = view.findViewById(R.id.bt_remove);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int pos = getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, which is seen while the row is being removed or the list
        // is being laid out again.
        if (pos == -1) {
            return;
        }
        if (adapter.mode == 0) {
            Cursor c = adapter.cursor;
            c.moveToPosition(pos);
            // Column 1 is hino in HistoryAdapter.projection, and it is the id passed to openChat.
            String hino = c.getString(1);
            ChatLauncher.openChat(activity, 1, hino);
        } else {
            if (PlayerControls.pendingIds.contains(pos)) {
                PlayerControls.pendingIds.remove(pos);
            } else {
                PlayerControls.pendingIds.add(pos);
            }
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public boolean onLongClick(View v) {
        Vibrator vb = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 100 ms, then vibrates for 80 ms, without repeating; this runs even when the
        // position turns out to be invalid.
        vb.vibrate(new long[]{100, 80}, -1);
        HistoryAdapter a = adapter;
        final int pos = getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return true;
        }
        if (a.mode == 0) {
            // Switches the adapter to select mode with this row as the only selection.
            a.seekTo(1, pos);
        } else {
            if (PlayerControls.pendingIds.contains(pos)) {
                PlayerControls.pendingIds.remove(pos);
            } else {
                PlayerControls.pendingIds.add(pos);
            }
        }
        a.notifyDataSetChanged();
        return true;
    }


}
