/*
 * Shows the rows of a cursor whose column 0 holds a contact id, and turns each id into a Contact
 * from the IMWrapper cache, or into a placeholder that starts a fetch and a later refresh. The
 * field mode is 0 for normal rows and 1 for selection, where long clicks toggle positions in
 * pendingIds and the checked overlay marks them. Only seekTo changes mode, and it also switches
 * edit bar 2 and the floating action button through the MainScreen controller. The PlayerControls
 * calls act on the selection: pause selects all, resume deletes the selected rows' recent records,
 * release clears it. Rows appear only after swapCursor supplies a cursor.
 */
package app.recycler;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import app.buddy.BuddyStore;
import app.call.MainScreen;
import app.call.ui.PlayerControls;
import app.call.ui.UpdateListener;
import app.call.ui.VideoViewHolder;
import app.chat.Contact;
import app.listing.ClickHandler;
import app.renlarel.ChatListItemBinder;
import theme.ThemeHelper;

import live.brainbattle.MainActivity;
import live.brainbattle.R;

/**
 * The hot list rows of the PhonebookPad provider. A click goes to the ClickHandler; a long click
 * selects the row and drives edit bar 2.
 */
public final class HotListAdapter extends RecyclerView.Adapter implements View.OnLongClickListener, PlayerControls {
	private final MainActivity activity;
	private final LayoutInflater inflater;
	private final ContentResolver resolver;
	private final MainScreen hostCallback;
	private final ClickHandler clickHandler;
	protected Cursor cursor;
	/**
	 * 0 is normal display, 1 is selection mode; only seekTo assigns it.
	 */
	private int mode = 0;

	/**
	 * Given to bindItem for each row; runOnUiThread puts the refresh on the UI thread from
	 * whichever thread reports code 0.
	 */
	private final UpdateListener updateListener = new UpdateListener() {
		@Override
		public void onUpdate(int t, Object v) {
			if (t == 0) {
				activity.runOnUiThread(HotListAdapter.this::notifyDataSetChanged);
			}
		}
	};

	public HotListAdapter(MainActivity activity, MainScreen c, ClickHandler clickHandler) {
		this.activity = activity;
		resolver = activity.getContentResolver();
		inflater = activity.getLayoutInflater();
		// Stable ids come from column 0 of the cursor, as getItemId shows.
		setHasStableIds(true);
		hostCallback = c;
		this.clickHandler = clickHandler;
	}

	/**
	 * The row's contact; one not cached yet is shown as a placeholder and fetched.
	 */
	public Contact getItem(int position) {
		// Needs a non-null cursor; RecyclerView only asks for positions below getItemCount.
		cursor.moveToPosition(position);
		final String hino = String.valueOf(cursor.getLong(0));
		final Contact buddy = IMWrapper.getInstance().getBuddyCached(resolver, hino);
		if (buddy != null) {
			return buddy;
		}
		// The placeholder goes into ChatService.userCache under the id and is returned at once; a
		// fetch result with code 0 refreshes every row, so getItem runs again for it.
		final Contact placeholder = new Contact(1, hino, "");
		ChatService.userCache.put(hino, placeholder);
		IMWrapper.getInstance().fetchBuddiesLater(activity, hino, (t, tt) -> {
			if (t == 0) {
				activity.runOnUiThread(HotListAdapter.this::notifyDataSetChanged);
			}
		});
		return placeholder;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode, int position) {
		seekTo(mode, position);
	}

	public void swapCursor(Cursor c) {
		// Passing the current cursor again does nothing; the old cursor is not closed here, so
		// whoever opened it closes it.
		if (c == cursor) {
			return;
		}
		cursor = c;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A missing or closed cursor shows an empty list.
		if (cursor == null || cursor.isClosed()) {
			return 0;
		}
		return cursor.getCount();
	}

	@Override
	public long getItemId(int position) {
		// Id 0 stands for no cursor or a position the cursor cannot reach.
		if (cursor == null || !cursor.moveToPosition(position)) {
			return 0;
		}
		return cursor.getLong(0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View v = inflater.inflate(R.layout.sub_select_child, parent, false);
		// onLongClick reads this holder back from the view's tag, so the tag must hold the
		// VideoViewHolder.
		final VideoViewHolder sv = ChatListItemBinder.createHolder((ViewGroup) v, true);
		((ImageView) sv.overlay).setImageResource(R.drawable.img_checked);
		v.setBackgroundResource(R.drawable.bkg_lv_selected);
		ThemeHelper.applyViewColor(v);
		v.setOnClickListener(clickHandler);
		v.setOnLongClickListener(this);
		return sv;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		final VideoViewHolder vh = (VideoViewHolder) holder;
		final Contact buddy = getItem(position);
		ChatListItemBinder.bindItem(activity, buddy, vh, ChatListItemBinder.modeFirst, mode, updateListener);
		// The overlay is only set in selection mode, checked for the positions held in pendingIds.
		if (mode == 1) {
			vh.overlay.setVisibility(pendingIds.contains(position) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		final VideoViewHolder vh = (VideoViewHolder) v.getTag();
		final int pos = vh.getAdapterPosition();
		// The first long click enters selection with this row selected; later long clicks toggle
		// the row, e.g. a second long press on the same row unselects it.
		if (mode == 0) {
			seekTo(1, pos);
		} else {
			if (pendingIds.contains(pos)) {
				pendingIds.remove(pos);
			} else {
				pendingIds.add(pos);
			}
			notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * Selects every row.
	 */
	@Override
	public void pause() {
		// Adds each index from 0 to getItemCount() - 1.
		for (int i = 0; i < getItemCount(); ++i) {
			pendingIds.add(i);
		}
		notifyDataSetChanged();
	}

	/**
	 * Deletes the selected rows from the hot list, then leaves selection mode.
	 */
	@Override
	public void resume() {
		// Each selected position is turned into its id through the cursor; a position the cursor
		// cannot reach is skipped.
		for (int i : pendingIds) {
			if (cursor.moveToPosition(i)) {
				BuddyStore.deleteRecentRecords(activity, String.valueOf(cursor.getLong(0)));
			}
		}
		pendingIds.clear();
		// Leaves selection mode: edit bar 2 hides and the button shows again.
		seekTo(0, 0);
	}

	@Override
	public void seekTo(int mode, int position) {
		// The controller given to the constructor wins over the activity's; with neither, nothing
		// changes, not even mode.
		final MainScreen controller = hostCallback != null ? hostCallback : activity.getController();
		if (controller == null) {
			return;
		}
		this.mode = mode;
		final FloatingActionButton fab = activity.findViewById(R.id.fab);
		if (mode == 0) {
			controller.showEditBar(2, false);
			fab.show();
		} else {
			controller.showEditBar(2, true);
			// Entering selection replaces any earlier selection with the single row at position.
			pendingIds.clear();
			pendingIds.add(position);
			fab.hide();
		}
		notifyDataSetChanged();
	}

	@Override
	public void release() {
		pendingIds.clear();
		seekTo(0, 0);
	}

	@Override
	public int getPosition() {
		// Reports the current mode, 0 or 1.
		return mode;
	}
}
