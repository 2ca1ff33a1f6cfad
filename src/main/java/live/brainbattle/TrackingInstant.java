/*
 * Sets up the cache folders, the https CDN base URLs and the current user's database tables when
 * the process starts. It also offers static helpers shared by the app: a concurrent Contact cache,
 * a pendingKeys set that stops a download being queued twice, country-flag drawing on a TextView
 * and switching providers to another user's tables. Several public methods return null or do
 * nothing and serve as hooks for subclasses.
 */
package live.brainbattle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdHelper;
import app.battle.TextFillCallback;
import app.battle.UserIconFetcher;
import app.billing.AppUtil;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.CallbackTask;
import app.call.ui.UpdateListener;
import app.chat.BitmapCache;
import app.chat.Contact;
import app.log.Logger;
import app.provider.NotesDatabaseHelper;
import app.recycler.ImageConfig;
import app.request.ConnectionChecker;
import network.CallStateChecker;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import live.aha.bprovider.BlockProvider;
import live.aha.bprovider.BuddyProvider;
import live.aha.bprovider.ChatProvider;
import live.aha.bprovider.MatchHistoryProvider;
import live.aha.bprovider.PhonebookProvider;
import live.aha.bprovider.RecentProvider;
import live.aha.activity.MainActivityInstant;

public class TrackingInstant extends Application {

    private static boolean active;
    private static boolean suspended;
    /**
     * Contacts keyed by hiNo. getUser adds to it after a BuddyStore load.
     */
    public static final ConcurrentHashMap<String, Contact> userCache = new ConcurrentHashMap<>();
    /**
     * Keys already queued for download. queueFetchOnce and queueFetchPair add to it so the same
     * key is not queued twice; the download task removes the key when it ends.
     */
    public static final HashSet<String> pendingKeys = new HashSet<String>() {
        // Only add, remove and contains are synchronized, all on the set itself, so add works as
        // one atomic check-and-insert across threads.
        @Override
        public synchronized boolean add(String s) {
            return super.add(s);
        }

        @Override
        public synchronized boolean remove(Object o) {
            return super.remove(o);
        }

        @Override
        public synchronized boolean contains(Object o) {
            return super.contains(o);
        }
    };

    /**
     * Shows the flag for country code cc as the start drawable of target and keeps its existing
     * end drawable (index 2). A cached file is drawn at once. With no cached file and showText
     * true, a download is queued instead. animate also requests the image config through a
     * CallbackTask for the same view.
     */
    public static void applyCountryFlag(Activity activity, TextView target, String cc, boolean showText, boolean animate) {
        String l;
        try {
            final Drawable[] drawables = target.getCompoundDrawablesRelative();
            // A null, empty or "UN" code clears the start drawable and returns before any
            // download.
            if (cc == null) {
                target.setCompoundDrawablesRelative(null, null,
                        drawables == null ? null : drawables[2], null);
                return;
            }
            if (cc.length() == 0) {
                target.setCompoundDrawablesRelative(null, null,
                        drawables == null ? null : drawables[2], null);
                return;
            }
            if (cc.equals("UN")) {
                target.setCompoundDrawablesRelative(null, null,
                        drawables == null ? null : drawables[2], null);
                return;
            }
            // The cached file name is the MD5 hex of the flag URL, as in queueFetchOnce.
            // Lower-casing with Locale.ENGLISH turns "US" into "us" regardless of the device
            // locale.
            l = ImageConfig.flagUrlPrefix + cc.toLowerCase(Locale.ENGLISH);
            final String fname = AppUtil.md5Hex(l);
            if (new File(CdnConfig.fallbackBaseUrl, fname).exists()) {
                BitmapDrawable countryBg = new BitmapDrawable(activity.getResources(), CdnConfig.fallbackBaseUrl + fname);
                final int h = countryBg.getBitmap().getWidth();
                final int v = countryBg.getBitmap().getHeight();
                // Width is fixed at 20dp, and the height keeps the aspect ratio by integer
                // division: a 40x30 bitmap gives 30*20/40 = 15dp.
                countryBg.setBounds(
                        0, 0,
                        AppUtil.dpToPx(activity, 20),
                        AppUtil.dpToPx(activity, v * 20 / h));
                target.setCompoundDrawablesRelative(countryBg, null,
                        drawables == null ? null : drawables[2], null);

            } else if (showText) {
                queueFetchOnce(activity, l,  new TextFillCallback(activity, target, cc, animate));
            }
            if (animate) {
                ImageConfig.fetchConfig(activity,
                        ImageConfig.cdnHost, ImageConfig.cdnPath, ImageConfig.cdnKey,
                        new CallbackTask(activity, cc, target, 2));
            }
        } catch (Exception e) {
            Logger.logException("Tracking", e);
        }
    }

