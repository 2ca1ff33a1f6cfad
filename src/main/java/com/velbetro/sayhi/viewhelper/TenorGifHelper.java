/*
 * Backs a GIF picker with the Tenor v1 HTTP API and a local SQLite table of favourite and history
 * GIFs. searchGifs builds a request URL, requestJson and readJson fetch and parse it, and GifPage
 * and GifItem turn the JSON into items. The search page pages through results by posting {query,
 * next} pairs into a MediatorLiveData. GifViewModel is shared by every page of one activity; it
 * loads both stored lists on ChatService.executor and publishes a new list copy after each add or
 * remove. GifCacheViewModel downloads one GIF through Glide and pairs the file with its stored
 * row, if there is one.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velbetro.sayhi.ChatService;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilderNew;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import live.brainbattle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.buddy.AppPrefs;

import app.renlarel.ActivityClickListener;
import app.renlarel.DismissDialogListener;
import app.renlarel.DismissDialogListener2;
import app.renlarel.DispatchRunnable2;
import app.renlarel.GifLongClickListener;
import app.renlarel.NegativeClickListener;
import app.renlarel.SwitchObserver;
import app.renlarel.TaskResultObserver;
import app.renlarel.TenorClickListener;
import app.renlarel.TenorGifDialogListener;

import app.billing.AppUtil;

import app.provider.NotesDatabaseHelper;

public final class TenorGifHelper {

	private static final String TENOR_KEY = "YOUR_TENOR_API_KEY";

	/**
	 * One page of results plus the cursor for the next page; results stays null whenever status is
	 * not 0.
	 */
	public static final class GifPage {
		public ArrayList<GifItem> results = null;
		public String next=null;
		public final String query;
		// 0: good
		// -1: not request
		// -2: api error
		public final int status;

		/**
		 * Placeholder page with status -1; results and next stay null.
		 */
		public GifPage(String query) {
			status = -1;
			this.query = query;
		}

		/**
		 * "next" is read before "results", so a missing "next" makes the whole page status -2 with
		 * no results. An entry that fails to parse is logged and skipped, so 16 entries with one
		 * lacking "media" give 15 items and status 0.
		 */
		public GifPage(String query, JSONObject result) {
			this.query = query;
			int code = 0;
			try {
				next = result.getString("next");
				JSONArray array = result.getJSONArray("results");
				results = new ArrayList<>(array.length());
				for (int i = 0; i < array.length(); i++) {
					try {
						results.add(new GifItem(array.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = -2;
			}
			status = code;
		}
	}

	/**
	 * Equality and hash use only previewUrl, so ArrayList.remove and contains in updateList treat
	 * two items with the same preview as one, even if their ids differ. rowId -1 means no stored
	 * row; cachedHeight -1 means GifAdapter has not sized it yet.
	 */
	public static final class GifItem {
		public final String id, url, previewUrl;
		public long rowId = -1;
		public final int width, height;
		public int cachedHeight = -1;

		// from a bare url
		public GifItem(String url, int width, int height) {
			this.id = "";
			this.previewUrl = url;
			this.width = width;
			this.height = height;
			this.url = "";
		}

		// copy
		public GifItem(GifItem source) {
			id = source.id;
			previewUrl = source.previewUrl;
			url = source.url;
			width = source.width;
			height = source.height;
		}

		// from database
		public GifItem(Cursor cursor) {
			id = cursor.getString(cursor.getColumnIndex("tid"));
			previewUrl = cursor.getString(cursor.getColumnIndex("tu"));
			url = cursor.getString(cursor.getColumnIndex("u"));
			width = cursor.getInt(cursor.getColumnIndex("w"));
			height = cursor.getInt(cursor.getColumnIndex("h"));
			rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		}

		/**
		 * Only the first media entry is used: its tinygif url is the preview, and its gif url and
		 * dims give the full url, then width and height. A missing key throws, and GifPage catches
		 * that per item.
		 */
		public GifItem(JSONObject item) throws JSONException {
			JSONArray media = item.getJSONArray("media");
			id = item.getString("id");
			previewUrl = media.getJSONObject(0).getJSONObject("tinygif").getString("url");
			JSONObject gif = media.getJSONObject(0).getJSONObject("gif");
			url = gif.getString("url");
			JSONArray dims = gif.getJSONArray("dims");
			width = dims.getInt(0);
			height = dims.getInt(1);
		}

		@Override
		public final boolean equals(@Nullable Object obj) {
			if (this == obj) return true;
			if (obj == null || GifItem.class != obj.getClass()) return false;
			GifItem gifItem = (GifItem) obj;
			return TextUtils.equals(previewUrl, gifItem.previewUrl);
		}

		@Override
		public final int hashCode() {
			return previewUrl != null ? previewUrl.hashCode() : 0;
		}
	}


	/**
	 * Wraps one table; the constructor runs CREATE TABLE IF NOT EXISTS, so building it again on an
	 * existing table changes nothing.
	 */
	public static final class GifDatabase {
		private final SQLiteDatabase db;
		private final String tableName;

		public GifDatabase(SQLiteDatabase db, String tableName) {
			this.db = db;
			this.tableName = tableName;
			final StringBuilder sql = new StringBuilder();
			// type holds TYPE_HISTORY or TYPE_FAVOURITE, o is the sort key for every query, and
			// insert leaves plus null.
			sql.append("create table if not exists ").append(tableName).append("(")
					.append(BaseColumns._ID).append(" integer primary key,")
					.append("tid").append(" text,")
					.append("type").append(" tinyint,")
					.append("tu").append(" text,")   // preview url
					.append("u").append(" text,")	   // gif url
					.append("w").append(" integer,") // gif width
					.append("h").append(" integer,") // gif height
					.append("o").append(" integer,") // operation time
					.append("plus").append(" text)");
			db.execSQL(sql.toString());
		}

		// always insert, type 1: favourite
		public long insert(GifItem item, int type) {
			// No uniqueness constraint exists, so callers delete matching rows first, as
			// updateList does. Returns the new row id, or -1 if SQLiteDatabase.insert fails.
			final ContentValues values = new ContentValues();
			values.put("tid", item.id);
			values.put("type", type);
			values.put("tu", item.previewUrl);
			values.put("u", item.url);
			values.put("w", item.width);
			values.put("h", item.height);
			values.put("o", System.currentTimeMillis());
			return db.insert(tableName, null, values);
		}

		// query by preview url, at most one item per type
		public SparseArray<GifItem> queryByUrl(String url) {
			// Rows come newest first, and put overwrites an existing key, so with several rows of
			// one type the row read last, the one with the smallest o, is kept.
			final Cursor c = db.query(tableName, null, "tu=?", new String[]{url}, null, null, "o DESC");
			// Only keys TYPE_HISTORY and TYPE_FAVOURITE are stored; rows with any other type are
			// ignored.
			SparseArray<GifItem> list = new SparseArray<>(3);
			if (c != null) {
				if (c.getCount() != 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						int type = c.getInt(c.getColumnIndex("type"));
						if (type == TYPE_HISTORY) list.put(TYPE_HISTORY, new GifItem(c));
						else if (type == TYPE_FAVOURITE) list.put(TYPE_FAVOURITE, new GifItem(c));
						c.moveToNext();
					}
				}
				c.close();
			}
			return list;
		}

		// query gifs by type
		public ArrayList<GifItem> queryByType(int type) {
			// Returns every row of the type, newest first; the list is empty, not null, when
			// nothing matches or the cursor is null.
			final Cursor c = db.query(tableName, null, "type=?", new String[]{String.valueOf(type)}, null, null, "o DESC");
			final ArrayList<GifItem> list = new ArrayList<>();
			if (c != null) {
				if (c.getCount() != 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						list.add(new GifItem(c));
						c.moveToNext();
					}
				}
				c.close();
			}
			return list;
		}

		// delete by preview url
		public void deleteByUrl(int type, String url) {
			// Removes every row of that type with this preview url, duplicates included.
			db.delete(tableName, "tu=? and type=?", new String[]{url, String.valueOf(type)});
		}

		public void deleteById(long id) {
			db.delete(tableName, "_id=?", new String[]{String.valueOf(id)});
		}
	}






	/**
	 * Holds one LiveData per type, both created in the constructor, so getList returns null for
	 * any other type. All database work runs on ChatService.executor.
	 */
	public static final class GifViewModel extends AndroidViewModel {
		private final SparseArray<MutableLiveData<ArrayList<GifItem>>> listsByType = new SparseArray<>();
		/**
		 * Mirrors the last list posted for each type, because postValue delivers later and
		 * getValue can lag behind. It is guarded by its own monitor.
		 */
		private final SparseArray<ArrayList<GifItem>> latestByType = new SparseArray<>();
		private final MutableLiveData<String> queryString = new MutableLiveData<>();

		/**
		 * Stays null until initDatabase runs; updateList and both load methods do nothing while it
		 * is null.
		 */
		private GifDatabase db = null;

		public MutableLiveData<ArrayList<GifItem>> getList(int type) {
			return listsByType.get(type);
		}

		public MutableLiveData<String> getQueryString() {
			return queryString;
		}

		public GifViewModel(@NonNull Application application) {
			super(application);
			listsByType.put(TYPE_FAVOURITE, new MutableLiveData<>());
			listsByType.put(TYPE_HISTORY, new MutableLiveData<>());

			// Opening the database and creating the table touch the disk, so this runs off the
			// calling thread.
			ChatService.executor.execute(() -> initDatabase(this, application));
		}

		@Override
		protected final void onCleared() {
		}

		/**
		 * Prefers the list last published from the executor and falls back to the caller's
		 * snapshot, for example before any load has been published.
		 */
		private ArrayList<GifItem> latestList(int type, ArrayList<GifItem> fallback) {
			final ArrayList<GifItem> latest = latestByType.get(type);
			return latest != null ? latest : fallback;
		}

		/**
		 * Storing and posting under one lock means a concurrent updateList reading latestList sees
		 * the same list the LiveData is about to deliver.
		 */
		private void publishList(int type, ArrayList<GifItem> list) {
			synchronized (latestByType) {
				latestByType.put(type, list);
				listsByType.get(type).postValue(list);
			}
		}

		// adds the item to the front of the list, or removes it
		private void updateList(GifItem item, boolean selected, int type) {
			final MutableLiveData<ArrayList<GifItem>> listHolder = listsByType.get(type);
			// Null until the first load has been delivered, so add or remove calls made before
			// then are dropped.
			final ArrayList<GifItem> srcList = listHolder.getValue();
			if (srcList == null) return;
			if (db == null) return;

			if (selected) {
				// add, select item at front of list
				if (srcList.size() > 0) {
					// Re-selecting the item already at the front costs nothing. This check
					// compares ids, while the later remove compares preview urls.
					if (TextUtils.equals(srcList.get(0).id, item.id)) return;
				}
				// The rest runs on the executor against the latest list published for this type.
				// It publishes a new list with postValue, so observers never see the old list
				// changed in place.
				ChatService.executor.execute(() -> {
					GifItem gif = item;
					// Deleting before inserting moves the row to the newest o and keeps a single
					// row per preview url within this type.
					db.deleteByUrl(type, gif.previewUrl);
					long rid = db.insert(gif, type);
					// An item that already has a row id may still sit in another list, so a copy
					// takes the new id; an item without one is updated in place.
					if (gif.rowId >= 0) {
						gif = new GifItem(gif);
					}
					gif.rowId = rid;

					synchronized (latestByType) {
					ArrayList<GifItem> itemList = new ArrayList<>(latestList(type, srcList));
					// remove matches on previewUrl, so an existing entry for the same GIF moves to
					// the front instead of appearing twice.
					itemList.remove(gif);
					itemList.add(0, gif);
					// history keeps at most 40 items, the oldest are deleted
					if (itemList.size() > 40 && type == TYPE_HISTORY) {
						while (itemList.size() > 40) {
							GifItem last = itemList.remove(itemList.size() - 1);
							// Trimming runs oldest first: 41 items remove only the last one. Its
							// row is deleted by id when known, otherwise by url.
							if (last.rowId >= 0) {
								db.deleteById(last.rowId);
							} else {
								db.deleteByUrl(type, last.previewUrl);
							}
						}
					}
					publishList(type, itemList);
					}
				});
			} else {
				// remove
				if (!srcList.contains(item)) return;
				ChatService.executor.execute(() -> {
					// The exact row goes when its id is known; otherwise every row of this type
					// with that preview url.
					if (item.rowId >= 0) {
						db.deleteById(item.rowId);
					} else {
						db.deleteByUrl(type, item.previewUrl);
					}
					synchronized (latestByType) {
					ArrayList<GifItem> itemList = new ArrayList<>(latestList(type, srcList));
					itemList.remove(item);
					publishList(type, itemList);
					}
				});
			}
		}

		/**
		 * Passing false removes the item from favourites instead of adding it.
		 */
		public void setFavourite(GifItem item, boolean isFavourite) {
			updateList(item, isFavourite, TYPE_FAVOURITE);
		}

		public void setHistory(GifItem item, boolean isHistory) {
			updateList(item, isHistory, TYPE_HISTORY);
		}

		@WorkerThread
		public static void loadFavouritesList(GifViewModel model) {
			if (model.db != null) {
				ArrayList<GifItem> list = model.db.queryByType(TYPE_FAVOURITE);
				model.publishList(TYPE_FAVOURITE, list);
			}
		}

		@WorkerThread
		public static void loadHistoryList(GifViewModel model) {
			if (model.db != null) {
				final GifDatabase db = model.db;
				ArrayList<GifItem> list = db.queryByType(TYPE_HISTORY);
				model.publishList(TYPE_HISTORY, list);
			}
		}

		/**
		 * Refreshes only favourites; GifHistoryFragment calls it after GifCacheViewModel has
		 * written to the table directly.
		 */
		public void reload() {
			ChatService.executor.execute(() -> loadFavouritesList(GifViewModel.this));
		}

		@WorkerThread
		public static void initDatabase(GifViewModel model, Application app) {
			final NotesDatabaseHelper helper = NotesDatabaseHelper.getInstance(app);
			model.db = new GifDatabase(helper.getReadableDatabase(), "gif" + AppPrefs.getHiNo(model.getApplication()));
			ChatService.executor.execute(() -> loadFavouritesList(model));
			ChatService.executor.execute(() -> loadHistoryList(model));
		}

		/**
		 * postValue hands the query to the main thread later; rapid calls may collapse into the
		 * last value.
		 */
		public void setQuery(String query) {
			queryString.postValue(query);
		}

		/**
		 * Scoped to the activity, so every pager page gets the same instance and shares its lists.
		 */
		public static GifViewModel get2(FragmentActivity activity) {
			return new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(GifViewModel.class);
		}
	}

	public static final class SearchQueryViewModel extends ViewModel {
		public final MutableLiveData<String> query = new MutableLiveData<>();
	}

	/**
	 * Downloads one GIF into Glide's cache and exposes Pair(file, item), or Pair(null, null) if
	 * loading fails. The factory exists because the constructor needs the url.
	 */
	public static final class GifCacheViewModel extends AndroidViewModel {
		private MutableLiveData<Pair<File, GifItem>> result = new MutableLiveData<>();
		private GifDatabase db = null;

		public static final class GifCacheViewModelFactory implements ViewModelProvider.Factory {

			private final Application application;
			private final String url;

			public GifCacheViewModelFactory(@NonNull Application app, String url) {
				application = app;
				this.url = url;
			}

			@NonNull
			@Override
			public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
				//noinspection unchecked
				return (T) new GifCacheViewModel(application, url);
			}

			@SuppressWarnings("NullableProblems")
			@NonNull
			@Override
			public <T extends ViewModel> T create(@NonNull Class<T> modelClass, @NonNull CreationExtras extras) {
				return create(modelClass);
			}
		}

		public GifCacheViewModel(Application application, String url) {
			super(application);
			ChatService.executor.execute(() -> loadCachedGif(this, application, url));
		}

		/**
		 * Blocks on Glide futures, so it runs on the executor. The file is fetched first; only
		 * when no stored row matches is the GIF decoded a second time to read its size.
		 */
		public static void loadCachedGif(GifCacheViewModel model, Application application, String url) {
			final NotesDatabaseHelper helper = NotesDatabaseHelper.getInstance(application);
			model.db = new GifDatabase(helper.getReadableDatabase(), "gif" + AppPrefs.getHiNo(model.getApplication()));
			try {
				// cache it
				File file = Glide.with(application).asFile().load(url).submit().get();
				SparseArray<GifItem> nodes = model.db.queryByUrl(url);
				GifItem item;
				if (nodes.size() == 0) {
					GifDrawable drawable = Glide.with(application).asGif().load(url).submit().get();
					item = new GifItem(url, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				} else {
					// A favourite row wins; a history-only match gets rowId -1, so rowId refers
					// only to a favourite row, which saveToFavourites relies on.
					item = nodes.get(TYPE_FAVOURITE);
					if (item == null) {
						item = nodes.get(TYPE_HISTORY);
						item.rowId = -1;
					}
				}
				model.result.postValue(new Pair<>(file, item));
				return;
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reached only after an exception; observers receive a null file and a null item.
			model.result.postValue(Pair.create(null, null));
		}

		/**
		 * Set on the executor and cleared by the favourites page in GifHistoryFragment.onResume,
		 * which then reloads, because saveToFavourites writes around GifViewModel's lists.
		 */
		public static boolean favouritesChanged = false;
		/**
		 * true inserts a favourite row and stores its id in the item; false deletes by the item's
		 * rowId and resets it to -1. It then reposts the same file with the updated item so
		 * observers redraw the favourite state.
		 */
		public void saveToFavourites(GifItem item, boolean saveToDb) {
			if (db == null) return;
			ChatService.executor.execute(() -> {
				if (saveToDb) {
					item.rowId = db.insert(item, TYPE_FAVOURITE);
				} else {
					db.deleteById(item.rowId);
					item.rowId = -1;
				}
				favouritesChanged = true;
				// keep the loaded file
				Pair<File, GifItem> pair = result.getValue();
				result.postValue(new Pair<>(pair.first, item));
			});
		}

		public MutableLiveData<Pair<File, GifItem>> getFile() {
			return result;
		}
	}

	public static final class GifViewHolder extends RecyclerView.ViewHolder {
		public final ImageView image;

		public GifViewHolder(ImageView image) {
			super(image);
			this.image = image;
		}

	}

	/**
	 * width is the column width in pixels used to scale each cell's height. Ids are positions, so
	 * ids stay stable only while the list is replaced as a whole through setItems.
	 */
	public static final class GifAdapter extends RecyclerView.Adapter {
		private ArrayList<GifItem> items = new ArrayList<>();
		private final GifItemSource source;
		private final OnGifClickListener listener;
		private LoadMoreCallback loadMoreCallback = null;
		private final Activity activity;
		private final int width;

		public GifAdapter(FragmentActivity activity, int width, @Nullable OnGifClickListener listener , @Nullable GifResultListener source) {
			super();
			this.activity = activity;
			this.width = width;
			this.listener = listener;
			this.source = source;
			setHasStableIds(true);
		}

		/**
		 * NO_POSITION (-1) means the holder is not bound and the press is ignored. Kind 0 comes
		 * from the history pages and opens their action dialog; any other kind is treated as the
		 * search page and adds straight to favourites.
		 */
		public static void handleLongClick(GifAdapter adapter, GifViewHolder holder) {
			int position = holder.getBindingAdapterPosition();
			if (position >= 0) {
				GifItemSource itemSource = adapter.source;
				if (itemSource != null) {
					GifItem gif = adapter.items.get(position);
					GifResultListener resultListener = (GifResultListener) itemSource;
					switch (resultListener.kind) {
						case 0:
							GifHistoryFragment.showActionDialog((GifHistoryFragment) resultListener.fragment, resultListener.helper, gif);
							break;
						default: {
							Fragment fragment = (GifSearchFragment) resultListener.fragment;
							GifViewModel model = resultListener.helper;
							TenorGifHelper.addToFavouritesFromFragment(fragment.getActivity(), model, gif);
							break;
						}
					}
				}
			}
		}

		public static void handleClick(GifAdapter adapter, GifViewHolder holder) {
			int position = holder.getBindingAdapterPosition();
			if (position >= 0) {
				OnGifClickListener clickListener = adapter.listener;
				if (clickListener != null) {
					clickListener.onGifClick(adapter.items.get(position));
				}
			}
		}

		/**
		 * Keeps the reference, not a copy; the search page passes its own growing list, which is
		 * redrawn on each call.
		 */
		public void setItems(ArrayList<GifItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			GifViewHolder bindHolder = (GifViewHolder) holder;
			GifItem gif = items.get(position);
			// Height follows the aspect ratio at column width and is cached on the item: a 480x270
			// GIF in a 360 px column gets 360*270/480 = 202. Multiplying first keeps integer
			// precision. A zero width falls back to 80 raw pixels.
			if (gif.cachedHeight <= 0) {
				if (gif.width > 0) {
					gif.cachedHeight = width * gif.height / gif.width;
				} else {
					gif.cachedHeight = 80;
				}
			}
			final ViewGroup.LayoutParams lp = bindHolder.image.getLayoutParams();
			lp.height = gif.cachedHeight;
			bindHolder.image.setLayoutParams(lp);
			// The grey background shows until Glide draws the preview.
			bindHolder.image.setBackgroundColor(0xFF888888);
			Glide.with(bindHolder.image)
					.load(gif.previewUrl)
					.into(bindHolder.image);
			// Binding the last cell asks the search page for its next page; only that page sets a
			// callback.
			if (position == items.size() - 1 && loadMoreCallback != null) {
				GifLoadCallback callback = (GifLoadCallback) loadMoreCallback;
				GifSearchFragment.syncQuery((GifSearchFragment) callback.fragment,
						(MediatorLiveData<String[]>) callback.data);
			}
		}

		@NonNull
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// The 80dp height is only a start value; onBindViewHolder replaces it for each item.
			final ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					AppUtil.dpToPx(parent.getContext(), 80)));

			final GifViewHolder holder = new GifViewHolder(imageView);
			// Listeners keep the holder, not a position, so they read the current adapter position
			// when pressed.
			imageView.setOnClickListener(new TenorClickListener(this, 0, holder));
			imageView.setOnLongClickListener(new GifLongClickListener(this, holder));
			return holder;
		}

		@Override
		public final int getItemCount() {
			return items.size();
		}

		public void setLoadMoreCallback(GifLoadCallback callback) {
			loadMoreCallback = callback;
		}
	}

	// used to notify event to container
	interface GifItemSource {
	}

	// send self managed GifItem Object
	interface OnGifClickListener {
		void onGifClick(GifItem gif);
	}

	interface LoadMoreCallback {

	}

	/**
	 * An empty query asks for trending GIFs, anything else searches for the encoded query, 16 per
	 * page. next is appended as pos without encoding. This is a blocking network call that returns
	 * null on failure.
	 */
	public static JSONObject searchGifs(String query, String next) {
		final StringBuilder queryUrl = new StringBuilder();
		if (TextUtils.isEmpty(query)) {
			queryUrl.append("https://g.tenor.com/v1/trending")
					.append("?key=").append(TENOR_KEY)
					.append("&limit=").append(16);
		} else {
			queryUrl.append("https://g.tenor.com/v1/search")
					.append("?key=").append(TENOR_KEY)
					.append("&limit=").append(16)
					.append("&q=").append(Uri.encode(query));
		}
		if (!TextUtils.isEmpty(next)) {
			queryUrl.append("&pos=").append(next);
		}
		queryUrl.append("&ar_range=wide&media_filter=minimal")
				.append("&locale=").append(Locale.getDefault().getLanguage());
		try {
			return requestJson(queryUrl.toString());
		} catch (IOException | JSONException e) {
			// ignored
		}
		return null;
	}



	/**
	 * Every exception is caught and logged here, and the result is null; the connection is
	 * disconnected on every path. getResponseCode sends the request before the body is read.
	 */
	private static JSONObject requestJson(String urlString) throws IOException, JSONException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.getResponseCode();
			return readJson(connection);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Reads the whole body as UTF-8 in 4096-char chunks, then parses it. HttpURLConnection throws
	 * from getInputStream on error status codes, so those responses take the IOException path.
	 */
	private static JSONObject readJson(HttpURLConnection connection) throws JSONException {
		final char[] buffer = new char[0x1000];
		InputStream in = null;

		try {
			in = new BufferedInputStream(connection.getInputStream());
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringWriter writer = new StringWriter();
			int n;
			while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
			return new JSONObject(writer.toString());
		} catch (IOException canIOE) {
			// falls through to the empty-response result
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException ignored) {
			}
		}
		// org.json rejects an empty string, so this path ends in a JSONException that requestJson
		// catches, giving null.
		return new JSONObject("");
	}

	/**
	 * Page 0 is search, page 1 is the history list (t=3), page 2 the favourites list (t=2); ids
	 * equal positions because the set never changes.
	 */
	public static final class GifPagerAdapter extends FragmentStateAdapter {

		public GifPagerAdapter(@NonNull Fragment fragment) {
			super(fragment);
		}

		@NonNull
		@Override
		public final Fragment createFragment(int position) {
			if (position == 0) return new GifSearchFragment();
			final GifHistoryFragment fragment = new GifHistoryFragment();
			final Bundle args = new Bundle();
			args.putInt("t", position == 1 ? 3 : 2);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return 3;
		}
	}

	/**
	 * These values are also the type column values and the SparseArray keys used throughout.
	 */
	public static final int TYPE_HISTORY = 0;
	public static final int TYPE_FAVOURITE = 1;

	/**
	 * type comes from argument "t": 2 shows favourites, 3 shows history, and showActionDialog also
	 * handles 1.
	 */
	public static class GifHistoryFragment extends Fragment {
		private int type;
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The arguments must be set; GifPagerAdapter sets them for every instance it creates.
			type = getArguments().getInt("t");
		}

		@Override
		public final void onResume() {
			super.onResume();
			// Only the favourites page reloads and clears the flag, so the history page leaves it
			// set for the favourites page.
			if (GifCacheViewModel.favouritesChanged) {
				if (type == 2) {
					final GifViewModel vm = GifViewModel.get2(getActivity());
					vm.reload();
					GifCacheViewModel.favouritesChanged = false;
				}
			}
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_history, container, false);
		}

		public static final int TYPE_ZERO = 0;

		@Override
		public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			final GifViewModel vm = GifViewModel.get2(getActivity());
			final TextView emptyView = view.findViewById(R.id.tv_empty);

			// load history data
			final RecyclerView history = view.findViewById(R.id.list_history);
			history.setBackgroundColor(Color.TRANSPARENT);
			final int offset = AppUtil.dpToPx(getContext(), 2);
			history.addItemDecoration(new HistorySpacingDecoration(offset));
			final ExpandStaggeredManager manager = new ExpandStaggeredManager();
			history.setLayoutManager(manager);

			// select listener
			final GifAdapter adapter = new GifAdapter(getActivity(), AppUtil.getScreenWidth(getActivity()) / 3,
					new GifSelectListener(this, vm), new GifResultListener(this, vm, 0));
			history.setAdapter(adapter);

			// Any other type leaves data null, so nothing is observed and the list stays empty.
			LiveData<ArrayList<GifItem>> data = null;
			if (type == 2) {
				data = vm.getList(TYPE_FAVOURITE);
			} else if (type == 3) {
				data = vm.getList(TYPE_HISTORY);
			}
			if (data != null) {
				data.observe(getViewLifecycleOwner(),
						new TaskResultObserver(adapter, TYPE_FAVOURITE, emptyView));
			}

		}

		/**
		 * Type 1 asks whether to add to favourites, type 3 offers save or remove, and type 2
		 * confirms removal from favourites. The dialog is shown before its actions are attached
		 * because the listeners need the dialog to dismiss it.
		 */
		public static void showActionDialog(GifHistoryFragment f, GifViewModel vm, GifItem gif) {
			FragmentActivity activity = f.getActivity();
			final int type = f.type;
			if (type == 1) {
				final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 0)
						.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
						.setTopIcon(R.drawable.img_rise_big);
				final AlertDialog dialog = builder.setMessage(R.string.favourite).show();
				builder.setOnActionListener(R.string.yes, new TenorGifDialogListener(activity, vm, gif, dialog))
						.setOnActionCancelListener(R.string.no, new DismissDialogListener(dialog));
			} else if (type == 3) {
				new CustomAlertBuilder(activity, 1, false)
						.setMessage(R.string.group_choose)
						.setPositiveButton(R.string.save, new ActivityClickListener(activity, vm, gif))
						.setNegativeButton(R.string.group_news_remove, new NegativeClickListener(vm, gif))
						.show();
			} else if (type == 2) {
				final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 0)
						.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
						.setTopIcon(R.drawable.img_rise_big);
				final AlertDialog dialog = builder.setMessage(R.string.group_news_remove).show();
				builder.setOnActionListener(R.string.yes, new MultiClickListener(vm, gif, dialog, TYPE_FAVOURITE))
						.setOnActionCancelListener(R.string.no, new DismissDialogListener2(dialog));
			}

		}
		/**
		 * Adds 2dp on every side, so neighbouring cells sit 4dp apart and the outer edges 2dp in.
		 */
		static final class HistorySpacingDecoration extends RecyclerView.ItemDecoration {
			final int offset;
			HistorySpacingDecoration(int offset) {
				super();
				this.offset = offset;
			}

			@Override
			public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				outRect.set(offset, offset, offset, offset);
			}
		}
	}
	public static class GifSearchFragment extends Fragment {
		/**
		 * Holds the last page received; items gathers every page of the current query.
		 */
		private GifPage page = null;
		private ArrayList<GifItem> items = new ArrayList<>();
		public static final int OFFSET_ZERO = 0;
		@Override
		public final void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			final ProgressBar progressBar = v.findViewById(R.id.gif_progress);
			final TextView tvHint = v.findViewById(R.id.gif_hint);
			final MediatorLiveData<String[]> mq = new MediatorLiveData<>();
			// mq holds {query, next}; the first value, both empty, loads the first trending page.
			mq.setValue(new String[]{"", ""});
			final Activity activity = getActivity();
			// The search box belongs to the activity's layout, not this fragment.
			final EditText etSearch = activity.findViewById(R.id.et_gif_search);
			final RecyclerView rv = v.findViewById(R.id.gif_list);
			final int offset = AppUtil.dpToPx(getContext(), 2);
			rv.addItemDecoration(new SearchSpacingDecoration(offset));

			final GifViewModel vm = GifViewModel.get2(getActivity());
			mq.addSource(vm.getQueryString(), new SwitchObserver(1, mq));
			final ExpandStaggeredManager manager = new ExpandStaggeredManager();
			rv.setLayoutManager(manager);

			// select listener
			final GifAdapter adapter = new GifAdapter(getActivity(), AppUtil.getScreenWidth(getActivity()) / 3,
					new GifSendListener(this, etSearch, vm, mq),
					new GifResultListener(this, vm, 1));
			rv.setAdapter(adapter);

			// connect
			Transformations.switchMap(mq, task -> {
				if (TextUtils.isEmpty(task[1])) {
					adapter.setItems(new ArrayList<>());
					items.clear();
					progressBar.setVisibility(View.VISIBLE);
					page = null;
				}
				final MutableLiveData<GifPage> result = new MutableLiveData<>();
				ChatService.executor.execute(new DispatchRunnable2(task, 1, result));
				return result;
			}).observe(getViewLifecycleOwner(), gifPage -> {
				page = gifPage;
				progressBar.setVisibility(View.GONE);
				// On a failed page the hint shows and the items already loaded stay.
				if (page.status == 0) {
					tvHint.setVisibility(View.GONE);
					items.addAll(page.results);
					adapter.setItems(items);
				} else {
					tvHint.setVisibility(View.VISIBLE);
				}
			});
			adapter.setLoadMoreCallback(new GifLoadCallback(this, mq));
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_gif_search, container, false);
		}

		@Override
		public final void onPause() {
			super.onPause();
			try {
				// Exceptions, such as a detached fragment with no activity, are ignored so pausing
				// never fails.
				AppUtil.hideKeyboard(getContext(), (EditText) getActivity().findViewById(R.id.et_gif_search));
			} catch (Exception ignore) {
			}
		}
		static final class SearchSpacingDecoration extends RecyclerView.ItemDecoration {
			final int offset;
			SearchSpacingDecoration(int offset) {
				super();
				this.offset = offset;
			}
			@Override
			public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				outRect.set(offset, offset, offset, offset);
			}
		}

		/**
		 * Posts the next request only when the last page belongs to the current query and its
		 * cursor differs from the one already asked for. With mq at {"cat", ""} and page.next
		 * "16", it posts {"cat", "16"}; once mq holds that value, binding the last cell again
		 * posts nothing.
		 */
		public static void syncQuery(GifSearchFragment fragment, MediatorLiveData<String[]> query) {
			if (fragment.page != null) {
				String[] pageQuery = query.getValue();
				if (pageQuery != null && TextUtils.equals(pageQuery[0], fragment.page.query)) {
					if (!TextUtils.equals(fragment.page.next, pageQuery[1])) {
						query.postValue(new String[]{fragment.page.query, fragment.page.next});
					}
				}
			}
		}

	}

	/**
	 * Three vertical spans; layout and scroll exceptions are logged instead of thrown.
	 */
	public static class ExpandStaggeredManager extends StaggeredGridLayoutManager {
		public ExpandStaggeredManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}
		public ExpandStaggeredManager() {
			super(3, StaggeredGridLayoutManager.VERTICAL);
		}

		@Override
		public final void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void scrollToPosition(int position) {
			try {
				super.scrollToPosition(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// adds the gif to favourites, then closes the dialog
	public static void addToFavouritesAndDismiss(Activity activity, GifViewModel viewModel, GifItem gif, AlertDialog dialog) {
		// The dialog closes even when the add is refused.
		tryAddToFavourites(activity, viewModel, gif);
		dialog.dismiss();
	}

	/**
	 * Checks the 40-item limit against the list last delivered; a null list means favourites have
	 * not loaded yet. The success toast shows before the executor finishes writing.
	 */
	private static void tryAddToFavourites(Activity activity, GifViewModel viewModel, GifItem gif) {

		final ArrayList<GifItem> itemList = viewModel.getList(TYPE_FAVOURITE).getValue();
		if  (itemList != null) {
			if (itemList.size() >= 40) {
				AppUtil.showShortToast(activity, R.string.error_invalid);
			} else {
				viewModel.setFavourite(gif,true);
				AppUtil.showShortToast(activity, R.string.action_add_favourite);
			}
		} else {
			AppUtil.showShortToast(activity, R.string.error_try_later);
		}
	}

	static void addToFavouritesFromFragment(FragmentActivity activity, GifViewModel vm, GifItem gif) {
		tryAddToFavourites(activity, vm, gif);
	}

	public static void addToFavourites(Activity activity, GifViewModel vm, GifItem gif) {
		tryAddToFavourites(activity, vm, gif);
	}

	/**
	 * Does nothing if either argument is empty; the response is ignored. signKey is URL-encoded
	 * but itemId is not, and the call blocks on the network.
	 */
	public static void registerShare(String itemId, String signKey) {
		if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(signKey)) return;
		try {
			requestJson("https://g.tenor.com/v1/registershare?key=" + TENOR_KEY + "&id=" + itemId + "&q=" + URLEncoder.encode(signKey, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException | JSONException ignored) {
		}
	}
}
