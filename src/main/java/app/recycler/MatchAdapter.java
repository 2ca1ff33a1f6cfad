/*
 * Lists chat partners from a cursor of ids, binding each row through ChatListItemBinder with
 * contact data from IMWrapper's cache, and supports a select mode like HistoryAdapter's. seekTo
 * switches between modes 0 and 1, and pause selects every row. resume deletes the selected
 * records, while release sets "myself" to 0 on the newest note of each selected contact; both
 * clear the selection, leave select mode and refresh the badge count on ChatService.executor.
 * Contact fetches and avatar loads post a MatchRefreshTask to the UI thread when they report 0.
 */
package app.recycler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import app.provider.AimPadNotes;
import app.buddy.BuddyStore;
import app.call.MainScreen;
import app.call.ui.ItemCallback;
import app.call.ui.PlayerControls;
import app.call.ui.UpdateListener;
import app.call.ui.VideoViewHolder;
import app.chat.Contact;
import app.billing.ChatLauncher;
import app.renlarel.ChatListItemBinder;
import theme.ThemeHelper;

import live.brainbattle.MainActivity;
import live.brainbattle.R;

public final class MatchAdapter extends RecyclerView.Adapter implements View.OnLongClickListener, PlayerControls {
	private final Activity activity;
	private final LayoutInflater inflater;
	protected Cursor cursor;
	private final ContentResolver resolver;
	private int mode = 0;
	private final MainScreen hostCallback;

	/**
	 * Receives the result of fetchBuddiesLater for contacts not yet cached.
	 */
	private ItemCallback statusListener = (t, tt) -> {
		if (t == 0) {
			getActivity(this).runOnUiThread(new MatchRefreshTask(this));
		}
	};

	private UpdateListener updateListener = new UpdateListener() {
		@Override
		public void onUpdate(int t, Object v) {
			if (t == 0) {
				getActivity(MatchAdapter.this).runOnUiThread(new MatchRefreshTask(MatchAdapter.this));
			}
		}
	};

	public MatchAdapter(MainActivity activity, MainScreen c) {
		this.activity = activity;
		resolver = activity.getContentResolver();
		inflater = activity.getLayoutInflater();
		setHasStableIds(true);
		hostCallback = c;
	}

	@Override
	public void pause() {
		// Every position from 0 to count-1 joins the selection.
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
		for (int i : pendingIds) {
			try {
				cursor.moveToPosition(i);
				String key = String.valueOf(cursor.getLong(0));

				// Each selected row's _id, as text, is the key for deleteRecordsById; a bad
				// position is only logged.
				BuddyStore.deleteRecordsById(activity, key);
			} catch (CursorIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}

		}
		pendingIds.clear();
		seekTo(0, 0);
		MainScreen controller = hostCallback;
		if (controller == null) {
			controller = activity instanceof MainActivity ? ((MainActivity) activity).getController() : null;
		}
		if (controller != null) {
			final MainScreen screen = controller;
			// The badge count is recomputed off the UI thread, on ChatService.executor.
			ChatService.executor.execute(() -> MainScreen.refreshBadgeCount(screen));
		}

	}

	@Override
	public void release() {
		if (pendingIds.size() == 0) {
			seekTo(0, 0);
			return;
		}
		for (int i : pendingIds) {
			cursor.moveToPosition(i);
			final String key = String.valueOf(cursor.getLong(0));
			ContentResolver resolver = activity.getContentResolver();
			// Notes are matched by the key's String hash stored in title: key "42" gives 52*31+50
			// = 1662, so the query is title=1662, newest first.
			final int hashCode = key.hashCode();
			Cursor cc = resolver.query(AimPadNotes.CONTENT_URI, ChatActivity.projection,
					"title" + '=' + hashCode, null, "_id DESC");
			if (cc != null && cc.getCount() != 0) {
				cc.moveToFirst();
				// When column 2 of the newest note is 0, the row is left alone; the cursor is
				// closed before continue because the close below is skipped.
				if (cc.getShort(2) == 0) {
					cc.close();
					continue;
				}
				final ContentValues cv = new ContentValues();
				cv.put("_id", cc.getLong(0));
				cv.put("myself", 0);
				// Only the newest matching note is changed.
				resolver.update(AimPadNotes.CONTENT_URI, cv, "_id=" + cc.getLong(0), null);
			}
			if (cc != null) {
				cc.close();
			}
		}
		pendingIds.clear();

		MainScreen controller = hostCallback;
		if (controller == null) {
			controller = activity instanceof MainActivity ? ((MainActivity) activity).getController() : null;
		}

		if (controller != null) {
			final MainScreen screen = controller;
			ChatService.executor.execute(() -> MainScreen.refreshBadgeCount(screen));
		}

		seekTo(0, 0);
		notifyDataSetChanged();
	}