    /**
     * Makes path n a directory. A missing path is created, and a plain file at that path is
     * deleted and replaced by a directory. mkdir makes only the last level, and errors are logged,
     * not thrown.
     */
    public static void createDirIfNecessary(final String n) {
        try {
            final File file = new File(n);
            if (!file.exists()) {
                file.mkdir();
                return;
            }
            if (!file.isDirectory()) {
                if (file.exists()) {
                    file.delete();
                }
                file.mkdir();
            }
        } catch (Exception e) {
            Log.e("Tracking", "ERROR in _createDirIfNecessary!!!!!!");
        }

    }

    /**
     * Returns the cached contact for key. On a miss, it loads from BuddyStore only when async is
     * true, caching under the contact's hiNo. Otherwise, or when nothing loads, it returns null.
     */
    public static Contact getUser(ContentResolver cr, String key, boolean async) {
        Contact user = userCache.get(key);
        if (user != null) {
            return user;
        }

        if (async) {
            user = BuddyStore.loadBuddy(cr, key);
            if (user != null) {
                userCache.put(user.hiNo, user);
                return user;
            }
        }

        return null;
    }

    /**
     * Returns true after queuing a UserIconFetcher. It returns false for a null or empty n, for a
     * key in pendingKeys and when there is no network. It reads pendingKeys without adding n.
     */
    public static boolean queueFetch(Context context, String n, UpdateListener l) {
        if (n == null || n.length() == 0) {
            return false;
        }
        if (pendingKeys.contains(n)) {
            return false;
        }

        if (!AppUtil.isNetworkConnected(context)) {
            return false;
        }
        BuddyStore.executor.execute(new UserIconFetcher(l, n));
        return true;
    }

    public static void queueFetchOnce(Context context, String n, UpdateListener l) {
        if (n == null || n.length() == 0) return;
        if (!AppUtil.isNetworkConnected(context)) return;
        // A false from add means n is already pending. Because add comes after the network check,
        // an offline call leaves no key behind.
        if (!pendingKeys.add(n)) return;
        BuddyStore.executor.execute(new CacheFileFetcher(n, AppUtil.md5Hex(n), l));
    }
    /**
     * Like queueFetchOnce, but the caller supplies the file name instead of the MD5 hex of n.
     */
    public static void queueFetchPair(Context context, String n, String filename, UpdateListener l) {
        if (n == null || n.length() == 0) {
            return;
        }
        if (!AppUtil.isNetworkConnected(context)) {
            return;
        }
        if (!pendingKeys.add(n)) {
            return;
        }
        BuddyStore.executor.execute(new CacheFileFetcher(n, filename, l));
    }

    /**
     * A ConcurrentHashMap holds no null values, so a present key yields a contact; a miss goes to
     * getUser with async true.
     */
    public static Contact getUserOrLoad(Context context, String key) {
        if (userCache.containsKey(key)) {
            return userCache.get(key);
        }
        ContentResolver cr = context.getContentResolver();
        return getUser(cr, key, true);
    }

