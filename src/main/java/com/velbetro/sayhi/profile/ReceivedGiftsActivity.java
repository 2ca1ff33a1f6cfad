/*
 * Shows received gifts in a two-column grid read straight from the shared static list
 * GiftListRequest.gifts, and can play a gift animation over it. onCreate starts the first
 * refreshGifts request, the scroll listener requests more once the last item is visible, and
 * LoadTask refreshes the adapter on the UI thread. The loading flag stops the scroll listener from
 * starting a request while one is running. handleAction acts on the gift stored through the static
 * setters, and loadGiftAnimation finds the image in memory, on disk or by a queued download. A
 * receiver registered only between onStart and onStop shows error broadcasts.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.DialogClickListener;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.chatroom.CrystalActivity;

import java.io.File;
import java.util.ArrayList;

import app.billing.ActivityNavigator;
import app.billing.AnimItem;
import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.chat.Gift;
import app.chat.GiftIcon;
import app.renlarel.ChatListItemBinder;
import app.logging.Logger;
import app.request.GiftListRequest;
import profile.GiftUpdateListener;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;
import theme.ThemeHelper;

public class ReceivedGiftsActivity extends SwipeActionBarActivity {

	/**
	 * Id of the only dialog onCreateDialog builds. RefreshTask also passes it to DispatchRunnable.
	 */
	public final static int KIND_DEFAULT = 0;

	private GiftAdapter adapter;
	private RecyclerView giftList;

	private FrameLayout overlayLayout;
	/**
	 * Set through setSelectedGift. While it is null, case 0 of handleAction does nothing.
	 */
	private GiftIcon selectedGift;

	/**
	 * Set through setPendingGiftId and passed to ChatLauncher.openChat by case 1 of handleAction.
	 */
	private String pendingGiftId;

	private View emptyView;

	/**
	 * Created and loaded on the first animation request, then reused.
	 */
	private AnimItem animationLoader;

	/**
	 * True while a gift-list request is running; the scroll listener starts one only while this is
	 * false.
	 */
	public boolean loading = false;

	private UpdateListener dataListener = new LoadTask();

	/**
	 * Receives gift-list results, where id 0 means success, and posts its UI work through
	 * runOnUiThread.
	 */
	final class LoadTask implements UpdateListener {
		final ReceivedGiftsActivity activity = ReceivedGiftsActivity.this;

		@Override
		public void onUpdate(int id, Object res) {
			// A non-zero id posts ResetFlagRunnable and skips the adapter refresh.
			if(id != 0) {
				runOnUiThread(new ResetFlagRunnable(this));
				return;
			}
			// A success with no result returns here, leaving loading unchanged.
			if(res == null) {
				return;
			}
			ReceivedGiftsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The adapter reads GiftListRequest.gifts directly, so notifying it is all
						// that is needed to show new entries. Clearing loading lets the next page
						// be requested.
						loading = false;
						adapter.notifyDataSetChanged();
						if(emptyView.getVisibility() == View.VISIBLE) {
							emptyView.setVisibility(View.GONE);
						}
					} catch(Exception ignored) {
					}
				}
			});
		}
	}

	/**
	 * Holds no copy of the list, so its count and its contents at each position follow
	 * GiftListRequest.gifts.
	 */
	public static final class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final Activity activity;

		private final LayoutInflater inflater;

		private final GiftClickListener clickListener;

		private final UpdateListener updateListener = new RefreshTask();

		/**
		 * Icon-binding callback. Only success (id 0) posts a DispatchRunnable to the UI thread.
		 */
		final class RefreshTask implements UpdateListener {
			final GiftAdapter adapter = GiftAdapter.this;

			@Override
			public void onUpdate(int id, Object res) {
				if(id != 0) {
					return;
				}
				activity.runOnUiThread(new DispatchRunnable(KIND_DEFAULT, this));
			}
		}

		public interface GiftClickListener {
		}

		public GiftAdapter(Activity ctx, GiftClickListener f) {
			this.activity = ctx;
			this.inflater = LayoutInflater.from(this.activity);
			this.clickListener = f;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			final View v = inflater.inflate(R.layout.sub_gift_received_view,
					parent, false);
			final GiftViewHolder vh = new GiftViewHolder(v);

			if(this.clickListener != null) {
				v.setOnClickListener(new GiftItemClickListener(this, vh));
			}

			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			final GiftViewHolder vh = (GiftViewHolder) holder;
			final Gift g = GiftListRequest.gifts.get(position);

			g.icon.bind(this.activity, vh.container, updateListener);

			vh.sentByView.setText(activity.getString(R.string.gift_sent_by_aha, g.name));
			// Shows code when it is positive, otherwise unit price times count. For example, code
			// 0 with price 5 and num 3 shows 15, while code 40 shows 40.
			vh.priceView.setText(String.valueOf(g.code <= 0 ? g.icon.getPrice() * g.num : g.code));
			vh.timeView.setText(DateUtils.getRelativeTimeSpanString(this.activity, g.timestamp));
			vh.countView.setText(new StringBuilder().append("x").append(String.valueOf(g.num)).toString());
		}

		@Override
		public int getItemCount() {
			return GiftListRequest.gifts.size();
		}

		static GiftClickListener getClickListener(GiftAdapter adapter) {
			return adapter.clickListener;
		}
	}

	/**
	 * Callback-style helper that handles only id 0 with a non-empty String result. The string
	 * names a file under CdnConfig.fallbackBaseUrl, which is decoded and handed, with the
	 * animation, to a GiftShowRunnable on the UI thread. A missing file or an undecodable image
	 * does nothing.
	 */
	public static void loadImageIfReady(final Activity activity,
			final FrameLayout overlayLayout, final AnimationSet as,
			final ImageLoadListener listener, final int startTime,
			final int id, final Object res) {
		if(id == 0 && res instanceof String) {
			final String url = (String) res;
			if(TextUtils.isEmpty(url) == false) {
				final File f = new File(CdnConfig.fallbackBaseUrl, url);
				if(f.exists() && f.isFile()) {
					final Bitmap bitmap = BitmapFactory.decodeFile(f
							.getAbsolutePath());
					if(bitmap != null) {
						activity.runOnUiThread(new GiftShowRunnable(startTime,
								activity, bitmap, as, overlayLayout, listener));
					}
				}
			}
		}

	}

    public static final class GiftViewHolder extends RecyclerView.ViewHolder {


		private TextView sentByView, timeView, countView;

		private ViewGroup container;
		private TextView priceView;


		public GiftViewHolder(View v) {
			super(v);
			@SuppressWarnings("unused") final ImageView giftView = v
					.findViewById(R.id.iv_gift);
			this.sentByView = v.findViewById(R.id.tv_gift_send_by);
			this.timeView = v.findViewById(R.id.tv_time);
			this.countView = v.findViewById(R.id.tv_gift_count);
			container = v.findViewById(R.id.gift_container);
			this.priceView = v.findViewById(R.id.tv_price);
		}


	}


	public interface ImageLoadListener {
	}

	final class GiftClickHandler implements GiftAdapter.GiftClickListener {
		final ReceivedGiftsActivity activity = ReceivedGiftsActivity.this;
	}

	/**
	 * Both the animation and the image are chosen by the last two characters of giftId, so giftId
	 * must have at least two characters or substring throws.
	 */
	public static void loadGiftAnimation(final Activity activity,
			final FrameLayout overlayLayout, final AnimItem animationLoader,
			final String giftId, final ImageLoadListener listener,
			final int startTime) {

		// For example, giftId g1203 gives the suffix 03.
		final String suffix = giftId.substring(giftId.length() - 2,
				giftId.length());
		// Falls back to the animation named default when the suffix has none.
		AnimationSet as = animationLoader.loadAnimationSet(suffix);
		if(as == null) {
			as = animationLoader.loadAnimationSet("default");
		}
		if(as == null) {
			// no animation at all
			return;
		}
		// The image address is CdnConfig.cdnHostTwo followed by the suffix. Its MD5 hex is used as
		// the key for memory lookup and as the file name on disk.
		final String imgUrl = new StringBuilder()
				.append(CdnConfig.cdnHostTwo).append(suffix).toString();

		final String filename = AppUtil.md5Hex(imgUrl);


		// Memory is checked first, then the disk file. A bitmap read from disk is passed to
		// ChatService.cacheIcon under the same name.
		Bitmap bitmap = TrackingInstant.getBitmap(filename);
		if(bitmap == null) {
			final File f = new File(CdnConfig.fallbackBaseUrl, filename);
			if(f.exists() && f.isFile()) {
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				ChatService.cacheIcon(filename, bitmap);
			}
		}
		if(bitmap != null) {
			activity.runOnUiThread(new GiftShowRunnable(startTime, activity,
					bitmap, as, overlayLayout, listener));
		} else {
			// Neither source had the image, so a download is queued. GiftUpdateListener receives
			// the overlay, animation, listener and start time for when the download reports back.
			TrackingInstant.queueFetchOnce(activity, imgUrl,
					new GiftUpdateListener(activity, overlayLayout, as, listener,
							startTime));
		}
	}

	/**
	 * Item 1 opens a chat with pendingGiftId, item 0 plays the selected gift's animation, and any
	 * other id does nothing.
	 */
	public static void handleAction(ReceivedGiftsActivity activity, final int itemId) {
		switch(itemId) {
		case 1:
			ChatLauncher.openChat(activity, 0, activity.pendingGiftId);
			break;
		case 0:

			if(activity.selectedGift == null) {
				return;
			}
			if(activity.animationLoader == null) {
				activity.animationLoader = new AnimItem(activity, activity.getPackageName());
				activity.animationLoader.load();
			}

			ReceivedGiftsActivity.loadGiftAnimation(activity, activity.overlayLayout,
					activity.animationLoader, activity.selectedGift.getGiftId(),
					null, Color.parseColor("#60000000"));
			break;
		}
	}

	/**
	 * Pads every side of each cell equally, so neighbours sit twice the spacing apart. With 2 dp,
	 * cells are 4 dp apart and 2 dp from the list edge.
	 */
	public static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

		private final int verticalSpacing;
		private final int horizontalSpacing;

		public GridSpacingDecoration(int vert, int hori) {
			this.verticalSpacing = vert;
			this.horizontalSpacing = hori;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = this.horizontalSpacing;
			outRect.right = this.horizontalSpacing;
			outRect.bottom = this.verticalSpacing;
			outRect.top = this.verticalSpacing;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflate2(this, R.layout.received_gifts);

		this.giftList = findViewById(android.R.id.list);
		this.giftList.setLayoutManager(new GridLayoutManager(this, 2));

		GiftAdapter.GiftClickListener f = new GiftClickHandler();
		this.overlayLayout = (FrameLayout) findViewById(R.id.container);
		this.adapter = new GiftAdapter(this, f);
		this.giftList.setAdapter(adapter);

		int spacing = AppUtil.dpToPx(this, 2);
		this.giftList.addItemDecoration(new GridSpacingDecoration(spacing, spacing));

		// Set before the first request so that scrolling cannot start a second request while it
		// runs.
		loading = true;
		GiftListRequest.refreshGifts(this, true, dataListener);
		ArrayList<Gift> gifts = GiftListRequest.gifts;
		this.emptyView = findViewById(android.R.id.empty);
		// Checked right after the request starts. LoadTask hides the empty view once data arrives.
		if(gifts.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
		}

		this.giftList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				GridLayoutManager lm = (GridLayoutManager) giftList.getLayoutManager();
				// The last item is visible when the child count plus the first visible position
				// reaches the total, for example 6 children from position 14 out of 20.
				if(lm.getChildCount() + lm.findFirstVisibleItemPosition() >= lm.getItemCount()) {
					if(!loading) {
						loading = true;
						GiftListRequest.refreshGifts(ReceivedGiftsActivity.this, false, dataListener);
					}
				}
			}
		});
	}

    private final IntentFilter filter;

    public ReceivedGiftsActivity() {
        filter = new IntentFilter();
        filter.addAction("live.10.emsg");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from within the app.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, final Intent intent) {
            try {
                final String action = intent.getAction();
                // A null action throws here and lands in the catch, which only logs.
                if(action.equals("live.10.emsg")) {
                    ChatListItemBinder.showErrorFromIntent(ReceivedGiftsActivity.this, intent);
                }
            } catch(Exception e) {
                Logger.error("ReceivedGiftsActivity", "ERROR in onReceive", e);
            }
        }
    };

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Keeps entries 0 and 2 of select_chat_or_view_profile, so that array needs at least three
		// entries.
		if(id == KIND_DEFAULT) {

			String[] str = getResources().getStringArray(
					R.array.select_chat_or_view_profile);
			String[] str2 = new String[2];
			str2[0] = str[0];
			str2[1] = str[2];

			return new AlertDialog.Builder(this)
					.setTitle(R.string.title_select_action).setItems(str2,
							new DialogClickListener(2, this))
					.create();
		}
		return null;
	}

	static void setPendingGiftId(ReceivedGiftsActivity activity, String pendingGiftId) {
		activity.pendingGiftId = pendingGiftId;
	}

	static void setSelectedGift(ReceivedGiftsActivity activity, GiftIcon selectedGift) {
		activity.selectedGift = selectedGift;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// Home closes through ActivityNavigator. Redeem opens CrystalActivity for a result with
		// request code 996.
		if(id == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this);
			return true;
		} else if(id == R.id.redeem) {
			startActivityForResult(new Intent(this, CrystalActivity.class),
					996);
			ActivityNavigator.applyTransition(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
