/*
 * Shows a grid of gift icons with their point prices and sends the tapped gift. The gift list is
 * static and built once from the gift_keys resource. A tap either cancels the dialog and offers
 * points when BuddyStore.latestSeq is below the price, or builds a gift message and queues a
 * PointsUpdateTask, whose callback ends in onPurchaseResult on the UI thread. The mode value goes
 * into the message and, at 0, also makes the message get stored in the chat first.
 */
package app.recycler;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrapper;

import app.api.request.PointsUpdateTask;
import app.billing.AppUtil;
import app.billing.BillingManager;
import app.buddy.BuddyStore;
import app.call.AvatarHelper;
import app.call.ui.CallScreen;
import app.call.ui.UpdateListener;
import app.chat.GiftIcon;
import app.dialog.Dialogs;
import app.dialog.NotEnoughPointsDialog;
import app.request.ConnectionChecker;

import java.util.ArrayList;

import live.aha.activity.SoloCallingActivity;
import live.brainbattle.R;

public final class GiftAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private final Activity activity;
	private final LayoutInflater inflater;
	/**
	 * Static, so only the first constructor call fills it, and later adapters reuse those GiftIcon
	 * objects.
	 */
	private static ArrayList gifts;
	private String chatId;
	private BillingManager callback;
	private final int mode;
	private Dialog dialog;

	/**
	 * Only event 0 from an icon load does any work, and that work is posted through runOnUiThread.
	 */
	private final UpdateListener updateListener = new UpdateListener() {
		@Override
		public void onUpdate(int t, Object v) {
			if (t == 0) {
				getActivity(GiftAdapter.this).runOnUiThread(new UpdateRunnable(GiftAdapter.this, 1));
			}
		}
	};

	public GiftAdapter(Activity activity, AlertDialog dialog, String c, int mode, BillingManager callback) {
		this.activity = activity;
		this.mode = mode;
		inflater = activity.getLayoutInflater();
		this.dialog = dialog;
		this.callback = callback;
		if (gifts == null) {
			gifts = new ArrayList();

			if (GiftIcon.names == null) {
				GiftIcon.names = activity.getResources().getStringArray(R.array.gift_keys);
			}
			String[] arr = GiftIcon.names;
			final int len = arr.length;
			for (int i = 0; i < len; ++i) {
				gifts.add(new GiftIcon(activity, "g-st_" + arr[i]));
			}
		}
		chatId = c;
	}

	@Override
	public int getItemCount() {
		return gifts.size();
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View v = inflater.inflate(R.layout.sub_gift_view, parent, false);
		final GiftViewHolder giftViewHolder = new GiftViewHolder(v);
		v.setOnClickListener(this);
		return giftViewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

		GiftViewHolder vh = (GiftViewHolder) holder;
		GiftIcon gIcon = (GiftIcon) gifts.get(position);

		gIcon.bind(activity, vh.container, updateListener);
		// onClick reads this position tag back to find the gift.
		vh.itemView.setTag(position);
		vh.title.setText(String.valueOf(GiftIcon.priceOf(activity, gIcon.getGiftId())));
	}

	@Override
	public void onClick(View v) {
		final int pos = (Integer) v.getTag();
		final GiftIcon giftIcon = (GiftIcon) gifts.get(pos);
		// Example: latestSeq 30 against a price of 50 cancels the dialog; a ChatActivity host then
		// gets NotEnoughPointsDialog, a CallScreen gets a toast and the buy-points dialog, and any
		// other host gets nothing more.
		if (BuddyStore.latestSeq < GiftIcon.priceOf(activity, giftIcon.getGiftId())) {
			// not enough points
			dialog.cancel();
			if (activity instanceof ChatActivity) {
				new NotEnoughPointsDialog(activity).show();
			} else if (activity instanceof CallScreen) {
				AppUtil.showLongToast(activity, R.string.title_not_enough_points);
				Dialogs.showBuyPoints(activity, callback);
			}
			return;
		}
		// initializes the IM singleton if needed
		IMWrapper.getInstance();
		final String giftId = giftIcon.getGiftId();
		final PointsUpdateCallback resultCallback = new PointsUpdateCallback(this, giftIcon);
		final String message = "g://" + mode + giftId + "~" + GiftIcon.priceOf(activity, giftId);
		// Mode 0 inserts the message into the chat and uses the returned time as its key; other
		// modes use the current time minus ConnectionChecker.timeOffset.
		final long time = mode == 0
				? BuddyStore.insertWithOffset(activity.getContentResolver(), chatId, message)
				: System.currentTimeMillis() - ConnectionChecker.timeOffset;
		// If the check fails, no task is queued; in mode 0 the inserted row goes to markDelivered
		// under the same time.
		if (!ConnectionChecker.checkPreconditions(activity, resultCallback)) {
			if (mode == 0) {
				BuddyStore.markDelivered(activity.getContentResolver(), chatId, time);
			}
		} else {
			BuddyStore.executor.execute(new PointsUpdateTask(activity, chatId, giftId, mode, time, resultCallback));
		}
	}

	/**
	 * Status 0 is success and 120 means too few points; any other value is shown as its number,
	 * e.g. "ERROR:7".
	 */
	public static void onPurchaseResult(final GiftAdapter ga, final GiftIcon gift, final int status) {
		ga.activity.runOnUiThread(() -> {
			if (status == 0) {
				ga.dialog.dismiss();
				// Hosts other than these two only have the dialog dismissed.
				if (ga.activity instanceof SoloCallingActivity) {
					((SoloCallingActivity) ga.activity).showGift(gift, true);
				} else if (ga.activity instanceof ChatActivity) {
					final ChatActivity cActivity = (ChatActivity) ga.activity;
					cActivity.setInputText(gift.getGiftId());
				}
			} else {
				ga.dialog.cancel();
				if (status == 120) {
					AppUtil.showLongToast(ga.activity, R.string.title_not_enough_points);
					AvatarHelper.openBuyPoints(ga.activity);
				} else {
					AppUtil.showLongToast(ga.activity, "ERROR:" + status);
				}
			}
		});
	}

	static Activity getActivity(GiftAdapter adapter) {
		return adapter.activity;
	}

	/**
	 * The whole item view is the container that GiftIcon binds into, and text1 shows the price.
	 */
	final class GiftViewHolder extends RecyclerView.ViewHolder {

		TextView title;
		ViewGroup container;


		public GiftViewHolder(View itemView) {
			super(itemView);
			container = (ViewGroup) itemView;
			title = itemView.findViewById(android.R.id.text1);
		}

	}

}