    /**
     * Points every provider at user id's tables, e.g. id "42" gives block42, users42, notes42,
     * match42, phonebook42 and recents42. Nothing is done when the block table already matches.
     */
    public static void switchUserDatabase(final Context context, String id) {
        if (!BlockProvider.tableName.equals("block" + id)) {
            BlockProvider.tableName = "block" + id;
            BuddyProvider.tableName = "users" + id;
            ChatProvider.tableName = "notes" + id;
            MatchHistoryProvider.tableName = "match" + id;
            PhonebookProvider.tableName = "phonebook" + id;
            RecentProvider.tableName = "recents" + id;

            // The block table stands for the whole set: if sqlite_master has no such table, or the
            // cursor is null, createTables runs.
            SQLiteDatabase readableDatabase = NotesDatabaseHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = readableDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{BlockProvider.tableName});
            boolean hasTable = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    hasTable = true;
                } else {
                    cursor.close();
                }
            }

            if (!hasTable) {
                NotesDatabaseHelper.createTables(readableDatabase);
            }
        }
    }

    /**
     * Hook defaults: MainActivityInstant here, while the methods below return null or do nothing
     * unless overridden.
     */
    public Class getMainActivityClass() {
        return MainActivityInstant.class;
    }

    public Class getNotificationClass() {
        return null;
    }

    public Class getClassForType(int type) {
        return null;
    }

    public void onProfileReady(Activity activity, Contact user) {
    }

    public void onMainCreated(MainActivity mainActivity) {
    }

    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return null;
    }

    public Class<? extends AppCompatActivity> getActivityClass() {
        return null;
    }

    public void onSessionReset() {
    }

    public void onSessionStart() {
    }

    @Override
    protected final void attachBaseContext(Context baseContext) {
        try {
            super.attachBaseContext(baseContext);
            // A RuntimeException from either call is swallowed, so application start continues.
            AdHelper.init(this);
        } catch(RuntimeException e) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();

        File directory;
        String prefix = "https://";
        // Internal storage is used while CallStateChecker.useHttpsOnly. Otherwise external app files
        // are used, with internal storage as the fallback when external storage returns null.
        if (CallStateChecker.useHttpsOnly(this)) {
            directory = getFilesDir();
        } else {
            File ops = getExternalFilesDir(null);
            if (ops == null) {
                directory = this.getFilesDir();
            } else {
                directory = ops;
            }
        }

        // For a directory /d this gives /d/aha/ and /d/aha/cache/. Both end in a slash, so file
        // names append directly.
        CdnConfig.primaryBaseUrl = directory.getAbsolutePath() + "/" + "aha/";
        CdnConfig.fallbackBaseUrl = CdnConfig.primaryBaseUrl + "cache/";
        // The parent folder must be made before cache/, because mkdir does not create missing
        // parents.
        createDirIfNecessary(CdnConfig.primaryBaseUrl);
        createDirIfNecessary(CdnConfig.fallbackBaseUrl);

        CdnConfig.cdnHostOne = prefix + CdnConfig.cdnHostOne;
        CdnConfig.cdnHostTwo = prefix + CdnConfig.cdnHostTwo;
        CdnConfig.cdnHostThree = prefix + CdnConfig.cdnHostThree;
        CdnConfig.cdnHostFour = prefix + CdnConfig.cdnHostFour;
        CdnConfig.s3BaseUrl = prefix + CdnConfig.s3BaseUrl;
        CdnConfig.s3SpUrl = prefix + CdnConfig.s3SpUrl;

        CdnConfig.cdnHostFive = prefix + CdnConfig.cdnHostFive;
        CdnConfig.cdnHostSix = prefix + CdnConfig.cdnHostSix;

        // A stored user's tables are selected before any activity starts.
        String hiNo = AppPrefs.getHiNo(this);
        if (hiNo != null && hiNo.length() > 0) {
            switchUserDatabase(this, hiNo);
        }
    }

    /**
     * Only flips the flag that isActive reads.
     */
    public static void pauseTracking() {
        active = false;
    }

    public static void resumeTracking() {
        active = true;
    }

    public static Bitmap getBitmap(String s) {
        return BitmapCache.instance.get(s);
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * A session exists while ConnectionChecker.sessionId is non-null.
     */
    public static boolean hasSession() {
        return ConnectionChecker.sessionId != null;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    /**
     * suspend and resume flip only the flag read by isSuspended; this flag is separate from the
     * one that pauseTracking sets.
     */
    public static void suspend() {
        suspended = true;
    }

    public static void resume() {
        suspended = false;
    }
}