	@Override
	public int getItemCount() {
		// A cursor closed elsewhere is dropped, so the count falls to 0.
		if (cursor != null && cursor.isClosed()) {
			cursor = null;
		}
		if (cursor == null) {
			return 0;
		}

		int cCount = cursor.getCount();
		if (cCount < 4) {
			return cCount;
		}

		return cCount + 0;
	}

	@Override
	public long getItemId(int position) {
		int cPos = position;
		// With an offset of 0, adapter position and cursor row are equal for every position.
		if (cPos >= 4) {
			cPos += 0;
		}
		if (cursor == null || !cursor.moveToPosition(cPos)) {
			return 0;
		}

		return cursor.getLong(0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final VideoViewHolder sv;
		// getItemViewType always returns 0, so each holder comes from the default branch.
		switch (viewType) {
			case 2:
				sv = null;
				break;
			default:
				final View v = inflater.inflate(R.layout.sub_select_child, parent, false);
				// Each new holder's overlay gets a checked image, which onBindViewHolder shows on
				// selected rows in mode 1.
				sv = ChatListItemBinder.createHolder((ViewGroup) v, true);

				((ImageView) sv.overlay).setImageResource(R.drawable.img_checked);

				if (v != null) {
					v.setBackgroundResource(R.drawable.bkg_lv_selected);
					ThemeHelper.applyViewColor(v);
					// Clicks go through ItemClickListener2 to onItemClick, and long presses come
					// to this adapter.
					v.setOnClickListener(new ItemClickListener2(this, sv));
					v.setOnLongClickListener(this);
				}

				break;
		}
		return sv;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

		final VideoViewHolder vh = (VideoViewHolder) holder;

		int cPos = position;
		if (cPos >= 4) {
			cPos += 0;
		}

		cursor.moveToPosition(cPos);
		final String hino = String.valueOf(cursor.getLong(0));
		final Contact buddy = IMWrapper.getInstance().getBuddyCached(resolver, hino);
		final Contact buddy2;
		// An uncached contact gets a placeholder Contact(1, hino, "") stored in
		// ChatService.userCache, plus a fetch whose statusListener redraws the list.
		if (buddy == null) {
			buddy2 = new Contact(1, hino, "");
			ChatService.userCache.put(hino, buddy2);
			IMWrapper.getInstance().fetchBuddiesLater(activity, hino, statusListener);
		} else {
			buddy2 = buddy;
		}

		ChatListItemBinder.bindItem(activity, buddy2, vh, 0, mode, updateListener);

		if (mode == 1) {
			if (pendingIds != null && pendingIds.contains(cPos)) {
				vh.overlay.setVisibility(View.VISIBLE);
			} else {
				vh.overlay.setVisibility(View.GONE);
			}
		}
	}

	public void onItemClick(VideoViewHolder holder) {
		final int pos = holder.getAdapterPosition();
		if (pos == -1) {
			return;
		}
		int realPos = pos;
		if (pos >= 4) {
			realPos += 0;
		}
		cursor.moveToPosition(realPos);
		final String hino = String.valueOf(cursor.getLong(0));
		final Contact buddy = IMWrapper.getInstance().getBuddyCached(resolver, hino);
		// A contact not yet cached ignores the tap in both modes, including selection toggles.
		if (buddy == null) {
			return;
		}

		if (mode != 0) {
			if (pendingIds.contains(pos)) {
				pendingIds.remove(pos);
			} else {
				pendingIds.add(pos);
			}
			notifyDataSetChanged();
		} else {
			ChatLauncher.openConversation(activity, buddy);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		Vibrator vb = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(new long[]{100, 80}, -1);

		// Relies on the item view's tag holding its VideoViewHolder.
		final VideoViewHolder vh = (VideoViewHolder) v.getTag();
		final int cPos = vh.getAdapterPosition();
		if (cPos == RecyclerView.NO_POSITION) {
			return true;
		}
		if (mode == 0) {
			// A long press in mode 0 enters select mode with only this row selected.
			seekTo(1, cPos);
		} else {
			if (pendingIds.contains(cPos)) {
				pendingIds.remove(cPos);
			} else {
				pendingIds.add(cPos);
			}
		}
		notifyDataSetChanged();
		return true;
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
	public void seekTo(int mode, int position) {
		MainScreen controller = hostCallback;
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
			// Same flow as HistoryAdapter.seekTo, but this passes 1 to showEditBar where that one
			// passes 0.
			controller.showEditBar(1, false);
			fab.show();
		} else {
			controller.showEditBar(1, true);
			pendingIds.clear();
			pendingIds.add(position);
			fab.hide();
		}
		notifyDataSetChanged();
	}

	static Activity getActivity(MatchAdapter adapter) {
		return adapter.activity;
	}

	@Override
	public int getPosition() {
		return mode;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
}
