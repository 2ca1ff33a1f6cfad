/*
 * Gathers the app's contact and account operations behind static and instance entry points that
 * check the network and session first and then run the real work on ChatService.executor. Outcomes
 * return through callbacks as integer codes, and several paths report 19235 when offline or 103
 * when there is no session. Contact lookups read ChatService.userCache and TrackingInstant;
 * lookups by id are merged through the shared pendingIds set, which both fetchBuddyInfo and the
 * 300 ms batching in fetchBuddiesLater use. Server replies that carry a score value "j" update
 * ChatService.userScores, and handleErrorCode compares the sync key taken from it with the stored
 * one to decide whether a full buddy resync is needed. loadBuddyPage fills the public friendNames
 * and otherNames lists page by page, with one loading flag per page type.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.api.request.BlockRequest;
import app.api.request.DeleteRequest;
import app.api.request.GetZanRequest;
import app.buddy.AppPrefs;
import app.buddy.AvatarCache;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;
import app.buddy.UploadTask;
import app.call.ui.ItemCallback;
import app.call.ui.ListCallback;
import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.billing.AppUtil;
import app.billing.BuddySyncManager;
import logging.AppLogger;
import app.request.AccountRequest;
import app.request.ApiJsonRequest;
import app.request.BinaryFetcher;
import app.request.IdSetRequest;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.json.JSONArray;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public final class IMWrapper {

    // Every construction also replaces the static instance, so getInstance then returns the newest
    // object.
    protected IMWrapper() {
		instance = this;
	}
	// Created on the first batched lookup in fetchBuddiesLater and reused afterwards to delay and
	// merge requests.
	private Handler handler;
	// Appended page by page by loadBuddyPage for type 1, and for type 2 from the "k" array; null
	// until the first page arrives.
	public ArrayList<String> friendNames = null;
	// One flag per page type 0, 1 and 2; each is set while that type's request runs so the same
	// type is not requested twice at once.
	private boolean[] loadingFlags = new boolean[] { false, false, false };
	// Appended by loadBuddyPage for type 0, and for type 2 from the "d" array.
	public ArrayList<String> otherNames = null;
	// Ids with a lookup queued or running; shared by fetchBuddyInfo and fetchBuddiesLater, so an
	// id pending in one is skipped by the other.
	private final Set<String> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	// Callbacks for batched lookups, keyed by the requesting activity's simple class name, so a
	// later call from the same class replaces the earlier callback.
	private final ConcurrentHashMap<String, ItemCallback> listeners = new ConcurrentHashMap<>();
	// Ids that fetchBuddiesLater skips; it is filled and read through getIgnoredIds.
	private final Set<String> ignoredIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	// Queues an UploadTask only when online and a session exists; in either failing case a toast
	// is shown if the context is an Activity, and otherwise nothing happens at all.
	public static void uploadFile(Context context,
								  final File srcFile,
                                  final File targetName,
                                  final boolean reset,
								  final UpdateListener notify) {
    	if (!AppUtil.isNetworkConnected(context)) {
    		if (context instanceof Activity) {
    			AppUtil.showLongToast((Activity) context, R.string.error_network_not_available);
    		}
    		return;
    	}
		if (!TrackingInstant.hasSession()) {
			if (context instanceof Activity) {
                AppUtil.showLongToast((Activity) context, R.string.error_not_connected);
    		}
			return;
		}
		// The cached avatar is cleared before the upload is queued.
		AvatarCache.clearAvatar();
		ChatService.executor.execute(new UploadTask(context, srcFile, targetName, reset, notify));
		
	}

	// Returns true when the received key follows the stored one by the accepted step, for example
	// stored 7 and received 8 give diff 1, or stored 15 and received 0 give -15. Any other gap
	// wipes the recent records, starts a full BuddySyncManager sync and returns false.
	public static boolean handleErrorCode(Context context, int syncKey) {
		int diff = syncKey - AppPrefs.getSyncKey(context);
		if (diff != 1 && diff != -15) {
			BuddyStore.deleteRecentRecords(context, null);
			BuddySyncManager.getInstance().startSync(context, null, false);
			return false;// sync required
		} else {
			return true;// no sync required
		}
	}

	// Checks run in order and the first failure reports its code and stops: no sync key yet or a
	// non-numeric id gives 159, an id already stored or a system sender gives 121 plus a
	// broadcast, offline gives 19235, and no session gives 103.
	public static void addBuddy(Context context,
                                final String userId,
                                final String message,
                                final boolean isPending,
                                final boolean isPrivate,
                                final ITaskCallback.Stub callback) {
		try {
			if (AppPrefs.getSyncKey(context) == -1) {
				callback.onTaskResult(159, context.getString(R.string.error_try_later));
				return;
			} else if (!AppUtil.isDigitsOnly(userId)) {
				callback.onTaskResult(159, context.getString(R.string.error_try_later));
				return;
			}
			if (BuddyStore.hasRecord(context, userId)) {
				ChatService.resultNotifier.broadcastErrorCode(-1, context.getString(R.string.error_already_in_list_new));
				callback.onTaskResult(121, context.getString(R.string.error_already_in_list_new));
				return;
			}

			if (AppUtil.isSystemSenderId(userId)) {
				ChatService.resultNotifier.broadcastErrorCode(-1, context.getString(R.string.error_invalid));
				callback.onTaskResult(121, context.getString(R.string.error_invalid));
				return;
			}

			// check network
			if (!AppUtil.isNetworkConnected(context)) {
				callback.onTaskResult(19235, null);
				return;
			}

			if (!TrackingInstant.hasSession()) {
				callback.onTaskResult(103, null);
				return;
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

		ChatService.executor.execute(new AddBuddyCallTask(context, userId, message, isPending, isPrivate, callback));
	}

	// Same gate as addBuddy, but it reports through an UpdateListener, and the duplicate broadcast
	// names the existing contact when it can be found.
	public static void addBuddyFromActivity(final Activity context,
                                            final String userId,
                                            final String message,
                                            final UpdateListener listener) {

		try {
			if (AppPrefs.getSyncKey(context) == -1) {
				listener.onUpdate(159, context.getString(R.string.error_try_later));
				return;
			} else if (!AppUtil.isDigitsOnly(userId)) {
				listener.onUpdate(159, context.getString(R.string.error_try_later));
				return;
			}
			if (BuddyStore.hasRecord(context, userId)) {
				Contact contact = getBuddyByHiNo(context, userId);
				if (contact != null) {
					final String friendName = contact.getDisplayName(context);
					ChatService.resultNotifier.broadcastErrorCode(-1, context.getString(R.string.error_already_in_friend_list, friendName));
				} else {
					ChatService.resultNotifier.broadcastErrorCode(-1, context.getString(R.string.error_already_in_list_new));
				}
				listener.onUpdate(121, context.getString(R.string.error_already_in_list_new));
				return;
			}

			// check network
			if (!AppUtil.isNetworkConnected(context)) {
				listener.onUpdate(19235, null);
				return;
			}

			if (!TrackingInstant.hasSession()) {
				listener.onUpdate(103, null);
				return;
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

		ChatService.executor.execute(new com.velbetro.sayhi.AddBuddyTask(context, userId, message, listener));
	}

	// With add true the server reply may carry "j", whose sync key is checked by handleErrorCode;
	// when no full resync is needed, only this contact's recent records are dropped and the new
	// key is stored. The listener is called on the executor thread and only on success.
	public static void syncBuddy(final Activity context,
                                 final String hiNo,
                                 final boolean add,
                                 final UpdateListener listener) {
		if (add) {
			ChatService.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						final BlockRequest r = new BlockRequest(context, true, hiNo);
						if (r.execute() == 0) {
							if (r.response.has("j")) {
								long scores = r.response.getLong("j");
								ChatService.userScores = scores;
								// Takes the sync key from the score value returned by the server.
								final int syncKey = MessageProtocol.extractTypeBits(scores);
								if (IMWrapper.handleErrorCode(context, syncKey)) {
									BuddyStore.deleteRecentRecords(context, hiNo);
									AppPrefs.setSyncKey(context, syncKey);
								}
							}

							if (listener != null) {
								listener.onUpdate(0, null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ChatService.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						final BlockRequest r = new BlockRequest(context, false, hiNo);
						if (r.execute() == 0 && listener != null) {
							listener.onUpdate(0, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	// Without a session or network this reports 195 at once, with the network message when offline
	// and the try-later message otherwise.
	public static void deleteAccount(final Context context,
									 final ITaskCallback.Stub callback,
                                     final String hiNo) {
		if (!TrackingInstant.hasSession() || !AppUtil.isNetworkConnected(context)) {
			try {
				callback.onTaskResult(195,
                        !AppUtil.isNetworkConnected(context) ?
                                context.getString(R.string.error_network_not_available) :
                                context.getString(R.string.error_try_later));
			} catch (RemoteException ignored) {

			}
			return;
		}
		ChatService.executor.execute(new Runnable() {
			@Override
			public void run() {
				String msg = "";
				final AccountRequest r = new AccountRequest(ChatService.myHiNo, hiNo);
				final int res = r.execute();
				// Both 0 and 195 count as a finished deletion; every other code gets the
				// send-failed message, and the raw code is always passed on.
				switch (res) {
				case 0:
					msg = context.getString(R.string.delete_account_done);
					break;
				case 195:
					msg = context.getString(R.string.delete_account_done);
					break;
				default:
					msg = context.getString(R.string.msg_status_send_failed);
					break;
				}
				try {
					callback.onTaskResult(res, msg);
				} catch (RemoteException ignored) {

				}
			}
		});
	}

	// Runs on the executor and reports through callback: offline gives 19235, no session gives
	// 103, and a server code other than 0 is passed on unchanged.
	private final class AddBuddyDirectTask implements Runnable {

		private final Activity context;
		private final ITaskCallback.Stub callback;
		private final String userId;

		AddBuddyDirectTask(final Activity context, final ITaskCallback.Stub callback, final  String hiNo) {
			this.context = context;
			this.callback = callback;
			this.userId = hiNo;
		}

		@Override
		public void run() {

			try {
				if (!AppUtil.isNetworkConnected(context)) {
					callback.onTaskResult(19235, null);
					return;
				}

				if (!TrackingInstant.hasSession()) {
					callback.onTaskResult(103, null);
					return;
				}

				final DeleteRequest r = new DeleteRequest(context,  userId);

				final int result = r.execute();
				if (result == 0) {
					// On success the contact is read from the provider without loading it; the
					// callback gets 0 only if that contact exists, and otherwise the task ends
					// with no callback.
					Contact contact = TrackingInstant.getUser(context.getContentResolver(), userId, false);
					long scores = r.response.getLong("j");
					ChatService.userScores = scores;
					final int syncKey = MessageProtocol.extractTypeBits(scores);
					// The sync-key check and the store updates are posted to the UI thread instead
					// of running on the executor.
					context.runOnUiThread(new ApplyBuddyTask(syncKey));
					if (contact != null) {
						if (callback != null) {
							try {
								callback.onTaskResult(0, null);
							} catch (Exception ignored) {
							}
						}
					}
					return;

				}
				if (callback != null) {
					try {
						callback.onTaskResult(result, null);
					} catch (Exception ignored) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * When handleErrorCode reports that no full resync is needed, this drops the contact's
		 * recent records and stores the new key; otherwise handleErrorCode has already cleared the
		 * records and started a sync.
		 */
		private final class ApplyBuddyTask implements Runnable {

			private final int syncKey;

			ApplyBuddyTask(final int syncKey) {
				this.syncKey = syncKey;
			}

			@Override
			public void run() {
				if (IMWrapper.handleErrorCode(context, syncKey)) {
					BuddyStore.deleteRecentRecords(context, userId);
					AppPrefs.setSyncKey(context, syncKey);
				}
			}
		}
	}

	// With forceFetch every id goes to the network and the known-contact list stays empty.
	// Otherwise known contacts are collected, and if any id is unknown, FriendSyncTask receives
	// both the unknown ids and the partial list and becomes the only one to call back. An empty id
	// list gives onListLoaded(0) with an empty list right away.
	public static void fetchBuddyListByNos(Context context,
										   ArrayList<String> HiNoList,
										   ListCallback callback,
										   boolean forceFetch) {
		try {
			ArrayList<Contact> buddyList = new ArrayList<>();
			HashSet<String> newHiNoList = null;
			for (int i = 0, size = HiNoList.size(); i < size; i++) {
				String hiNo = HiNoList.get(i);

				if (forceFetch) {
					if (newHiNoList == null) {
						newHiNoList = new HashSet<>();
					}
					newHiNoList.add(hiNo);
				} else {
					Contact b = getBuddyByHiNo(context, hiNo);
					if (b == null) {
						if (newHiNoList == null) {
							newHiNoList = new HashSet<>();
						}
						newHiNoList.add(hiNo);
						continue;
					} else {
						buddyList.add(b);
					}
				}

			}
			if (newHiNoList != null) {
				ChatService.executor.execute(new FriendSyncTask(newHiNoList, context, buddyList, callback));
				return;
			}
			callback.onListLoaded(0, buddyList);
		} catch (Exception e) {
			AppLogger.logError(TAG, "ERROR in fetchBuddyListByHiNoLIst", e);
		}
	}

	// Skips an empty icon name, an icon already being downloaded, or no network. The icon is
	// fetched by the key userId + "_" + md5, so "42" and "ab" give "42_ab", and it is written
	// under the name iconName in CdnConfig.fallbackBaseUrl.
	public static void fetchUserIcon(Context context,
									 final String userId,
									 final String md5,
									 final String iconName,
									 final  UpdateListener notify) {
		try {
			if (iconName == null || iconName.length() == 0 ) {
				return;
			}
			if (ChatService.inProgressIds.contains(iconName)) {
				return;
			}
			if (!AppUtil.isNetworkConnected(context)) {
				return;
			}
			ChatService.executor.execute(new Runnable() {
				@Override
				public void run() {
					// Marks the icon as in progress for the whole download; the finally block
					// clears the mark on every exit path.
					ChatService.inProgressIds.add(iconName);
					try {
						byte[] bb = BinaryFetcher.fetchBinary( userId + "_" + md5);
						if (bb != null && bb.length > 0) {
							File file = new File(CdnConfig.fallbackBaseUrl, iconName);
							if (!file.exists()) {
								file.createNewFile();
							}
							final FileOutputStream fos = new FileOutputStream(file);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							try {
								bos.write(bb);
							} finally {
								bos.close();
							}
						} else {
							// An empty or null download is logged and notify is not called; notify
							// runs only after the file has been written.
							Log.e(TAG, "ERROR in get data is null!!!");
							return;
						}
					} catch (Exception e) {
						AppLogger.logError(TAG, "ERROR in _fetchUserIcon", e);
						return;
					} finally {
						ChatService.inProgressIds.remove(iconName);
					}

					try {
						notify.onUpdate(0, iconName);
					} catch (Exception ignored) {

					}
				}
			});
		} catch (Exception e) {
			AppLogger.logError(TAG, "ERROR in fetchImageByIconName", e);
		}
	}

    /**
	 * Refreshes the user when the icon file is already present, otherwise fetches the icon.
	 * @param context context
	 * @param userId user id
	 * @param iconUrl icon file name
	 */
	public static void fetchUserIconIfNeeded(Context context, String userId, String iconUrl) {
		// The in-progress set is checked here with the user id, whereas fetchUserIcon checks it
		// with the icon name.
		if (userId == null || ChatService.inProgressIds.contains(userId) || iconUrl.equals("")) {
			return;
		}

		try {
			File f = new File(CdnConfig.fallbackBaseUrl, iconUrl);
			if (f.exists()) {
                // The icon file already exists, so only the user update is sent and nothing is
                // downloaded.
                ChatService.notifyUserUpdate(context, userId);
			} else {
                ChatService.fetchIconAsync(context, userId, iconUrl);
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "ERROR in fetchOnuserIcon!", e);

		}
	}

	// Returns a user from ChatService.userCache when present, otherwise reads it through
	// TrackingInstant; any exception is logged and null is returned.
	public static Contact getBuddyCached(ContentResolver cr, String hiNo) {
        try {
            if (ChatService.userCache.containsKey(hiNo)) {
            	return (ChatService.userCache.get(hiNo));
            }
            return TrackingInstant.getUser(cr, hiNo, true);
        }catch (Exception e) {
            AppLogger.logError(TAG, "ERROR in getBuddyByHiNoW", e);
            return null;
		}
	}
	// Loads the user through TrackingInstant.getUserOrLoad; any exception is logged and turned
	// into null, so callers must handle null.
	public static Contact getBuddyByHiNo(Context context, String hiNo) {
		try {
			return TrackingInstant.getUserOrLoad(context, hiNo);
		} catch (Exception e) {
			AppLogger.logError(TAG, "ERROR in getBuddyByHiNo", e);
			return null;
		}
	}

	// Lazily creates the shared object on the first call.
	public static IMWrapper getInstance() {
		if (instance == null) {
			instance = new IMWrapper();
		}
		return instance;
	}

	// Never returns null: a missing or empty own hiNo becomes "".
	public static String getMyHiNo() {
		String myHiNo = ChatService.myHiNo;
		if (myHiNo != null && myHiNo.length() > 0) {
			return ChatService.myHiNo;
		}
        return "";
    }


    public static String getMyIconLink() {
		try {
			return ChatService.iconLink;
		} catch (Exception e) {
			Log.e(TAG, "ERROR in getMyIconLink");
			return "";
		}

	}

	public static void login(Activity activity,
                             int accountType, String account, String pwd,
                             String uuId,
                             String token,
                             ITaskCallback.Stub callback,
                             String packageName, int UPDATE_VERSION, String OS_VERSION, String ACTIVITY_NAME, String countryIso, String countryName,
                             String hiName,
                             String villAge,
                             long birthday) {
		try {
			ChatService.getInstance(activity).login(accountType, account, pwd, true, callback,
					uuId, token,
                    packageName, UPDATE_VERSION, OS_VERSION, ACTIVITY_NAME, countryIso, countryName,
					hiName, villAge, birthday);
		} catch (Exception e) {
			AppLogger.logError(TAG, "ERROR in login!!", e);
		}
	}

	// Cancels pending result notices and, if present, the timer stored under key 999 in
	// BuddyStore.timers, removing it from the map.
	public static void removeNotification() {
		try {
			if (ChatService.resultNotifier != null) {
				ChatService.resultNotifier.cancelPending();
			} else {
				Log.e(TAG, "mService is null here when removeNotification called!!!(should be fixed)");
			}
			try {
				if (BuddyStore.timers.containsKey(999)) {
					BuddyStore.timers.remove(999).cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "ERROR in removeNotification!!!", e);
		}
	}

    public static void sendTo(Context context,
                              String hiNo,
                              String msg,
                              boolean secret,
                              String msgId, ITaskCallback.Stub callback) {
		try {
			ChatService.getInstance(context).sendMessage(hiNo, msg, secret, msgId, callback);
		} catch (Exception e) {
			AppLogger.logError(TAG, "ERROR in sendTo", e);
		}
	}

	// Quietly does nothing without a session and network; otherwise ClearPromptTask runs on the
	// executor.
	public final void removeRatePrompt(final Context context,
                                       final String link,
                                       final String hiNo,
                                       final boolean fromMarket) {
		try {
			if (TrackingInstant.hasSession() && AppUtil.isNetworkConnected(context)) {
				ChatService.executor.execute(new ClearPromptTask(this, link, fromMarket, hiNo, context));
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	private static final String TAG = "IMWrap";
	public static IMWrapper instance;
	// Looks up one id on the server unless it is empty or already pending. Only the first contact
	// in the reply is used: it is cached, written to the store, its dialog record is stamped with
	// the current time, and the callback gets it. The id leaves pendingIds in finally, so a failed
	// lookup can be tried again.
	public final void fetchBuddyInfo(final Context context, final String hiNo, final ItemCallback callback) {
		if (hiNo == null || hiNo.length() == 0) {
			return;
		}
		if (pendingIds.contains(hiNo)) {
			return;
		}

		pendingIds.add(hiNo);
		ChatService.executor.execute(new Runnable() {
			@Override
			public void run() {
			try {
				HashSet<String> searchList = new HashSet<>();
				searchList.add(hiNo);

				final ApiJsonRequest<Contact> r = new IdSetRequest(searchList);
				if (r.execute() == 0) {
					for (Contact b : r.getList()) {
						ChatService.userCache.put(b.hiNo, b);
						BuddyStore.refreshBuddy(context.getContentResolver(), b);
						BuddyStore.updateDialogRecord(context, b, -1, System.currentTimeMillis());
						try {
							if (callback != null) {
								callback.onItemSelected(0, b);
							}
						} catch (Exception ignored) {

						}
						break;
					}

				}

			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			} finally {
				pendingIds.remove(hiNo);
			}
		}});

	}

	// Batches lookups: each new id restarts a 300 ms timer, so ids added within that window go out
	// together in one BuddyListFetchTask. An id already pending does not restart the timer, and an
	// ignored id still registers the caller's callback.
	public final synchronized void fetchBuddiesLater(final Activity context, final String userId, final ItemCallback callback) {
		if (userId == null || userId.length() == 0) {
			return;
		}
		listeners.put(context.getClass().getSimpleName(), callback);
		if (ignoredIds.contains(userId)) {
			return;
		}
		if (pendingIds.add(userId)) {
			final Context appContext = context.getApplicationContext();
			if (handler == null) {
				// The no-argument Handler binds to the Looper of the thread that makes the first
				// call, so later messages run on that thread.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 1966:
								// Takes a snapshot and clears the set before queuing, so ids added
								// while the fetch runs start a new batch.
								ArrayList<String> contactList = new ArrayList<String>(pendingIds);
								pendingIds.clear();
								if (contactList.size() > 0) {
									try {
										HashSet<String> idSet = new HashSet<>(contactList);
										ChatService.executor.execute(new BuddyListFetchTask(IMWrapper.this, idSet, appContext));
									} catch (Exception e) {
										AppLogger.logError(TAG, "ERROR in fetchBuddyListByHiNoLIst", e);
									}
								}
								break;
						}
					}
				};
				handler.sendEmptyMessageDelayed(1966, 300);
			} else {
				handler.removeMessages(1966);
				handler.sendEmptyMessageDelayed(1966, 300);
			}
		}

	}

	// Types 0 and 1 read otherNames and friendNames, and any other type reads both. A page counts
	// as present when the list is longer than offset: with 20 names, offset 10 is answered at once
	// with 0, while offset 20 triggers a fetch.
	public final void loadBuddyPage(final Context context, final int type, final int offset, final UpdateListener listener) {

		if (type == 0) {
			if ((otherNames != null && otherNames.size() > offset)) {
				listener.onUpdate(0, type);
				return;
			}
		} else if (type == 1) {
			if ((friendNames != null && friendNames.size() > offset)) {
				listener.onUpdate(0, type);
				return;
			}
		} else {
			if ((friendNames != null && friendNames.size() > offset) ||
					otherNames != null && otherNames.size() > offset) {
				listener.onUpdate(0, type);
				return;
			}
		}

		// Offline gives 19235; while a request of the same type is already running, the call
		// returns without notifying the listener.
		if (!AppUtil.isNetworkConnected(context)) {
			listener.onUpdate(19235, type);
		} else if (!loadingFlags[type]) {
			loadingFlags[type] = true;
			ChatService.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						GetZanRequest request = new GetZanRequest(type, offset);
						final int result = request.execute();
                        if (result == 0) {
							if (type == 1) {
								if (friendNames == null) {
									friendNames = new ArrayList<>();
								}
                                JSONArray jsonArray = request.response.getJSONArray("d");
								for (int i = 0, len = jsonArray.length(); i < len; i++) {
									friendNames.add(jsonArray.getString(i));
								}
                            } else if (type == 0) {
								if (otherNames == null) {
									otherNames = new ArrayList<>();
								}
                                JSONArray jsonArray = request.response.getJSONArray("d");
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
									otherNames.add(jsonArray.getString(i));
								}
                            } else {
								JSONArray otherList = request.response.getJSONArray("d");
								if (otherNames == null) {
									otherNames = new ArrayList<>();
                                }
								for (int i = 0, len = otherList.length(); i < len; i++) {
									otherNames.add(otherList.getString(i));
                                }
								if (friendNames == null) {
									friendNames = new ArrayList<>();
                                }
								JSONArray friendList = request.response.getJSONArray("k");
								for (int i = 0, len = friendList.length(); i < len; i++) {
									friendNames.add(friendList.getString(i));
								}
                            }
                        }
						// The result goes to the listener before the flag is cleared; the lists
						// are only appended to, never reset.
						listener.onUpdate(result, type);
						loadingFlags[type] = false;
					} catch (Exception e) {
						e.printStackTrace();
						listener.onUpdate(159, type);
						loadingFlags[type] = false;
					}
				}
			});
		}

	}

	// Package-level access to the batching state for the tasks that receive this object.
	static ConcurrentHashMap<String, ItemCallback> getListeners(IMWrapper manager) {
		return manager.listeners;
	}

	static Set<String> getIgnoredIds(IMWrapper manager) {
		return manager.ignoredIds;
	}

    public static void setAlias(final Activity context, final String hiNo, final String customText, ITaskCallback.Stub callback) {
		ChatService.executor.execute(new BuddyRequestTask(hiNo, customText, context, callback));
	}

    // Queues AddBuddyDirectTask, which reports through callback from the executor thread.
    public final void addBuddyDirect(final Activity context, final String hiNo, final ITaskCallback.Stub callback) {
		ChatService.executor.execute(new AddBuddyDirectTask(context, callback, hiNo));
	}

}
