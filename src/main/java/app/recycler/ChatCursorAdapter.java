/*
 * Adapts a chat's message cursor to a RecyclerView, where each row gives an id, a raw protocol
 * string, a status, a timestamp and an optional translation in columns 0 to 4.
 * MessageProtocol.getProtocolType on the raw string, together with whether the status is above 2
 * (outgoing), picks a view type. onCreateViewHolder inflates the matching bubble, and
 * onBindViewHolder fills it, shows a time label after long gaps and tells BuddyStore when a row
 * that is still unseen gets displayed. Every accessor moves the one shared cursor, so values must
 * be read right after moveToPosition. Taps go to handleItemClick, and selectedPosition carries the
 * chosen row from a click to dialog 1189 and to isFailed.
 */
package app.recycler;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.chatroom.CrystalActivity;
import com.velbetro.sayhi.profile.ImageViewActivity2;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import common.customview.BubbleImageView;
import common.customview.CustomAlertBuilderNew;
import common.customview.MyBackgroundDrawable;
import common.customview.MyViewHolder;

import app.call.ui.IconSet;
import app.call.ui.UpdateListener;
import app.call.ui.ViewRefs;

import app.buddy.BuddyStore;
import app.buddy.BuddyStore.RowHolder;
import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.billing.DrawableCache;

import app.chat.Contact;
import app.chat.GiftIcon;
import app.chat.PromptItem;

import app.request.ImageLoader;
import app.dialog.SmileyManager;
import theme.ThemeHelper;

import logging.Logger;

import live.brainbattle.R;
import live.brainbattle.Tracking;

import java.util.HashMap;

public final class ChatCursorAdapter extends RecyclerView.Adapter {

	/**
	 * Host activity, used for inflating, resources, the content resolver, starting viewers and
	 * posting refreshes to the UI thread.
	 */
	protected final Activity activity;
	
	/**
	 * May be null, in which case scrollIfNewMessage never auto-scrolls; the static
	 * scrollToPosition assumes it is set.
	 */
	private final RecyclerView recyclerView;

	/**
	 * Holds thumbnails loaded for picture rows; clearCache recycles all of them.
	 */
	protected final DrawableCache drawableCache;

	private final LayoutInflater inflater;

	/**
	 * The cursor bound to this adapter.
	 */
	protected Cursor cursor;


	/**
	 * The owner of this chat.
	 */
	private Contact contact;
	/**
	 * Passed to BuddyStore.markReceived and markSeenByTitle whenever a bound row is still unseen.
	 */
	private int ownerHash;

	/**
	 * The position picked for the resend dialog.
	 */
	private int selectedPosition;

	/**
	 * Side length in pixels for type 0 and type 2 bubbles, set once from 80 dp.
	 */
	protected final int thumbSize;

