/*
 * Lists history rows from a cursor and supports a selection mode for deleting them. The
 * PlayerControls methods are reused for this: seekTo switches between browse mode 0 and select
 * mode 1, pause selects every row, and resume deletes the selected rows and returns to mode 0.
 * Selected positions live in PlayerControls.pendingIds, a static collection also used by
 * MatchAdapter and HistoryViewHolder. The cursor arrives through swapCursor, and the edit bar is
 * driven through MainScreen.
 */
package app.recycler;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.buddy.BuddyStore;
import app.call.MainScreen;
import app.call.ui.PlayerControls;
import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.billing.AppUtil;

import live.brainbattle.MainActivity;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

public final class HistoryAdapter extends RecyclerView.Adapter implements PlayerControls {

    /**
     * Column indices used in onBindViewHolder and HistoryViewHolder follow this order (0 _id, 1
     * hino, 2 name, 3 created, 4 title, 7 img), so a cursor built with another column order would
     * be misread.
     */
    public static final String[] projection = {
            "_id", "hino", "name", "created", "title",
            "l", "r", "img", "dur", "type"};

    private final Activity activity;
    private final LayoutInflater inflater;
    protected Cursor cursor;
    int mode = 0;
    private final MainScreen hostCallback;

    /**
     * Avatar loads report here; event 0 posts a HistoryRefreshTask to the UI thread to redraw the
     * list.
     */
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdate(int t, Object v) {
            if (t == 0) {
                getActivity(HistoryAdapter.this).runOnUiThread(new HistoryRefreshTask(HistoryAdapter.this));
            }
        }
    };

    public HistoryAdapter(FragmentActivity activity, MainScreen c) {
        this.activity = activity;
        activity.getContentResolver();
        inflater = activity.getLayoutInflater();
        // Stable ids come from the _id column via getItemId.
        setHasStableIds(true);
        hostCallback = c;
    }

    @Override
    public void pause() {
        if (cursor == null) {
            return;
        }
        // Adds every position from 0 to count-1, so with 5 rows pendingIds gains 0 through 4.
        final int len = cursor.getCount();
        for (int i = 0; i < len; ++i) {
            pendingIds.add(i);
        }
        notifyDataSetChanged();

    }

    @Override
    public void resume() {
        if (pendingIds.size() == 0) {
            seekTo(0, 0);
            return;
        }
        final int len = pendingIds.size();
        final int len2 = cursor.getCount();
        ContentResolver resolver = activity.getContentResolver();
        // When every row is selected, the whole history is deleted in one call with a null id;
        // otherwise each selected row is deleted by its _id.
        if (len == len2) {
            BuddyStore.deleteHistory(resolver, null);
        } else {

            for (int i : pendingIds) {
                try {
                    cursor.moveToPosition(i);
                    String id = String.valueOf(cursor.getLong(0));
                    BuddyStore.deleteHistory(resolver, id);
                } catch (CursorIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
        seekTo(0, 0);
    }

    @Override
    public void release() {
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A cursor closed elsewhere is dropped here, so the list reports 0 rows instead of reading
        // a closed cursor.
        if (cursor != null && cursor.isClosed()) {
            cursor = null;
        }
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no cursor or the position is out of range.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return 0;
        }

        return cursor.getLong(0);
    }

    public void swapCursor(Cursor c) {
        // Passing in the same cursor does nothing; the old cursor is not closed here.
        if (c == cursor) {
            return;
        }
        cursor = c;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HistoryViewHolder vh = (HistoryViewHolder) holder;
        cursor.moveToPosition(position);
        cursor.getString(1);
        String name = cursor.getString(2);
        long created = cursor.getLong(3);
        String title = cursor.getString(4);
        cursor.getInt(5);
        cursor.getInt(6);
        String img = cursor.getString(7);
        cursor.getInt(8);
        cursor.getShort(9);

        Contact.loadAvatar(activity, vh.thumbnail, img, 0, updateListener);
        vh.nameText.setText(AppUtil.buildSpannableText(activity, name));
        // Mode 0 hides the date and the remove button. Mode 1 shows the date with the country flag
        // for title, and shows a remove button on selected rows.
        if (mode == 0) {
            vh.removeButton.setVisibility(View.GONE);
            vh.dateText.setVisibility(View.GONE);
        } else {
            vh.dateText.setVisibility(View.VISIBLE);
            vh.dateText.setText(AppUtil.formatSameDayTime(created, System.currentTimeMillis()));
            TrackingInstant.applyCountryFlag(activity, vh.dateText, title, true, false);
            if (pendingIds != null && pendingIds.contains(position)) {
                vh.removeButton.setVisibility(View.VISIBLE);
            } else {
                vh.removeButton.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.sub_item_match_history, parent, false);
        return new HistoryViewHolder(activity, this, v);
    }

    static Activity getActivity(HistoryAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public void seekTo(int mode, int position) {
        MainScreen controller = hostCallback;
        // Without hostCallback, the controller comes from MainActivity; if there is none, nothing
        // changes, not even mode.
        if (controller == null) {
            controller = activity instanceof MainActivity ? ((MainActivity) activity).getController() : null;
        }
        if (controller == null) {
            return;
        }
        this.mode = mode;
        final Activity activity = this.activity;
        final FloatingActionButton fab = activity.findViewById(R.id.fab);
        if (mode == 0) {
            controller.showEditBar(0, false);
            fab.show();
        } else {
            controller.showEditBar(0, true);
            pendingIds.clear();
            pendingIds.add(position);
            fab.hide();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getPosition() {
        return mode;
    }
}
