/*
 * Acts as the app's chat service binder object: it logs in with a LoginRequest on the shared
 * executor, copies the server's JSON reply into static fields and stores, then receives events
 * either through WsManager or through a polling loop driven by message 1 on chatHandler. Outgoing
 * texts, stamps and pictures first insert a BuddyStore row keyed by a timestamp and then send on
 * the executor; result codes pass through onSendFinished and handleSendResult, which mark that row
 * acknowledged or delivered and broadcast errors through resultNotifier. Work requested without a
 * session is queued in pendingTasks and flushed, with pendingFiles, at the end of a successful
 * login. Most state is static and shared: myHiNo, currentContact, the caches, fetchUrl and the
 * lazily built singleton that resetSession drops.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import live.brainbattle.R;
import live.brainbattle.Tracking;
import live.brainbattle.TrackingInstant;

import org.json.JSONArray;

import app.api.request.PhotoUploadRequest;
import app.api.request.StampRequest;
import app.api.request.TranslateRequest;
import app.api.request.UpdateProfileRequest;
import app.billing.AppUtil;
import app.billing.BuddySyncManager;
import app.billing.RegistrationStore;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.buddy.ChatEventNotifier;
import app.buddy.MessageProtocol;
import app.buddy.NotificationHelper;
import app.buddy.SwitchListener;
import app.call.AvatarHelper;
import app.chat.BitmapCache;
import app.chat.Contact;
import app.chat.GiftIcon;
import logging.Logger;
import app.request.AccountRequest;
import app.request.BaseRequest;
import app.request.BinaryFetcher;
import app.request.ConnectionChecker;
import app.request.DeviceRequest;
import app.request.EventListRequest;
import app.request.LoginRequest;
import remote.IRemoteService;
import app.call.ui.PendingTask;
import app.call.ui.TimestampSource;
import app.call.ui.UpdateListener;
import upload.ExceptionLogger;

public final class ChatService extends IRemoteService.Stub {

  /**
   * Singleton returned by getInstance; resetSession sets it to null, so the next getInstance
   * builds a new object with a new handler and WsManager.
   */
  private static ChatService instance;

  /**
   * ngRating, zodiacCount and zodiacScore are filled from the "ngr", "zc" and "zs" keys of the
   * login reply.
   */
  public static int ngRating;

  public static int zodiacCount;
  public static int zodiacScore;


  /**
   * Host used by the polling loop, set from the login reply; while it is empty, fetchEventsLoop
   * sends no request and only reschedules itself.
   */
  protected String eventPath = "";

  /**
   * Holds two files, read by index 0 and 1, so it must have at least two entries whenever it is
   * not null; clearSession sets it back to null.
   */
  public static File[] pendingFiles = null;


  /**
   * True when the session string from the last login equals the one saved under "sId" in the
   * "srmt" preferences.
   */
  public boolean sameSession = false;

  /**
   * When set and different from BuddyStore.hint at login, this value is sent to the server as the
   * "c" profile field.
   */
  public String country;

  /**
   * These three names refer to the same executor owned by BuddyStore, so every background task in
   * this class shares one queue.
   */
  public static final ExecutorService executor = BuddyStore.executor;
  public static final ExecutorService EXECUTOR = executor;
  public static final ExecutorService iconExecuter = executor;
  /**
   * The same map object as TrackingInstant.userCache; notifyUserUpdate falls back to it when the
   * database has no row.
   */
  public static final ConcurrentHashMap<String, Contact> userCache = TrackingInstant.userCache;
  public static final HashMap<String, String> iconCache = new HashMap<>();
  /**
   * aliases and iconCache are one map under two names, so a write through either is seen by both.
   */
  public static final HashMap<String, String> aliases = iconCache;
  public static final HashMap<String, List<String>> listCache = new HashMap<>();
  public static final HashMap<String, List<GiftIcon>> giftListCache = new HashMap<>();
  /**
   * Every access in this class synchronizes on this list itself; flushPendingTasks runs and clears
   * its entries, clearSession only clears them.
   */
  private static final ArrayList<PendingTask> pendingTasks = new ArrayList<>();

  /**
   * Keys of downloads in flight; fetchIconAsync adds and removes its key, while fetchIcon checks
   * it using the file name as the key.
   */
  public static final Set<String> inProgressIds = Collections.synchronizedSet(new HashSet<String>());

  /**
   * The signed-in user's id, empty when logged out; set from "h" in the login reply and cleared by
   * logout paths and clearSession.
   */
  public static String myHiNo = "";
  public static int gender;

  /**
   * The peer of the open chat; resendMessage, sendPictureAsync and syncUserSession read its hiNo
   * and use "" when it is null.
   */
  public static Contact currentContact;

  /**
   * Read from "j" at login, -1 when missing; onLoggedIn compares its type bits with the stored
   * sync key.
   */
  public static long userScores;

  public static String smsText = "";

  public static String iconLink = "";

  public static int initialSequence = -1;

  /**
   * Copied once from initialSequence when the object is built; getSequence returns it.
   */
  int sequence = ChatService.initialSequence;

  /**
   * fetching marks a running polling loop and also makes isConnected report true; useSocket picks
   * socket mode over polling and is set from the login reply.
   */
  protected boolean fetching = false;
  protected boolean useSocket = true;
  /**
   * Counter bumped by each polling loop; a loop whose own number falls below it treats itself as
   * stale.
   */
  private int fetchSeq = 0;
  /**
   * Polls for events while a session exists and useSocket is false, handing each batch to
   * EventListSortTask and sleeping between requests; on failure, empty path or end of session it
   * clears fetching and posts message 1 to chatHandler ten seconds later. Any exception is logged
   * and handled the same way.
   */
  final void fetchEventsLoop() {
    try {
      // Leaves at once when a loop is already marked as running, so one object runs at most one
      // polling loop through this entry.
      if (fetching) return;
      // In socket mode nothing is polled; the call only asks the socket to schedule its next ping
      // when it is started and not waiting.
      if (useSocket) {
        if (wsManager != null && wsManager.isStarted() && !wsManager.isWaiting()) {
          wsManager.scheduleNextPing();
        }
        return;
      }
      this.fetching = true;

      // Example: the first loop takes mySeq 1; if fetchSeq later becomes 2, the check below sees 1
      // < 2 and the first loop stops.
      final int mySeq = ++fetchSeq;

      while (TrackingInstant.hasSession()) {
        if (mySeq < fetchSeq) {
          // a newer loop has been started
          if (fetching) {
            return;
          }
          // A stale loop that finds fetching already false leaves the while and falls through to
          // the reset and ten-second reschedule below.
          break;
        }
        if (eventPath != null && eventPath.length() > 0) {
          final EventListRequest r = new EventListRequest(fetchUrl, eventPath);
          int resultCode = r.getResultCode();
          if (resultCode == 0) {

            // Continues polling only if the session still exists and socket mode was not switched
            // on meanwhile; otherwise it returns.
            if (TrackingInstant.hasSession() && !useSocket) {
              String nextUrl;
              try {
                nextUrl = r.json.getString("l");
              } catch (Exception e) {
                nextUrl = "";
              }
              // Each reply carries the URL for the next request under "l"; a missing key leaves an
              // empty URL.
              fetchUrl = nextUrl;
              ArrayList goodList = r.getEvents();
              // Batches larger than five go through a HashSet, which drops duplicate events but
              // also loses their order.
              if (goodList.size() > 5) {
                goodList = new ArrayList<>(new HashSet<>(goodList));
              }
              executor.execute(new EventListSortTask(this, goodList));
              // The pause grows with batch size: 10 events give 1000 + 2560 = 3560 ms; 100 events
              // give 25600, capped at 15000, so 16000 ms.
              Thread.sleep(1000L + Math.min(goodList.size() << 8, 15000));
              continue;
            }
            return;
          }

          if (mySeq < fetchSeq) {
            return;
          }
          if (useSocket) {
            return;
          }
          fetching = false;
          // Code 44 triggers a fresh login before the retry is scheduled.
          if (resultCode == 44) {
            reconnect(null);
          }
          // Removing any queued message 1 first keeps a single retry pending instead of stacking
          // them.
          chatHandler.removeMessages(1);
          chatHandler.sendEmptyMessageDelayed(1, 10000);
          return;
        }
        if (mySeq < fetchSeq) {
          return;
        }
        fetching = false;
        if (TrackingInstant.hasSession()) {
          chatHandler.sendEmptyMessageDelayed(1, 10000);
        }
        return;
      }
      // Reached when the session ended while polling; a retry is posted only if a session exists
      // again.
      fetching = false;
      if (TrackingInstant.hasSession()) {
        chatHandler.sendEmptyMessageDelayed(1, 10000);
      }
    } catch (Exception e) {
      Logger.logError("ServStub", "ERROR in fetchEventsLoop()", e);
      fetching = false;

      if (TrackingInstant.hasSession()) {
        chatHandler.sendEmptyMessageDelayed(1, 10000);
      }
    }
  }


  /**
   * Runs after a successful login: each queued task is wrapped in PendingTaskRunner with the
   * argument 6 and run on the executor, then the list is cleared while still holding its lock, so
   * a task added concurrently is not lost between running and clearing.
   */
  protected final void flushPendingTasks() {
    synchronized (pendingTasks) {
      if (pendingTasks.size() > 0) {
        for (final PendingTask t : pendingTasks) {
          executor.execute(new androidx.activity.PendingTaskRunner(6, t));
        }
        pendingTasks.clear();
      }
    }
    // 파일도 리트라이
    uploadPendingFiles(context);
  }

  /**
   * Uploads the two pending files through IMWrapper.uploadFile, with an ExceptionLogger named
   * after the second file; errors are logged and the files stay in pendingFiles.
   */
  public static void uploadPendingFiles(final Context context) {
    if (pendingFiles != null) {
      pendingFiles[0].getName();
      try {
        String nm2;
        // a "__" in the name stands for the user's id, filled in now
        if (pendingFiles[0].getName().indexOf("__") > -1) {
          final String hid = myHiNo;
          // Example: with myHiNo "123", "a__b.jpg" becomes "a_123_b.jpg"; only the first file's
          // name decides whether both are renamed.
          final String uploadName = pendingFiles[0].getName().replace("__", "_" + hid + "_");
          nm2 = pendingFiles[1].getName().replace("__", "_" + hid + "_");
          // CdnConfig.fallbackBaseUrl is used here as a local directory; the renamed copies live
          // there and the originals are deleted.
          final File f2 = new File(CdnConfig.fallbackBaseUrl, uploadName);
          final File f3 = new File(CdnConfig.fallbackBaseUrl, nm2);
          AppUtil.copyFile(pendingFiles[0], f2);
          AppUtil.copyFile(pendingFiles[1], f3);
          pendingFiles[0].delete();
          pendingFiles[1].delete();
          // The array now points at the renamed copies, so a later retry finds no "__" and uploads
          // them under the same names.
          pendingFiles[0] = f2;
          pendingFiles[1] = f3;
        } else {
          nm2 = pendingFiles[1].getName();
        }

        IMWrapper.uploadFile(context, pendingFiles[0], pendingFiles[1], true, new ExceptionLogger(nm2, context));
      } catch (Exception e) {
        Logger.logError("ServStub", e);
      }
    }
  }

  /**
   * context, resolver and both handlers are fixed at construction; chatHandler runs on the main
   * looper.
   */
  final Context context;

  private final ContentResolver resolver;

  final WeakChatHandler chatHandler;
  final EventHandler eventHandler;

  /**
   * Replaced each time a ChatService is built; the static helpers that broadcast errors need at
   * least one instance to exist first.
   */
  public static ChatEventNotifier resultNotifier;

  public static String displayName;
  /** The account type saved with a sign-in credential; none is set, so it stays a password credential. */
  public static String accountType;

  protected boolean loggingIn = false;

  protected final WsManager wsManager = new WsManager(this);

  /**
   * fetchUrl is the next polling URL, null after a failed read at login; fetchIp is the event host
   * without its port, passed to WsManager.start.
   */
  protected static String fetchUrl = "";
  protected static String fetchIp = "";



  /**
   * Building the service also starts a location request, answered through SwitchListener, and
   * loads the notification settings.
   */
  public ChatService(Context context) {
    resultNotifier = new ChatEventNotifier(context);
    this.context = context;
    this.chatHandler = new WeakChatHandler(this, context.getMainLooper());


    this.eventHandler = new EventHandler(context, this, resultNotifier);


    this.resolver = context.getContentResolver();

    AppUtil.requestLocation(context, new SwitchListener(this, 0, context));
    NotificationHelper.loadSettings(context);
  }

  /**
   * @return true if the message was delivered.
   */
  public static boolean handleSendResult(final Context context, final ContentResolver resolver, final int resultCode, String hiNo, final long timestamp) {
    try {
      if (resultCode == 0) {
        BuddyStore.markAcknowledged(resolver, hiNo, timestamp);
        final Intent sendResultIntent = new Intent("10.sdr");
        sendResultIntent.putExtra("live.10.dt2", hiNo);
        context.sendBroadcast(sendResultIntent);
        return true;
      } else if (resultCode == 120) {
        resultNotifier.broadcastErrorCode(resultCode, "");
        BuddyStore.markDelivered(resolver, hiNo, timestamp);
      } else if(resultCode==122){
        resultNotifier.broadcastErrorCode(resultCode, context.getString(R.string.error_size_exceed));
        BuddyStore.markDelivered(resolver, hiNo, timestamp);
      } else if (resultCode == 123) {
        resultNotifier.broadcastErrorCode(resultCode, context.getString(R.string.error_daily_limit_reached));
        BuddyStore.markDelivered(resolver, hiNo, timestamp);
      } else {
        BuddyStore.markDelivered(resolver, hiNo, timestamp);
      }
    } catch (final Exception ignore) {

    }
    return false;
  }


  /**
   * Downloads an icon file from the CDN into the icon folder; it needs a non-empty fnm and a
   * non-null key, skips when the key is already in progress or there is no network, and removes
   * the key on each exit of the task.
   */
  public static void fetchIconAsync(final Context context, final String key, final String fnm) throws Exception {
    if (fnm.length() == 0 || key == null) {
      return;
    }

    if (inProgressIds.contains(key)) {
      return;
    }


    if (!AppUtil.isNetworkConnected(context)) {
      return;
    }

    executor.execute(new Runnable() {
      @Override
      public void run() {
        inProgressIds.add(key);

        try {
          final File file = new File(CdnConfig.fallbackBaseUrl, fnm);
          // Rejects names that would resolve outside the icon folder before any bytes are fetched.
          if (!isInsideIconFolder(file)) {
            Log.e("ServStub", "ERROR in icon file name!!!");
            inProgressIds.remove(key);
            return;
          }
          final byte[] data = BinaryFetcher.fetchCdnBinary("https://cdn.example/10s/", fnm);

          if (data == null || data.length <= 0) {
            Log.e("ServStub", "ERROR in get data is null!!!");
            inProgressIds.remove(key);
            return;
          }
          // createNewFile only makes sure the file exists; FileOutputStream then overwrites any
          // earlier content.
          if (!file.exists()) {
            file.createNewFile();
          }
          FileOutputStream fos = new FileOutputStream(file);
          BufferedOutputStream bos = new BufferedOutputStream(fos);
          try {
            bos.write(data);
          } finally {
            bos.close();
          }
        } catch (final Exception e) {
          Logger.logError("ServStub", "ERROR in _fetchUserIcon", e);
        }
        inProgressIds.remove(key);
      }
    });
  }

  /**
   * Compares canonical paths. Example: with the base resolving to "/d/icons", the prefix is
   * "/d/icons/"; "a.png" gives "/d/icons/a.png" and passes, "../x" gives "/d/x" and fails. The
   * added separator keeps "/d/icons2/a" from matching.
   */
  private static boolean isInsideIconFolder(final File file) throws IOException {
    final String base = new File(CdnConfig.fallbackBaseUrl, ".").getCanonicalPath();
    final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return file.getCanonicalPath().startsWith(prefix);
  }

  /**
   * For the user's own id it broadcasts "10.avtard" and then a Contact built from the static
   * profile fields; for other ids it looks in the database, then userCache, and stays silent when
   * neither has the user.
   */
  public static void notifyUserUpdate(final Context context, final String hiNo) {
    if (myHiNo != null && myHiNo.equals(hiNo)) {
      context.sendBroadcast(new Intent("10.avtard"));
      final Contact user= new Contact(myHiNo, gender, displayName, BuddyStore.hint);
      user.setUpdateTime(System.currentTimeMillis());
      user.setImage(iconLink);
      user.setTypeBits(BuddyStore.lastActionTime);
      resultNotifier.broadcastUpdate(user);
    } else {
      Contact user = TrackingInstant.getUser(context.getContentResolver(), hiNo, true);
      if (user == null) {
        user = userCache.get(hiNo);
      }
      if (user != null) {
        resultNotifier.broadcastUpdate(user);
      }
    }
  }

  public static void cacheIcon(String fnm, Bitmap bitmap) {
    BitmapCache.put(fnm, bitmap);
  }

  /**
   * Builds the singleton on first use; later calls ignore the context argument.
   */
  public static ChatService getInstance(Context context) {
    if (instance == null) {
      instance = new ChatService(context);
    }
    return instance;
  }

  public static void initialize(Context context) {
    getInstance(context);
  }

  /**
   * Ends the current instance's session if one exists; errors are logged, not thrown.
   */
  public static void resetSession(Context context) {
    try {
      if (instance != null) {
        instance.resetSession();
      }
    } catch (Exception e) {
      Logger.logError("ServStub", e);
    }
  }

  /**
   * Fills BitmapCache.haveMe from the JSON array string saved under "haveME" in the "rxs"
   * preferences, only when the set is empty so repeated calls add nothing twice.
   */
  public static void loadHaveList(Context context) {
    try {
      if (BitmapCache.haveMe.size() == 0) {
        SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        String haveList = sp.getString("haveME", null);

        if (haveList != null) {
          JSONArray jArray = new JSONArray(haveList);
          for (int i = 0, imax = jArray.length(); i < imax; ++i) {
            BitmapCache.haveMe.add(jArray.getString(i));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The parameter is a ChatService despite its name. It fetches the last message for the current
   * chat; on code 0 it marks that row acknowledged using the request's timestamp, so the request
   * must implement TimestampSource for the cast to succeed.
   */
  static void syncUserSession(ChatService context) {
    final String myHiId = ChatService.myHiNo;
    final String hiNo = currentContact == null ? "" : currentContact.hiNo;
    BaseRequest req = AvatarHelper.retrieveLastMsg2(context.context, myHiId, context.resolver, hiNo);
    if (req == null) {
      Log.e("ServStub", "ERROR!! req shouldn't be null here!!!");
      return;
    }

    final int resultCode = req.getResultCode();
    if (resultCode == 0) {
      BuddyStore.markAcknowledged(context.resolver, hiNo, ((TimestampSource) req).getTimestamp());
    } else {
      resultNotifier.broadcastErrorCode(resultCode, "Unknow Error");
    }
  }

  /**
   * Offline, it broadcasts the network error itself, so callers only need to return.
   */
  public final boolean checkNetwork() {
    if (AppUtil.isNetworkConnected(context)) {
      return true;
    }
    resultNotifier.broadcastError(R.string.error_network_not_available);
    return false;
  }

  /**
   * Codes 44 and 101 start a re-login before the send result is recorded; the return value is true
   * only for code 0.
   */
  private boolean onSendFinished(final int resultCode, final long timestamp, String hiNo) {

    try {
      if (resultCode == 44) {
        reconnect(null);
      } else if (resultCode == 101) {
        reconnect(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return handleSendResult(context, resolver, resultCode, hiNo, timestamp);
  }

  /**
   * Returns true only for 0. 129, 44 and 101 re-login; 126 and 119 log the user out, and 126 also
   * clears myHiNo; the other codes, listed or not, only broadcast an error text.
   */
  public final boolean handleResultCode(final int resultCode) {

    if (resultCode == 0) {
      return true;
    }

    try {
      switch (resultCode) {
        case 129 : {
          Log.e("ServStub", "WRONG_FETCH_URL so reconnect...");
          reconnect(null);
          break;
        }

        case 44 : {
          reconnect(null);
          break;
        }
        case 101 : {
          reconnect(null);
          break;
        }
        case 126 : {
          Log.e("ServStub", "login differ hino by device will clear data!");
          AppPrefs.logout(context);
          myHiNo = "";
          resultNotifier.broadcastErrorCode(resultCode, "Please relaunch app");
          break;
        }
        case 120: {
          resultNotifier.broadcastErrorCode(resultCode, "ERROR not enough points");
          break;
        }
        case 121: {
          resultNotifier.broadcastErrorCode(resultCode, "ERROR in");
          break;
        }
        case 102 : {
          Log.e("ServStub", "ERROR no user for hino!");
          resultNotifier.broadcastErrorCode(resultCode, "ERROR no user for hino");
          break;
        }
        case 119: {
          Log.e("ServStub", "login verification failed!");
          AppPrefs.logout(context);
          resultNotifier.broadcastErrorCode(resultCode, context.getString(R.string.verification_failed));
          break;
        }

        case 193 : {
          resultNotifier.broadcastErrorCode(resultCode, context.getString(R.string.error_wrong_captcha));
          break;
        }
        case 103: {
          resultNotifier.broadcastErrorCode(resultCode, "ERROR not connected");
          break;
        }
        case 122: {
          resultNotifier.broadcastErrorCode(resultCode, "ERROR max limit reached");
          break;
        }
        default : {
          resultNotifier.broadcastErrorCode(resultCode, "ERROR result code : " + resultCode);
        }
      }
    } catch (Exception e) {
      Logger.logError("ServStub", e);
    }

    return false;
  }


  /**
   * Also adds the contact to the buddy store when it is missing there.
   */
  public static void setCurrentUser(Context context, Contact contact) {
    currentContact = contact;
    BuddyStore.refreshBuddyIfNotExist(context.getContentResolver(), contact);
  }

  /**
   * Skips an empty id or one equal to the stored id. Without a session id the registration is
   * queued as a GcmRegCallback; otherwise an AccountRequest is sent and the id is stored only on
   * code 0, so a failed send is tried again on the next call.
   */
  public static void registerGcmId(final Context context, final String regId) {
    if (regId == null || regId.length() == 0) {

      Log.e("ServStub", "gcm reg id is null!!! return");
      return;
    }

    if (regId.equals(RegistrationStore.getRegistrationId(context))) {
      return; // same regId
    }

    if (ConnectionChecker.sessionId == null) {
      addPendingTask(new GcmRegCallback(regId, context));
    } else {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          final BaseRequest r = new AccountRequest(regId);
          final int resultCode = r.getResultCode();
          if (resultCode == 0) {
            RegistrationStore.storeRegistrationId(context, regId);
          }
        }
      });
    }
  }

  public static void addPendingTask(final PendingTask task) {
    synchronized (pendingTasks) {
      pendingTasks.add(task);
    }
  }

  /**
   * Like fetchIconAsync but keyed by the file name, and the download with its callback is left to
   * IconDownloadTask.
   */
  public final void fetchIcon(String bucket, String keyName, String fnm, final ITaskCallback callback) throws RemoteException {
    if (fnm == null || fnm.length() == 0) {
      return ;
    }
    if (inProgressIds.contains(fnm)) {
      return;
    }

    if (!AppUtil.isNetworkConnected(context)) {
      return ;
    }
    executor.execute(new IconDownloadTask(fnm, bucket, keyName, callback));
  }


  /**
   * Null until a login reply carries "pk"; while it stays null, each login is sent as a first
   * login.
   */
  protected static String pushKey = null;

  /**
   * Clears the session id and current contact, stops the socket ignoring any error, and drops the
   * singleton; an object already held by a caller keeps its own state.
   */
  public final void resetSession() throws RemoteException {
    ConnectionChecker.sessionId = null;
    currentContact = null;
    try {
      wsManager.stop();
    } catch (Exception ignore) {}
    instance = null;
  }

  /**
   * clearSession runs first so the queued tasks, caches and id are gone before the singleton is
   * dropped.
   */
  public final void exit() throws RemoteException {
    clearSession();
    resetSession();
  }

  public final boolean isReady() throws RemoteException {
    return isConnected();
  }

  public final boolean isLoggedIn() {
    return TrackingInstant.hasSession();
  }

  /**
   * Replaces any delayed message 1 with one posted at once.
   */
  final void onSocketAbandoned() {
    chatHandler.removeMessages(1);
    chatHandler.sendEmptyMessage(1);
  }

  final void onAccountDeleted() {
    AppPrefs.logout(context);
    myHiNo = "";
  }

  /**
   * Wipes everything tied to the signed-in user: queued tasks, id, caches, session id and pending
   * files.
   */
  public final void clearSession() throws RemoteException {
    synchronized (pendingTasks) {
      pendingTasks.clear();
    }
    myHiNo = "";
    userCache.clear();
    listCache.clear();
    giftListCache.clear();
    ConnectionChecker.sessionId = null;
    pendingFiles = null;
    BitmapCache.instance.setLimit(-1);
  }

  /**
   * Always clears the session id and queues the callback if given, but logs in again only for
   * stored levels 2 and 4, using the "fW" and "fU" values saved in the "rxs" preferences and
   * without clearing data.
   */
  public final void reconnect(final ITaskCallback callback) throws RemoteException {
    ConnectionChecker.sessionId = null;
    if (callback != null) {
      addPendingTask(new ReconnectCallback(callback));
    }
    final int loginLevel = AppPrefs.getStoredLevel(context);
    if (loginLevel == 2 || loginLevel == 4) {
      final String fW = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fW", "");
      final String fU = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", "");
      final String remarks = BuddyStore.hint;
      try {
        login(loginLevel, fW, fU, false, null, null, null, null, 0, remarks, null, null, null, null, null, 0L);
      } catch (Exception e) {
        Logger.logError("ServStub", e);
      }
    }
  }

  /**
   * Signs in on the executor when there is no session, storing the reply's values into static
   * fields, preferences and BuddyStore before starting events and flushing queued work. With a
   * session it only resumes a stopped socket and reports success. loggingIn keeps a second call
   * from starting while one is running.
   */
  public final void login(
          final int level,
          final String wallet,
          final String fU,
          final boolean clearData,
          final ITaskCallback callback,
          final String displayName,
          final String email,
          final String countryToUpdate,
          final int gender,
          final String remarks,
          final String age,
          final String hif,
          final String likeList,
          final String haveList,
          final String haveMe,
          final long flags) throws RemoteException {
    // A missing user id together with clearData logs out and reports code 126 instead of signing
    // in.
    if (fU == null && clearData) {
      Log.e("ServStub", "Will clear Data because facebookUid is null!!");
      AppPrefs.logout(context);
      myHiNo = "";
      resultNotifier.broadcastErrorCode(126, "Please relaunch app");
      return;
    }

    if (loggingIn) {
      return;
    }
    loggingIn = true;

    if (!checkNetwork()) {
      loggingIn = false;
      return;
    }

    if (!TrackingInstant.hasSession()) {

      // Read before the task is queued, so the request reflects whether a push key had been
      // received before this call.
      final boolean firstLogin = pushKey == null;
      executor.execute(new Runnable() {
        @Override
        public void run() {

          int versionCode = AppUtil.getVersionCode(context);
          final LoginRequest r = new LoginRequest(context, level, wallet, fU, remarks, firstLogin, displayName, versionCode, email, countryToUpdate, gender, age, hif, likeList, haveList, haveMe, flags);
          int resultCode = r.send(8000);

          // 0 continues below; 160 only reports to the callback; 119 logs out and broadcasts 126;
          // 444 broadcasts 122 with the deleted-account text; any other code saves an empty
          // session, runs handleResultCode and reports the code.
          switch (resultCode) {
            case 0 :
              break;
            case 160 :
              loggingIn = false;
              try {
                if (callback != null) {
                  callback.onTaskResult(resultCode, null);
                }
              } catch (Exception ignore) {}
              return;
            case 119:
              AppPrefs.logout(context);
              resultNotifier.broadcastErrorCode(126, context.getString(R.string.verification_failed));
              try {
                if (callback != null) {
                  callback.onTaskResult(resultCode, null);
                }
              } catch (Exception ignore) {}
              loggingIn = false;
              return;
            case 444:
              resultNotifier.broadcastErrorCode(122, context.getString(R.string.account_deleted));
              loggingIn = false;
              return;
            default:
              ConnectionChecker.saveSession(0, context, null);
              loggingIn = false;
              handleResultCode(resultCode);
              try {
                if (callback != null) {
                  callback.onTaskResult(resultCode, null);
                }
              } catch (Exception ignore) {}

              return;
          }

          long serverUserType;
          try {
            serverUserType = r.json.getLong("ut");
          } catch (Exception e) {
            serverUserType = 0;
            Logger.logError("LoginReq", "ERROR in getUserType", e);
          }
          BuddyStore.lastActionTime = serverUserType;
          // account is suspended
          if ((serverUserType & 4L) != 0) {
            resultNotifier.broadcastErrorCode(405, context.getString(R.string.sys_msg_account_suspended, "reinstate@mail.example"));
            loggingIn = false;
            return;
          }

          r.json.optLong("nn", 0L);
          r.json.optLong("low", 0L);

          r.loadSessionKey();

          long lastSeq;
          try {
            if (r.json.has("ts")) {
              lastSeq = r.json.getLong("ts");
            } else {
              lastSeq = 0;
            }
          } catch (Exception e) {
            lastSeq = 0;
          }

          // A positive "ts" seeds the last timestamp of both the polling request and the socket,
          // and BuddyStore.latestSeqTime.
          if (lastSeq > 0) {
            EventListRequest.setLastTimestamp(lastSeq);
            WsManager.setLastTimestamp(lastSeq);
            BuddyStore.latestSeqTime = lastSeq;
          }


          String sessionstring;
          try {
            sessionstring = r.json.getString("s");
          } catch (Exception e) {
            sessionstring = null;
            Logger.logError("LoginReq", "ERROR in getSessionId!!!", e);
          }


          int pointsLeft;
          try {
            pointsLeft = r.json.getInt("pts");
          } catch (Exception e) {
            pointsLeft = -1;
            Logger.logError("LoginReq", "ERROR in getPointsLeft!!", e);
          }
          BuddyStore.latestSeq = pointsLeft;

          try {
            userScores = r.json.getLong("j");
          } catch (Exception e) {
            userScores = -1;
            Logger.logError("LoginReq", "ERROR in getScores", e);
          }

          try {
            r.json.getInt("v");
          } catch (Exception e) {}


          try {
            // Socket mode unless "type" is "n"; a missing key also selects polling.
            useSocket = !r.json.getString("type").equals("n");
          } catch (Exception e) {
            useSocket = false;
          }
          eventPath = r.getFetchEventsHost();
          String fetchIP;
          try {
            fetchIP = r.json.getString("e");
            if (fetchIP != null && fetchIP.length() > 0) {
              // The port is cut off. Example: "host:443" becomes "host".
              final int first = fetchIP.indexOf(':');
              if (first > -1) {
                fetchIP = fetchIP.substring(0, first);
              }
            } else {
              fetchIP = "";
            }
          } catch (Exception e) {
            fetchIP = "";
            Logger.logError("LoginReq", "ERROR in getFetchEventsIP", e);
          }
          fetchIp = fetchIP;

          long timeStampOffset;
          try {
            final long now = System.currentTimeMillis();
            timeStampOffset = r.json.getLong("ls");
            // The offset is local time minus server time. Example: now 1,000,500 and "ls"
            // 1,000,000 give 500.
            timeStampOffset=now-timeStampOffset;
          } catch (Exception e) {
            timeStampOffset = 0;
            Logger.logError("LoginReq", "ERROR in getTimeStampOffset", e);
          }

          if (r.json.has("img")) {
            String link;
            try {
              link = r.json.getString("img");
              // An empty value or the text "[]" is stored as an empty icon link.
              if (link == null || link.length() == 0 || link.equals("[]")) {
                link = "";
              }
            } catch (Exception e) {
              link = "";
              Logger.logError("LoginReq", "ERROR in getIconLink", e);
            }

            ChatService.iconLink = link;
          }



          ConnectionChecker.saveSession(timeStampOffset, context, sessionstring);

          // The new session string is saved only when it differs, so sameSession tells later code
          // whether the server kept the old session.
          sameSession = context.getSharedPreferences("srmt", Context.MODE_PRIVATE).getString("sId", "").equals(sessionstring);
          if (!sameSession) {
            context.getSharedPreferences("srmt", Context.MODE_PRIVATE).edit().putString("sId", sessionstring).apply();
          }

          try {
            r.json.getString("k");
          } catch (Exception ignore) {
          }

          // The same "ls" value read raw, -1 when missing, passed as the reference time to the
          // BuddyStore updates below.
          long lastServerSequenceTime = -1;
          try {
            lastServerSequenceTime = r.json.getLong("ls");
          } catch (Exception ignore) {
          }


          String name;
          try {
            name = r.json.getString("n");
            if (name == null || name.length() == 0 || name.equals("[]")) {
              name = "";
            }
          } catch (Exception e) {
            name = "";
            Logger.logError("LoginReq", "ERROR in getDisplayName", e);
          }
          // With clearData the server's user type is saved as backupTime; otherwise -1.
          long backupTime=clearData?serverUserType:-1L;
          AppPrefs.saveUserInfo(backupTime, context, name);
          ChatService.displayName = name;
          // All these keys are read in one try block, so a missing key skips the rest, including
          // the "rtc" host update.
          try {
            zodiacCount = r.json.getInt("zc");
            zodiacScore = r.json.getInt("zs");
            ngRating = r.json.getInt("ngr");
            int size = r.json.getInt("c2");

            BuddyStore.updateLatestIndex(size, lastServerSequenceTime);
            r.json.getString("hob");

            int star = r.json.getInt("star");
            int star2 = r.json.getInt("lv");
            BuddyStore.updateLatestPosition(star, star2, lastServerSequenceTime);

            long meet2 = r.json.getLong("hp");
            BuddyStore.updateLatestTime(meet2, lastServerSequenceTime);
            String rtcHost = r.json.optString("rtc", "");
            if (rtcHost != null && rtcHost.length() > 0) {
              // A non-empty "rtc" host replaces the base URL with an https URL on that host.
              CdnConfig.strategyFunBaseUrl = "https://" + rtcHost;
            }

          } catch (Exception e) {
            Log.e("ServStub", "ERROR login!!");
            e.printStackTrace();
          }

          try {
            fetchUrl = r.json.getString("l");
          } catch (Exception e) {
            fetchUrl = null;
            Logger.logError("LoginReq", "ERROR in getFetchURL", e);
          }

          try {
            if (r.json.has("sm")) {
              smsText = r.json.getString("sm");
            }
            if (r.json.has("c")) {
              BuddyStore.hint = r.json.getString("c");
            }

            // "heart" overrides the session timeout used elsewhere.
            if (r.json.has("heart")) {
              CdnConfig.sessionTimeoutMs = r.json.getInt("heart");
            }

            // push a locally changed hint to the server
            String newCom = country;
            // BuddyStore.hint is updated before the request is sent, so the next login compares
            // against the new value.
            if (newCom != null && newCom.length() > 0) {
              String oldStr = BuddyStore.hint;
              if (oldStr == null || !oldStr.equals(newCom)) {
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                keys.add("c");
                values.add(newCom);
                BuddyStore.hint = newCom;
                UpdateProfileRequest.submitAsync(context, keys, values, new NoOpUpdateListener());
              }
            }

          } catch (Exception e) {
            e.printStackTrace();
          }

          String hiNo;
          try {
            hiNo = r.json.getString("h");
          } catch (Exception e) {
            hiNo = null;
            Logger.logError("LoginReq", "ERROR in getMyHiNo", e);
          }
          // Without "h" the user database is not switched, gender is not stored and the callback
          // gets no success result from this block.
          if (hiNo != null) {
            myHiNo = hiNo;
            TrackingInstant.switchUserDatabase(context, hiNo);


            int _gender = 0;
            try {
              _gender = r.json.getInt("g");
            } catch (Exception ignore) {
            }
            ChatService.gender = _gender;

            // The gender preference is written only when it changes.
            if (_gender != context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("gender", 0)) {
              final int finalGender = ChatService.gender;
              try {
                context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("gender", finalGender).apply();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            try {
              if (callback != null) {
                callback.onTaskResult(0, hiNo);
              }
            } catch (Exception ignore) {
            }
          }

          if (firstLogin) {
            String _pushKey = null;
            try {
              if (r.json.has("pk")) {
                _pushKey = r.json.getString("pk");
              }
            } catch (Exception ignore) {
            }
            pushKey = _pushKey;
          }

          // fetching is cleared before onLoggedIn so the polling loop it may start is not blocked
          // by an earlier run.
          fetching = false;
          onLoggedIn();

          // With clearData, the "10.lacd" broadcast carries the server's "vn" value and is limited
          // to this app's package.
          if (clearData) {
            Intent intent = new Intent("10.lacd");
            int versionNum;
            try {
              versionNum = r.json.getInt("vn");
            } catch (Exception e) {
              versionNum = 0;
              Logger.logError("LoginReq", "ERROR in getVersionCode", e);
            }
            intent.putExtra("live.10.dt", versionNum);
            intent.setPackage("live.brainbattle");
            context.sendBroadcast(intent);
          }

          // Queued tasks run only now, after the session, id and database are in place.
          flushPendingTasks();

          loggingIn = false;
        }
      });

    } else {
      loggingIn = false;
      // already logged In
      if (useSocket && wsManager != null && (wsManager.isStopped() || !wsManager.isStarted())) {
        wsManager.resume();
        onLoggedIn();
      }
      if (callback != null) {
        try {
          callback.onTaskResult(0, myHiNo);
        } catch (Exception ignore) {
        }
      }
    }


  }

  /**
   * Resyncs buddies when the table is empty or the stored sync key differs from the type bits of
   * userScores; in the latter case the rows are deleted first. Otherwise it only reloads the have
   * list. Then it starts the socket or posts message 1 for polling.
   */
  protected final void onLoggedIn() {
    final boolean isDbEmptyFirst = BuddyStore.countRows(context) == 0;
    boolean cleanDb = isDbEmptyFirst;
    final int keyLast = MessageProtocol.extractTypeBits(userScores);
    final int keyPref = AppPrefs.getSyncKey(context);
    if (!cleanDb && keyPref != keyLast) {
      BuddyStore.deleteRecordsById(context, null);
      cleanDb = true;
    }
    if (cleanDb) {
      // A stored key of -1 asks the sync for a forced clean.
      final boolean forceClean = keyPref == -1;
      BuddySyncManager.getInstance().startSync(context, new UpdateListener() {
        @Override
        public void onUpdate(int code, Object result) {
          // Example: lastActionTime 0x100 shifted right by 8 gives 1, so a successful sync writes
          // "OffCal" as false.
          if (code == 0 && (BuddyStore.lastActionTime >> 8 & 1) == 1) {
            context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("OffCal", false).apply();
          }
        }
      }, forceClean);
    } else {

      loadHaveList(context);
    }

    if (useSocket) {
      wsManager.start(fetchIp);
    } else {
      if (chatHandler.hasMessages(1)) {
        chatHandler.removeMessages(1);
      }
      chatHandler.sendEmptyMessage(1);
    }

  }

  /**
   * Requests the points balance and stores "pts", -1 when missing, in BuddyStore.latestSeq; only
   * requestSequence 0 goes on to syncUserSession, other values just log.
   */
  public final void getPointsLeft(final int requestSequence, final String hiNo) throws RemoteException {
    if (!checkNetwork()) {
      return;
    }

    executor.execute(new Runnable() {
      @Override
      public void run() {
        final BaseRequest r = new DeviceRequest(requestSequence, hiNo);
        if (handleResultCode(r.getResultCode())) {

          int pointsLeft;
          try {
            pointsLeft = r.json.getInt("pts");
          } catch (Exception e) {
            pointsLeft = -1;
            Logger.logError("IRequest", "ERROR in getPointsLeft!!", e);
          }
          BuddyStore.latestSeq = pointsLeft;

          switch (requestSequence) {
            case 0 : {
              syncUserSession(ChatService.this);
              break;
            }

            default: {
              Log.e("ServStub", "ERROR impossible");
            }
          }
        }
      }
    });
  }

  public final void sendMessage(final String hiNo, final String message, final boolean isReSend, String translateTo, final ITaskCallback pendingCallback) throws RemoteException {
    // The row is written before any check, so the message shows in the chat even when sending
    // fails later.
    final long timestamp = BuddyStore.insertWithOffset(resolver, hiNo, message);

    if (!checkNetwork()) {
      BuddyStore.markDelivered(resolver, hiNo, timestamp);
      // Offline sends report 195 to the callback after marking the row delivered.
      if (pendingCallback != null) pendingCallback.onTaskResult(195, null);
      return;
    }

    if (!TrackingInstant.hasSession()) {
      // Without a session the send is queued and a login is triggered; flushPendingTasks sends it
      // later.
      addPendingTask(new SendMessageCallback(timestamp, pendingCallback, this, translateTo, hiNo, message, isReSend));
      try {
        Tracking.reportLogin(context, this);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return ;
    }

    if (translateTo == null || translateTo.length() == 0) {
      executor.execute(new FeedbackSendTask(timestamp, pendingCallback, this, hiNo, message, null, isReSend));
    } else {
      TranslateRequest.translate(context, translateTo, message, new UpdateListener() {
        @Override
        public void onUpdate(int status, Object obj) {
          if (status == 0) {// success
            String text = (String)obj;
            // Translated text is stored and sent only when it is non-empty and differs from the
            // original; otherwise, or when translation fails, the plain message is sent.
            if (text != null && text.length() > 0 && !text.equals(message)) {
              BuddyStore.markSentTm(timestamp, resolver, hiNo, text);
              sendRequest(timestamp, pendingCallback, ChatService.this, hiNo, message, text, isReSend);
            } else { // same
              sendRequest(timestamp, pendingCallback, ChatService.this, hiNo, message, null, isReSend);
            }
          } else {// failed
            sendRequest(timestamp, pendingCallback, ChatService.this, hiNo, message, null, isReSend);
          }
        }
      });
    }
  }

  static void sendRequest(long timestamp, ITaskCallback pendingCallback, ChatService app, String hiNo, String message, String translatedText, boolean isReSend) {
    executor.execute(new FeedbackSendTask(timestamp, pendingCallback, app, hiNo, message, translatedText, isReSend));
  }

  /**
   * Sends a stamp in the background; only cnt 0 is handled, and other counts do nothing after the
   * stamp id is checked.
   */
  public final void sendStamp(final String toHiNo, final String stampUrl, final int cnt, final boolean ret, boolean toMale, final ITaskCallback pendingCallback) throws RemoteException {
    if (!checkNetwork()) {
      resultNotifier.broadcastError(R.string.error_network_not_available);
      return;
    }

    if (!TrackingInstant.hasSession()) {
      resultNotifier.broadcastError(R.string.error_try_later);
      return;
    }

    executor.execute(new Runnable() {
      @Override
      public void run() {

        // the stamp id sits between "W://STAMP_" and the next '_'
        String stampId = null;
        if (stampUrl.startsWith("W://STAMP_")) {
          String strIndexOfName = stampUrl.substring(10);
          int n = strIndexOfName.indexOf('_');
          if (n > -1) {
            stampId = strIndexOfName.substring(0, n);
          }
        }

        if (stampId == null) {
          if (pendingCallback != null) {
            try {
              pendingCallback.onTaskResult(888, null);
            } catch (Exception ignore) {
            }
          }
          return;
        }


        if (cnt == 0) { // stamp

          long timestamp = BuddyStore.insertWithOffset(getResolver(ChatService.this), toHiNo, stampUrl);
          StampRequest r = new StampRequest(toHiNo, ChatService.myHiNo, stampUrl.substring(4) + "_8efb080a92149c30b927931e46d2a7f81fda86b1", timestamp, ret);
          int resultCode = r.getResultCode();
          // 555 marks the row delivered, refreshes the buddy and broadcasts the reply's "d" value,
          // then returns without calling the callback; if reading "d" fails, the callback still
          // gets the code.
          if (resultCode == 555) {
            try {
              BuddyStore.markDelivered(getResolver(ChatService.this), toHiNo, timestamp);
              long value = r.json.getLong("d");
              IMWrapper.getBuddyByHiNo(context, toHiNo);
              resultNotifier.broadcastErrorCode(resultCode, "" + value);
              return;
            } catch (Exception e) {
              e.printStackTrace();
            }


          } else {
            // True only for code 0, and then a "pts" value in the reply, when present, updates the
            // stored points.
            if (retryWithCode(ChatService.this, resultCode, toHiNo, timestamp)) {
              int pointsLeft;
              try {
                if (r.json.has("pts")) {
                  pointsLeft = r.json.getInt("pts");
                } else {
                  pointsLeft = -1;
                }
              } catch (Exception e) {
                pointsLeft = -1;
              }
              if (pointsLeft > -1) {
                BuddyStore.latestSeq = pointsLeft;
              }

            }
          }
          if (pendingCallback != null) {
            try {
              pendingCallback.onTaskResult(resultCode, stampUrl);
            } catch (Exception ignore) {
            }
          }

        }
      }
    });
  }

  /**
   * Resends for the current chat's peer; offline it only marks the row delivered.
   */
  public final void resendMessage(final long timestamp, final boolean toMale) throws RemoteException {

    final String hiNo = currentContact == null ? "" : currentContact.hiNo;
    if (!checkNetwork()) {
      BuddyStore.markDelivered(resolver, hiNo, timestamp);
      return;
    }
    executor.execute(new ResendTask(this, hiNo, timestamp, toMale));
  }

  public final int getSequence() throws RemoteException {
    return sequence;
  }

  /**
   * True while the socket is connected or a polling loop is marked running.
   */
  public final boolean isConnected() throws RemoteException {
    if (wsManager.isConnected()) {
      return true;
    }
    if (fetching) {
      return true;
    }
    return false;
  }

  public final void sendPictureAsync(final String path) {
    final String hiNo = ChatService.currentContact == null ? "" : ChatService.currentContact.hiNo;
    final long timestamp = BuddyStore.insertWithOffset(resolver, hiNo, "p://" + path);

    if (!checkNetwork()) {
      BuddyStore.markDelivered(resolver, hiNo, timestamp);
      return;
    }

    if (TrackingInstant.hasSession()) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          sendPicture(ChatService.this, path, timestamp, hiNo);
        }
      });
    } else {
      addPendingTask(new PhotoCallback(this, path, timestamp, hiNo));
    }

  }

  /**
   * Any exception is reported as code 159, which handleSendResult treats like other failures by
   * marking the row delivered.
   */
  static void sendPicture(ChatService context, final String path, long timestamp, String hiNo) {
    try {
      final BaseRequest r = new PhotoUploadRequest(context.context, hiNo, path, timestamp);
      int resultCode = r.getResultCode();
      context.onSendFinished(resultCode, timestamp, hiNo);
    } catch (Exception e) {
      Logger.logError("ServStub", "ERROR in _sendPicInthread", e);
      context.onSendFinished(159, timestamp, hiNo);
    }
  }

  static ContentResolver getResolver(ChatService context) {
    return context.resolver;
  }

  /**
   * Does not retry itself: it hands the code to onSendFinished and returns true only when the send
   * succeeded with code 0.
   */
  static boolean retryWithCode(ChatService context, int resultCode, String hiNo, long timestamp) {
    return context.onSendFinished(resultCode, timestamp, hiNo);
  }

}