	/**
	 * Given to GiftIcon.show. An update with code 0 redraws every row and other codes are ignored;
	 * runOnUiThread lets it be called from any thread, since notifyDataSetChanged must run on the
	 * UI thread.
	 */
	private UpdateListener updateListener = new UpdateListener() {
		@Override
		public final void onUpdate(int what, Object obj) {
			if(what == 0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						notifyDataSetChanged();
					}
				});
			}
		}
	};

	/**
	 * Registered in the constructor, it shows the activity's android.R.id.empty view when the list
	 * has no rows and fades it out once rows appear.
	 */
	final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

		private View emptyView;

		public EmptyViewObserver() {
		}

		@Override
		public final void onChanged() {
			// Calling getItemCount first also drops a closed cursor, so the null check below sees
			// that case.
			final int count = getItemCount();

			try {
				if (count == 0) {
					// With no cursor at all (none loaded yet, or a closed one just dropped) the
					// empty view is left as it is rather than shown.
					if(cursor == null) return;
					if (emptyView == null) {
						// Looked up lazily and cached; if the activity has no such view, nothing
						// is shown.
						emptyView = activity.findViewById(android.R.id.empty);
					}
					if (emptyView != null) {
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					if (emptyView != null) {
						// Only a visible or invisible view is faded, so repeated changes while
						// rows exist do not replay the animation.
						if(emptyView.getVisibility() != View.GONE) {
							emptyView.startAnimation(AnimationUtils.loadAnimation(activity,
									android.R.anim.fade_out));
							emptyView.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(LOG_TAG, e);
			}
		}
	}

	public ChatCursorAdapter(Activity act, Contact contact, RecyclerView recyclerView) {

		this.activity = act;
		this.contact = contact;

		this.inflater = act.getLayoutInflater();
		
		drawableCache = new DrawableCache(act);

		// This hash identifies the chat when BuddyStore marks its rows received or seen: the rows'
		// title, the hash of the contact's id.
		ownerHash = contact.hiNo.hashCode();

		act.getSharedPreferences("rxs", 0).getString("displayName", "");

		// Ids come from cursor column 0 in getItemId, which lets RecyclerView keep row views
		// across notifyDataSetChanged.
		setHasStableIds(true);
		registerAdapterDataObserver(new EmptyViewObserver());

		// Converted from dp to pixels; at a density of 2.0 this is 160.
		thumbSize = AppUtil.dpToPx(act, 80);

		this.recyclerView = recyclerView;
	}

	/**
	 * Static helper; requires the adapter to have been built with a non-null RecyclerView.
	 */
	public static void scrollToPosition(ChatCursorAdapter adapter, int position) {
		adapter.recyclerView.scrollToPosition(position);
	}

	/**
	 * Styles only the text bubble: outgoing gets white text and the "me" background, incoming
	 * keeps the layout's text color and gets the "others" background. Each call wraps a fresh
	 * drawable from activity.getDrawable.
	 */
	private static final void setBubbleStyle(final Activity activity, final RowHolder holder, boolean isMe) {
		final TextView view = holder.statusView;
		if(isMe) {
			view.setTextColor(0xFFFFFFFF);
			HashMap<String, Drawable> map = ThemeHelper.drawableMap;
			view.setBackgroundDrawable(new MyBackgroundDrawable(activity.getDrawable(R.drawable.chat_bubble_me)));
		} else {
			HashMap<String, Drawable> map = ThemeHelper.drawableMap;
			view.setBackgroundDrawable(new MyBackgroundDrawable(activity.getDrawable(R.drawable.chat_bubble_others)));
		}
	}

	/**
	 * Picks one of four layouts from two flags, the sender side and whether the row is a picture.
	 */
	private View inflateItemView(boolean me, ViewGroup parent, boolean image) {
		if(image) {
			return inflater.inflate((me ? R.layout.sub_chat_view_pic_me : R.layout.sub_chat_view_pic_others), parent, false);
		} else {
			return inflater.inflate((me ? R.layout.sub_chat_view_me : R.layout.sub_chat_view_others), parent, false);
		}
	}

	/**
	 * Swaps in a new cursor and scrolls to a newly added message if needed.
	 * @param c     The cursor.
	 */
	public final void swapCursor(Cursor c) {
		try {
			// Swapping in the same cursor does nothing, not even a refresh.
			if(c == cursor) return;
			Cursor old = cursor;
			cursor = c;
			// The scroll decision needs the old row count, so it runs before the refresh; any
			// exception in the swap is only logged.
			scrollIfNewMessage(old, c);
			this.notifyDataSetChanged();
		} catch (Exception ex) {
			Logger.logException(LOG_TAG, ex);
		}
	}

	/**
	 * Auto-scrolls only when the row count grew and both cursors exist. An outgoing last row
	 * always scrolls; an incoming one scrolls only if the user was already at the bottom. Example:
	 * old count 20, new count 21, last visible position 19 equals 20 - 1, so a scroll to 20 is
	 * posted; if the last visible position was 15 the list stays put.
	 */
	private final void scrollIfNewMessage(Cursor oldCursor, Cursor newCursor) {
		if(this.recyclerView==null) return;

		if(oldCursor==null || newCursor == null) {
			return;
		}
		if(oldCursor.getCount()<newCursor.getCount()) { // a message was added
			// The new last row decides the direction: a status above 2 means outgoing.
			newCursor.moveToLast();
			boolean mine = newCursor.getShort(2)>2;
			final int p = newCursor.getCount() - 1;

			if (mine) {
				// own messages always scroll to the bottom
				recyclerView.post(() -> {
                    ChatCursorAdapter.this.recyclerView.scrollToPosition(p);
                });
			} else {
				if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
					final int i = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
					if(i==oldCursor.getCount()-1) { // if it's showing the last one
						// Posting delays the scroll until after notifyDataSetChanged has laid out
						// the new row.
						recyclerView.post(new Runnable() {
							@Override
							public final void run() {
								recyclerView.scrollToPosition(p);
							}
						});
					}
				}
			}
		}
	}

	@Override
	public final int getItemCount() {
		Cursor c = cursor;

		// A closed cursor is detached here, so this call and every later one report zero rows
		// instead of reading from it.
		if(c != null && c.isClosed()) {
			cursor = null;
		}
		c = cursor;
		return c ==null? 0 : c.getCount();
	}

	@Override
	public final long getItemId(int position) {
		Cursor c = cursor;
		// A position the cursor cannot reach gets id 0.
		return (c != null && c.moveToPosition(position)) ? c.getLong(0) : 0L;
	}

	/**
	 * Maps protocol type and direction to a view type that onCreateViewHolder must handle.
	 * Outgoing/incoming pairs: 0 gives 1/3, 12 gives 0/2, 24 gives 12/15, 3 gives 9/10, 1 gives
	 * 18/19, 28 gives 21/22, and any unlisted type gives 5/6. Types 13, 6, 22, 23, 25, 26 and 27
	 * map to a single type whatever the direction. Requires a non-null cursor.
	 */
	@Override
	public final int getItemViewType(int position) {
		final Cursor c = cursor;
		c.moveToPosition(position);
		final String content = c.getString(1);
		final short status = c.getShort(2);
		final boolean outgoing = status > 2;

		final int pType = MessageProtocol.getProtocolType(content);
		if (pType == 0) {
			return outgoing ? 1 : 3;
		} else if (pType == 12) {
			return outgoing ? 0 : 2;
		} else if (pType == 13) {
			return 4;
		} else if (pType == 24) {
			return outgoing ? 12 : 15;
		} else if (pType == 3) {
			return outgoing ? 9 : 10;
		} else if (pType == 6) {
			return 11;
		} else if (pType == 22) {
			return 13;
		} else if (pType == 23) {
			return 14;
		} else if (pType == 25) {
			return 16;
		} else if (pType == 26) {
			return 17;
		} else if (pType == 27) {
			return 20;
		} else if (pType == 1) {
			return outgoing ? 18 : 19;
		} else if (pType == 28) {
			return outgoing ? 21 : 22;
		}
		return outgoing ? 5 : 6;
	}

	/**
	 * Moves the shared cursor and needs one to be set.
	 */
	public final String getTextAt(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(1);
	}

	/**
	 * Binds a cursor row to the holder.
	 *
	 * @param holder   The {@link RecyclerView.ViewHolder}.
	 * @param position The position to bind to
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The holder's vh is whatever onCreateViewHolder stored for this view type: a ViewRefs for
		// prompt rows and a RowHolder for most others.
		MyViewHolder h = (MyViewHolder) holder;
		final Cursor cursor = this.cursor;
		final Contact contact = this.contact;
		// Everything needed from the current row is read just below, because each branch then
		// calls moveToPrevious and leaves the cursor on the row before.
		cursor.moveToPosition(position);

		Object itemView = h.vh;
		final String content = cursor.getString(1);
		final int pType = MessageProtocol.getProtocolType(content);
		final short status = cursor.getShort(2);
		final boolean mine = status > 2;
		final long dt = cursor.getLong(3);
		final String translate = cursor.getString(4);

		// Prompt rows (protocol type 13) are drawn by PromptItem into the ViewRefs holder.
		if (pType == 13) {
			// this is prompt item
			try {
				final ViewRefs h2 = (ViewRefs) itemView;
				h2.state = position;
				// the time label shows when more than eight minutes passed since the previous message
				if (cursor.moveToPrevious()) {
					final long dt1 = cursor.getLong(3);
					// Example: a previous row at 10:00:00 and this one at 10:08:01 differ by
					// 481000 ms, so the label shows; at 10:07:59 it is hidden.
					if (dt - dt1 > 480000L) {
						h2.titleText.setText(
								AppUtil.formatSameDayTime(dt, System.currentTimeMillis()));
						h2.titleText.setVisibility(View.VISIBLE);
					} else {
						h2.titleText.setVisibility(View.GONE);
					}
				} else {

					h2.titleText.setText(
							AppUtil.formatSameDayTime(dt, System.currentTimeMillis()));
					h2.titleText.setVisibility(View.VISIBLE);
				}

				final PromptItem pi = PromptItem.fromRawText(content);
				pi.bindView(this.activity, (ViewRefs) itemView);
				// Prompt rows use markReceived and only for status 0, while the other rows use
				// markSeenByTitle for any status below 2.
				if (status == 0) {
					BuddyStore.markReceived(activity.getContentResolver(), this.ownerHash);
				}
			} catch (Exception e) {
				Logger.logError(LOG_TAG,"ERROR in getView for PromptView!!", e);
			}

		} else if (pType == 24) {
			// Call records render through MessageProtocol.showCallStatus into the text bubble;
			// errors are logged so a single bad row does not stop binding.
			try {
				RowHolder vh = (RowHolder) itemView;
				if (cursor.moveToPrevious()) {
					final long time = cursor.getLong(3);
					if (dt - time > 480000L) {
						vh.nameView.setText(AppUtil.formatSameDayTime(dt, System.currentTimeMillis()));
						vh.nameView.setVisibility(View.VISIBLE);
					} else {
						vh.nameView.setVisibility(View.GONE);
					}
				} else {
					vh.nameView.setText(AppUtil.formatSameDayTime(dt, System.currentTimeMillis()));
					vh.nameView.setVisibility(View.VISIBLE);
				}
				final TextView tv = vh.statusView;

				MessageProtocol.showCallStatus(activity, tv, content, true);
				if(status<2) {
					// mark it received.
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
			} catch(Exception e) {
				Logger.logException(LOG_TAG, e);
			}
		} else if (pType != 22) {
			// Every remaining type except 22 uses a RowHolder; rows of protocol type 22 get no
			// binding in this method.
			RowHolder vh = (RowHolder) itemView;
			final ImageView vStatus = vh.avatarView;
			if (cursor.moveToPrevious()) {
				final long time = cursor.getLong(3);
				if (dt - time > 480000L) {
					vh.nameView.setText(AppUtil.formatSameDayTime(dt, System.currentTimeMillis()));
					vh.nameView.setVisibility(View.VISIBLE);
				} else {
					vh.nameView.setVisibility(View.GONE);
				}
			} else {
				vh.nameView.setText(AppUtil.formatSameDayTime(dt, System.currentTimeMillis()));
				vh.nameView.setVisibility(View.VISIBLE);
			}
			// Only outgoing rows show a delivery icon: 5 sending, 4 failed, any other outgoing
			// status sent. Incoming layouts may set no avatarView, hence the null check.
			if (mine && vStatus != null) {
				// queued
				if (status == 5) {
					vStatus.setImageResource(R.drawable.msg_stat_sending);
				} else if (status == 4) {
					vStatus.setImageResource(R.drawable.msg_stat_failed);
				} else {
					vStatus.setImageResource(R.drawable.msg_stat_sent);
				}
			}
			final TextView vBtn = vh.statusView;
			switch (pType) {
			case 28: // gif
				// The text after the four-character prefix; content shorter than four characters
				// makes substring throw, and the catch keeps the whole string.
				String cand;
				try {
					cand = content.substring(4);
				} catch (Exception ex) {
					cand = content;
				}
				if (!TextUtils.isEmpty(content) && content.startsWith(
						"T://")) {
					if (cand.startsWith("https://")) {
						ImageLoader.load(activity, cand, vh.genderView);
					} else {
						vh.genderView.setImageResource(R.drawable.gif_tab_icon);
					}
				} else {
					ImageLoader.load(activity, "http://media.example/gif/"+cand, vh.genderView);
				}
				if(status < 2) {
					// mark it received.
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				break;

			case 3: // picture thumbnail: strip the p:// prefix and load the _s variant
				String img = content.startsWith("p://") ? content.substring(4) : content;
				String path = CdnConfig.fallbackBaseUrl + img + "_s";
				Drawable d = this.drawableCache.loadDrawable(path);
				vh.genderView.setImageDrawable(d);
				if(status < 2) {
					// mark it received.
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				break;
			case 25:
				// The friend's id follows a four-character prefix; when it is missing or empty,
				// the chat's own contact id is used.
				String hiNo = content;
				try {
					hiNo = hiNo.substring(4);
				} catch(Exception e) {}
				if(hiNo==null || hiNo.length()==0) {
					hiNo = contact.hiNo;
				}

				vBtn.setText(activity.getString(R.string.someone_add_me_as_friend,
						IMWrapper.getInstance().getBuddyCached(activity.getContentResolver(), hiNo).getDisplayName(activity)));

				// The add-friend dialog opens from binding only while the row is still unseen,
				// that is with status below 2.
				if (status < 2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
					showAddFriendDialog(hiNo);
				}
				// Clears compound drawables a recycled view may still carry; the other text cases
				// do the same.
				vBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
			case 26:
				vBtn.setText(activity.getString(R.string.friend_each_other));
				if (status < 2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				vBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
			case 27:
				// The first part of the triplet is a buddy id, looked up for its display name, and
				// the other two fill the detail string; with no buddy found the name is empty.
				final String[] ss = MessageProtocol.splitTriplet(content);
				Contact c2 = IMWrapper.getBuddyByHiNo(activity, ss[0]);
				vBtn.setText(activity.getString(R.string.phone_contacts_joined,
						c2 == null ? "" : c2.getDisplayName(activity))+
						"\n"+activity.getString(R.string.new_user_in_phonebook_joined_detail, ss[1], ss[2]));

				if (status < 2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				vBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
			case 6:
				vBtn.setText(MessageProtocol.parseSystemMessage(content));
				if(status<2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				vBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
			case 11:
				vBtn.setText(activity.getText(R.string.please_update_to_see));
				if (status < 2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				vBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
			case 12:
				vBtn.setText("");
				if(status < 2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
					// Example: with 10 rows only positions 8 and 9 can start the animation, so
					// binding older plugin rows while scrolling back does not replay them.
					final int len = cursor.getCount();
					// play the animation only for one of the latest messages
					if(position<len && position > len-3) {
						BuddyStore.loadPluginAnim(activity, (ViewGroup)activity.findViewById(R.id.anim_container), content);
					}
				}
				BuddyStore.setPluginBackground(activity, vBtn, content);
				break;
			case 1:
				// GiftIcon.show gets updateListener, whose code 0 triggers a full redraw.
				String giftName = MessageProtocol.parseGiftName(content);

				GiftIcon.show(activity, vBtn, vh.badgeView, giftName, updateListener);
				// The caption is whatever follows the first '~', or "0" if there is none or it
				// sits at index 0: "xxxxrose~5" gives "5".
				String giftTitle = "0";
				try {
					int dingIndex = content.indexOf('~');
					if (dingIndex > 0) {
						giftTitle = content.substring(dingIndex + 1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				vBtn.setText(giftTitle);
				if (status < 2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				break;
			case 0:

				// A non-empty translation switches to the two-part template.
				if(translate!=null && translate.length()>0) {
					// it's translated message

					String formatted = activity.getString(
							mine? R.string.translate_template_me: R.string.translate_template_others,
							TextUtils.htmlEncode(content), TextUtils.htmlEncode(translate));
					// Both parts were HTML-escaped before going into the template, so fromHtml
					// interprets only the template's own markup; text such as "<b>" inside a
					// message stays literal.
					Spanned spanned = Html.fromHtml(formatted);

					// Smileys are applied to the styled text when a SmileyManager is available;
					// otherwise the styled text is shown as it is.
					SmileyManager sm = SmileyManager.getInstance(activity);
					SpannableStringBuilder sb;
					if (sm != null) {
						sb = new SpannableStringBuilder();
						if (!TextUtils.isEmpty(spanned)) {
							sb.append(sm.buildSmileySpannable(spanned));
						}
					} else {
						sb = new SpannableStringBuilder(spanned);
					}

					vBtn.setText(sb);

				} else {
					// Untranslated text is built by AppUtil.buildSpannableText.
					vBtn.setText(AppUtil.buildSpannableText(activity, content));
				}
				if(status < 2) {
					BuddyStore.markSeenByTitle(activity.getContentResolver(), ownerHash);
				}
				vBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
			default:
				break;
			}
		}
	}
	//***********************************************

	protected final void showAddFriendDialog(final String hiNo) {

		// setCancelable(false) below means only the two buttons can close this dialog.
		final CustomAlertBuilderNew cabn = new CustomAlertBuilderNew(activity, 1)
				.setTopIcon(R.drawable.img_gender_filter_big)
				.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

		// Looked up for the display name in the message, which is read straight from the result.
		final Contact c1 = IMWrapper.getInstance().getBuddyCached(activity.getContentResolver(),
				hiNo);

		final AlertDialog dialog = cabn.setTitle(R.string.add_contact_title).setCancelable(false)
				.setMessage(activity.getString(R.string.someone_add_me_as_friend_ask, c1.getDisplayName(activity)))
				.show();

		// The buttons are wired after show(). Accept closes the dialog first and then asks
		// IMWrapper.addBuddy to add the id, with a callback whose UI-thread step does nothing.
		cabn.setOnActionListener(R.string.accept, new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						dialog.dismiss();

						final Tracking app = (Tracking) activity.getApplicationContext();
						final ITaskCallback.Stub callback = new ITaskCallback.Stub() {
							@Override
							public final void onTaskResult(final int resultCode, final String errorMsg) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public final void run() {
									}
								});
							}
						};
						IMWrapper.getInstance().addBuddy(activity, hiNo, null, false, true, callback);
					}
				});

		// Ignore only dismisses the dialog.
		cabn.setOnActionCancelListener(R.string.ignore, new DismissClickListener(dialog));
	}

	/**
	 * Builds the view for a type from getItemViewType and stores its reference holder in
	 * MyViewHolder.vh, which onBindViewHolder casts back. Types are grouped by side; in each
	 * group, pictures (9/10) get a BubbleImageView with its arrow on the sender's edge, GIFs
	 * (21/22) a clipped image, and the rest a text bubble.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View item = null;
		RowHolder rowHolder;
		TextView text;
		MyViewHolder holder;
		switch (viewType) {
		case 0:
		case 1:
		case 5:
		case 7:
		case 9:
		case 21: // sent by me
			rowHolder = new RowHolder();
			// Picture rows keep no statusView; the image view goes in genderView, where binding
			// loads the thumbnail.
			if (viewType == 9) {
				// my picture
				item = inflateItemView(true, parent, true);
				((BubbleImageView) (rowHolder.genderView = item.findViewById(android.R.id.text1)))
						.setArrowPosition(BubbleImageView.ArrowPosition.END);
				rowHolder.avatarView = item.findViewById(android.R.id.text2);
				rowHolder.nameView = item.findViewById(android.R.id.icon2);
			} else if (viewType == 21) {
				// my gif
				item = inflater.inflate(R.layout.sub_chat_view_gif_me, parent, false);
				(rowHolder.genderView = item.findViewById(android.R.id.text1)).setClipToOutline(true);
				rowHolder.avatarView = item.findViewById(android.R.id.text2);
				rowHolder.nameView = item.findViewById(android.R.id.icon2);
			} else {
				item = inflateItemView(true, parent, false);
				text = item.findViewById(android.R.id.text1);
				rowHolder.statusView = text;
				rowHolder.avatarView = item.findViewById(android.R.id.text2);
				rowHolder.nameView = item.findViewById(android.R.id.icon2);
				// Type 0 bubbles get a fixed square of thumbSize; types 0 and 1 keep the layout's
				// link detection and every other type in this group has it cleared.
				if (viewType == 0) {
					text.setWidth(this.thumbSize);
					text.setHeight(this.thumbSize);
				} else if (viewType != 1) {
					text.setAutoLinkMask(0);
				}
				setBubbleStyle(activity, rowHolder, true);
			}
			holder = new MyViewHolder(item);
			holder.vh = rowHolder;
			break;
		case 2:
		case 3:
		case 6:
		case 8:
		case 10:
		case 11:
		case 14:
		case 16:
		case 17:
		case 20:
		case 22: // sent by others
			rowHolder = new RowHolder();
			// Incoming picture rows set no avatarView, so binding skips the delivery icon for
			// them.
			if (viewType == 10) {
				// others' picture
				item = inflateItemView(false, parent, true);
				((BubbleImageView) (rowHolder.genderView = item.findViewById(android.R.id.text1)))
						.setArrowPosition(BubbleImageView.ArrowPosition.START);
				rowHolder.nameView = item.findViewById(android.R.id.icon2);
			} else if (viewType == 22) {
				// others' gif
				item = inflater.inflate(R.layout.sub_chat_view_gif_others, parent, false);
				item.findViewById(android.R.id.title);
				(rowHolder.genderView = item.findViewById(android.R.id.text1)).setClipToOutline(true);
				rowHolder.avatarView = item.findViewById(android.R.id.text2);
				rowHolder.nameView = item.findViewById(android.R.id.icon2);
			} else {
				item = inflateItemView(false, parent, false);
				text = item.findViewById(android.R.id.text1);
				rowHolder.statusView = text;
				rowHolder.nameView = item.findViewById(android.R.id.icon2);
				// Same sizing and link rules as the outgoing group, with 2 and 3 in place of 0 and
				// 1.
				if (viewType == 2) {
					text.setWidth(this.thumbSize);
					text.setHeight(this.thumbSize);
				} else if (viewType != 3) {
					text.setAutoLinkMask(0);
				}
				setBubbleStyle(activity, rowHolder, false);
			}
			holder = new MyViewHolder(item);
			holder.vh = rowHolder;
			break;
		case 4: {
			item = activity.getLayoutInflater().inflate(
					R.layout.zsub_prompt_item, parent, false);
			// The header comes by id, but the body is child 1 of the root and its views are taken
			// by index: subtitle, avatar, time, status and a root view at 0 to 4, and the count
			// text last. Reordering the layout breaks these casts.
			final ViewGroup root = (ViewGroup) item;
			final ViewRefs holder2 = new ViewRefs();
			holder2.titleText = (TextView) item
					.findViewById(android.R.id.icon2);
			final ViewGroup viewBody = (ViewGroup) root.getChildAt(1);
			holder2.subtitleText = (TextView) viewBody.getChildAt(0);
			holder2.avatarView = (ImageView) viewBody.getChildAt(1);
			holder2.timeText = (TextView) viewBody.getChildAt(2);
			holder2.statusText = (TextView) viewBody.getChildAt(3);
			holder2.rootView = viewBody.getChildAt(4);
			holder2.countText = (TextView) viewBody.getChildAt(viewBody
					.getChildCount() - 1);
			
			holder = new MyViewHolder(item);
			holder.vh = holder2;
			break;}
		case 12: // mine, white text
			rowHolder = new RowHolder();
			item = inflateItemView(true, parent, false);
			text = item.findViewById(android.R.id.text1);
			text.setTextColor(0xFFFFFFFF);
			rowHolder.statusView = text;
			rowHolder.nameView = item.findViewById(android.R.id.icon2);
			holder = new MyViewHolder(item);
			holder.vh = rowHolder;
			break;
		case 13: {
			item = activity.getLayoutInflater().inflate(R.layout.sub_items_picture_8, parent, false);
			IconSet holder3 = new IconSet();
			final ViewGroup viewRoot = (ViewGroup)item;
			TextView titleView = (TextView) viewRoot.getChildAt(0);
			final ViewGroup holderRoot = (ViewGroup) viewRoot.getChildAt(1);
			TextView stickerView = (TextView) holderRoot.getChildAt(0);
			IMWrapper.getInstance();
			
			// Eight icons in two rows of four: holderRoot children 2 and 3 each give four
			// ImageViews, filling indices 0 to 3 and 4 to 7.
			holder3.icons = new ImageView[8];
			final ViewGroup iconRow1 = (ViewGroup) holderRoot.getChildAt(2);
			for(int i=0;i<4;i++) {
				holder3.icons[i] = (ImageView) iconRow1.getChildAt(i);
			}
			final ViewGroup iconRow2 = (ViewGroup) holderRoot.getChildAt(3);
			for(int i=4;i<8;i++) {
				holder3.icons[i] = (ImageView) iconRow2.getChildAt(i-4);
			}
			holder = new MyViewHolder(item);
			holder.vh = holder3;
			break;
		}
		case 15: // others, white text
			rowHolder = new RowHolder();
			item = inflateItemView(false, parent, false);
			text = item.findViewById(android.R.id.text1);
			text.setTextColor(0xFFFFFFFF);
			rowHolder.statusView = text;
			rowHolder.nameView = item.findViewById(android.R.id.icon2);
			holder = new MyViewHolder(item);
			holder.vh = rowHolder;
			break;
		// Gift layouts clear link detection and use dark gray text; badgeView receives the gift
		// icon when bound.
		case 18: // R gift
			rowHolder = new RowHolder();
			item = inflater.inflate(R.layout.sub_chat_gift_me, parent, false);
			text = item.findViewById(android.R.id.text1);
			text.setAutoLinkMask(0);
			text.setTextColor(0xFF444444);
			rowHolder.statusView = text;
			rowHolder.nameView = item.findViewById(android.R.id.icon2);
			rowHolder.avatarView = item.findViewById(android.R.id.text2);
			rowHolder.badgeView = item.findViewById(R.id.iv_gift);
			holder = new MyViewHolder(item);
			holder.vh = rowHolder;
			break;
		case 19: // L gift
			rowHolder = new RowHolder();
			item = inflater.inflate(R.layout.sub_chat_gift_others, parent, false);
			text = item.findViewById(android.R.id.text1);
			text.setAutoLinkMask(0);
			text.setTextColor(0xFF444444);
			rowHolder.statusView = text;
			rowHolder.nameView = item.findViewById(android.R.id.icon2);
			rowHolder.badgeView = item.findViewById(R.id.iv_gift);
			holder = new MyViewHolder(item);
			holder.vh = rowHolder;
			break;
		// Unknown types produce no holder, and the listener step below is skipped because no view
		// was inflated.
		default:
			holder = null;
			break;
		}

		// Every created row gets the same long-click and click listeners, each given this adapter
		// and the holder.
		if(item!=null) {
			item.setOnLongClickListener(new ItemLongClickListener(this, holder));
			item.setOnClickListener(new ItemClickListener(this, holder));
		}
		
		return holder;
	}

	/**
	 * Moves the shared cursor like getTextAt.
	 */
	public final long getTimestampAt(int position) {
		Cursor c = this.cursor;
		c.moveToPosition(position);
		return c.getLong(3);
	}



	public final boolean isOutgoing(int position) {
		Cursor c = this.cursor;
		c.moveToPosition(position);
		return (c.getShort(2) > 2);
	}

	/**
	 * Reads the row chosen by handleItemClick or showPendingDialog; status 4 marks a failed send.
	 */
	public final boolean isFailed() {
		Cursor c = this.cursor;
		c.moveToPosition(selectedPosition);
		return (c.getShort(2) == 4);
	}

	/**
	 * Routes a tap by the row's protocol type. The position is read at click time, and
	 * NO_POSITION, returned while the holder is not bound to a position, is ignored.
	 */
	public final void handleItemClick(MyViewHolder h) {
		final Activity act = this.activity;
		final int ix = h.getAdapterPosition();
		if (ix == RecyclerView.NO_POSITION) {
			return;
		}
		final String content = getTextAt(ix).toString();

		final int pType = MessageProtocol.getProtocolType(content);
		switch (pType) {

		case 25:
			String hiNo2 = content;
			try {
				hiNo2 = hiNo2.substring(4);
			} catch(Exception e) {}
			if(hiNo2==null || hiNo2.length()==0) {
				hiNo2 = contact.hiNo;
			}
			// Only ids with no existing record get the add-friend dialog; a known friend's row
			// does nothing.
			final boolean isFriend = BuddyStore.hasRecord(activity, hiNo2);
			if(!isFriend) showAddFriendDialog(hiNo2);
			break;

		case 3:
			Intent it = new Intent(act, ImageViewActivity2.class);
			String path = content;
			try {
				// Opens the full image, without the "_s" thumbnail suffix; the timestamp and the
				// stripped name go along as extras.
				path = path.substring(4);
			} catch (Exception ex) {
				Logger.logError("protocol", "ERROR in parsePicFileName", ex);
			}
			it.setData(
					Uri.parse(CdnConfig.fallbackBaseUrl + path));
			it.putExtra("live.10.dt", (long)getTimestampAt(ix));
			it.putExtra("live.10.dt3", path);
			activity.startActivityForResult(it, 1232);
			break;
		case 12:
			BuddyStore.loadPluginAnim(activity, (ViewGroup)activity.findViewById(R.id.anim_container), content);
			break;

		case 11:
			BuddyStore.openMarketPage(act);
			break;

		case 6:
			// Only the system message ending with the crystal explanation string opens a dialog;
			// redeem starts CrystalActivity and share calls BuddyStore.shareApp.
			if(content.endsWith(activity.getString(R.string.crystal_explain))) {
				final CustomAlertBuilderNew cabn = new CustomAlertBuilderNew(act, 1)
						.setTopIcon(R.drawable.img_add_request_big)
						.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

				cabn.setTitle(R.string.group_choose)
						.setMessage(R.string.crystal_explain)
						.setCancelable(true);
				cabn.setOnActionCancelListener(R.string.redeem, new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						Intent it = new Intent(act, CrystalActivity.class);
						activity.startActivityForResult(it, 996);
						ActivityNavigator.applyTransition(act);
					}
				});
				cabn.setOnActionListener(R.string.share, new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						BuddyStore.shareApp(activity);
					}
				});
				cabn.show();
			}
			break;
			case 13: {
				final PromptItem pi = PromptItem.fromRawText(content);
				String ownerHiNo = contact.hiNo;
				pi.performAction(act);
				break;
			}
			case 27: {
				final String[] ss = MessageProtocol.splitTriplet(content);
				// An unknown buddy opens its profile; an existing record only shows a toast.
				if(!BuddyStore.hasRecord(activity, ss[0])) {
					ChatLauncher.openProfileAt(activity, IMWrapper.getBuddyByHiNo(act, ss[0]), 4);
				} else {
					AppUtil.showLongToast(activity, R.string.error_already_in_friend_list);
				}
				break;}

			case 28: {
				if (!TextUtils.isEmpty(content) && content.startsWith("T://")) {
					Intent gifIntent = new Intent(act, TenorGifViewActivity.class);
					String gifUrl = content;
					try {
						gifUrl = gifUrl.substring(4);
					} catch (Exception e) {}
					gifIntent.putExtra("live.10.dt", gifUrl);
					gifIntent.putExtra("live.10.dt2", getTimestampAt(ix));
					if (ix == 0 || ix == getItemCount() - 1) {
						gifIntent.putExtra("live.10.dt9", true);
					}
					activity.startActivityForResult(gifIntent, 1232);
				} else if (!TextUtils.isEmpty(content) && content.startsWith("G://")) {
					Intent gifIntent = new Intent(act, TenorGifViewActivity.class);
					String gifName = content;
					try {
						gifName = gifName.substring(4);
					} catch (Exception e) {}
					gifIntent.putExtra("live.10.dt", "http://media.example/gif/" + gifName);
					gifIntent.putExtra("live.10.dt2", getTimestampAt(ix));
					if (ix == 0 || ix == getItemCount() - 1) {
						gifIntent.putExtra("live.10.dt9", true);
					}
					activity.startActivityForResult(gifIntent, 1232);
				}
				break;
			}

			case 1: {
                final Cursor cursor = this.cursor;
                cursor.moveToPosition(ix);

                final short status = cursor.getShort(2);
                // A failed (4) or sending (5) gift remembers the row and opens dialog 1189, which
                // can read it back through getSelectedPosition or isFailed.
                if (status == 4
                        || status == 5) {
                    selectedPosition = ix;
                    act.showDialog(1189);
                } else {
                    if(act instanceof ChatActivity) {
                        ChatActivity ca = (ChatActivity)act;
                        // The file name is the text between index 4 and the first '~', or the end
                        // if there is no '~'. The next step drops 4 more characters.
                        final int tildeIndex = content.indexOf("~");
                        // Example: "abcdxxxxrose~3" has '~' at 12, giving "xxxxrose", and the next
                        // step leaves "rose" as the input text.
                        String fileName = content.substring(4, tildeIndex < 0 ? content.length() : tildeIndex);
                        try {
                            fileName = fileName.substring(4);
                        } catch (Exception ex) {
                            Logger.logError("protocol", "ERROR in parseGiftSmallFileName", ex);
                        }
                        ca.setInputText(fileName);
                    }


                }
                break;
			}
			default:
				break;
			}

	}

	/**
	 * Opens dialog 1189 for a row outside the click path; -1 means no row and is ignored.
	 */
	public final void showPendingDialog(int pos) {
		if(pos==-1) return;
		this.selectedPosition = pos;

		activity.showDialog(1189);
	}


	/**
	 * Clear the drawable cache.
	 */
	public final void clearCache() {
		drawableCache.recycleAll();
	}

	

	/**
	 * Copies only the sync key from c1 into the held contact, and only when it is non-null and
	 * differs.
	 */
	public final void updateContactName(Contact c1) {
		final String syncKey = c1.syncKey;
		if(syncKey!=null && !syncKey.equals(this.contact.syncKey)) {
			this.contact.updateSyncKey(syncKey);
		}
	}

	public final Cursor getCursor() {
		return cursor;
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}

	
	private static final String LOG_TAG = "ChatcursoAdper";
}
