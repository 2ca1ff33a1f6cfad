/*
 * Static helpers that keep several content-provider tables in step with chat contacts and
 * messages, and that drive a few shared UI pieces. Buddy rows are keyed by the hash of the contact
 * id, while recent, phonebook and history rows use the raw numeric id. Message rows in AimPadNotes
 * are identified by that hash in title plus a created time. The message insert paths, except
 * command 1, skip a row that already exists for that pair, then call refreshRecentProvider so the
 * recent table keeps the newest time per contact, and the mark methods later move the row's myself
 * column between small integer states. Process-wide static state holds the animation throttle
 * time, one shared progress dialog and several latest values, each guarded by its own increasing
 * mark. Message times come from getElapsedTime, the local clock shifted by
 * ConnectionChecker.timeOffset.
 */
package app.buddy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetro.sayhi.AnimShowActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.billing.AppUtil;
import app.chat.Contact;
import app.chat.QueueEntry;
import app.chat.UserProfile;
import app.log.Logger;
import app.plugin.PluginLoadTask;
import app.provider.AimPadNotes;
import app.provider.BuddyPadNotes;
import app.provider.MatchHistoryPadNotes;
import app.provider.PhonebookPadNotes;
import app.provider.RecentPadNotes;
import app.request.ConnectionChecker;
import live.brainbattle.R;
import org.json.JSONArray;
import org.json.JSONObject;
import theme.ThemeHelper;

// Helper methods and shared state for buddy-related DB and UI operations.
public final class BuddyStore {
	/**
	 * Projection used by refreshBuddyIfNotExist only to test whether a buddy row exists; the
	 * gender value itself is never read.
	 */
	private static final String[] genderColumns = new String[]{
			"gender"
	};
	// lastNotifyTime throttles rapid sequential animation sends (500ms guard)
	private static long lastNotifyTime = 0;

	// Opens the animation template; calls within 500 ms of the last one are ignored.
	public static void openAnimTemplate(final Activity activity, final String template) {
		final long now = System.currentTimeMillis();
		// hasn't pass 0.5 seconds
		if (now - lastNotifyTime < 500) {
			return;
		}
		lastNotifyTime = now;

		// The template must be at least 10 characters long or substring throws. Only the part
		// after the first 10 characters is passed on, and it must contain an underscore; otherwise
		// the call does nothing but still uses up the 500 ms window.
		final String substr = template.substring(10);
		if (substr.indexOf('_') > -1) {
			final Intent it = new Intent(activity, AnimShowActivity.class);
			it.putExtra(Intent.EXTRA_TEMPLATE, substr);
			activity.startActivity(it);
			return;
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * maps to false; any other exception propagates.
	 */
	public static boolean isPluginInstalled(final Context context, final String pkg) {
		try {
			context.getPackageManager().getApplicationInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static void loadPluginAnim(final Activity activity, final ViewGroup vg, final String template) {
		// Without a container the animation falls back to the full-screen activity. The throttle
		// is then checked inside openAnimTemplate, so the window is consumed once, not twice.
		if (vg == null) {
			openAnimTemplate(activity, template);
			return;
		}
		final long now = System.currentTimeMillis();
		// hasn't pass 0.5 seconds
		if (now - lastNotifyTime < 500) {
			return;
		}
		lastNotifyTime = now;
		final String substr = template.substring(10);
		final int a = substr.indexOf('_');
		if (a > -1) {
			// The plugin package name is a fixed prefix plus the text before the first underscore.
			// For example, a suffix "cat_1" yields that prefix plus "cat", and the full suffix is
			// handed to PluginLoadTask, which AsyncTask.execute runs off the UI thread.
			final String packageName = "com.renlevik.plugin." + substr.substring(0, a);
			AsyncTask.execute(new PluginLoadTask(activity, vg, packageName, substr));
		}
	}

	/**
	 * The single shared progress dialog; each show method replaces it, so at most one is
	 * referenced at a time.
	 */
	private static ProgressDialog waitingDialog;
	/**
	 * The column order is relied on by index in refreshBuddy and loadBuddy;
	 * reordering this array shifts every getX(n) there.
	 */
	private static final String[] buddyColumns = new String[]{
			"img", "gender", "name", "ls", "ut", "status", "nn", "pt", "c"
	};
	/**
	 * Projection for refreshRecentProvider, which reads index 0 as the stored newest time.
	 */
	public static final String[] createdColumns = new String[]{
			"created"
	};
	/** Message rows: 1 content, 2 creation time. */
	public static final String[] messageProjection = new String[]{
			"_id", "note", "created"
	};

	public static void refreshBuddy(final ContentResolver cr, final Contact c) {
		// Buddy rows use String.hashCode of the id as _id. For example, id "123" gives key 48690
		// and selection "_id=48690"; two ids with equal hashes would share one row.
		final String id = c.hiNo;
		final int key= id.hashCode();
		final Uri uri = BuddyPadNotes.CONTENT_URI;
		final String selection = "_id=" + key;

		final Cursor cur = cr.query(uri, buddyColumns, selection, null, "name ASC");

		try {
			// A null cursor is handled like an empty one, so a failed query leads to an insert
			// attempt rather than an exception.
			if (cur == null || cur.getCount() == 0) {
				// if not exists. create it.
				final ContentValues values = new ContentValues();
				values.put("_id", key);
				values.put("hino", id);
				values.put("gender", c.gender);
				values.put("name", c.getName());
				values.put("img", c.image);
				values.put("status", c.getStatus());
				values.put("ls", c.getLastSeen());
				values.put("nn", c.nickNo);
				values.put("ut", c.getUpdateTime());
				values.put("pt", c.photoTime);
				values.put("c", c.getCountry());
				cr.insert(uri, values);
				return;
			}
			cur.moveToFirst();
			// Only these trigger a rewrite: the image (when the new one is non-empty), a zero
			// stored last-seen value, the name, the country and the status. A change limited to
			// gender, nn, ut or pt is not written on its own, though any rewrite carries those
			// values too. An empty incoming image is not by itself treated as a change.
			if ((c.image.length() > 0 && !c.image.equals(cur.getString(0))) || 	// image比較 0

					cur.getLong(3) == 0 ||	// 最後在線比較 3

					!c.getName().equals(cur.getString(2)) ||
					!c.getCountry().equals(cur.getString(8)) ||

					!c.getStatus().equals(cur.getString(5))) {
				// stored row differs, overwrite it
				final ContentValues values = new ContentValues();
				values.put("_id", key);
				values.put("gender", c.gender);
				values.put("hino", id);
				values.put("name", c.getName());
				values.put("img", c.image);
				values.put("status", c.getStatus());
				values.put("ls", c.getLastSeen());
				values.put("nn", c.nickNo);
				values.put("ut", c.getUpdateTime());
				values.put("pt", c.photoTime);
				values.put("c", c.getCountry());
				cr.update(uri, values, "_id=" + key, null);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, for example equals throwing on a null name from
			// the Contact, so callers get no signal.
			Logger.logError("Crossing", "ERROR in refreshBuddy!!!!!!!!!!", e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Insert-only variant of refreshBuddy: an existing row is left as it is, whatever the Contact
	 * now holds.
	 */
	public static void refreshBuddyIfNotExist(final ContentResolver cr, final Contact c) {
		final String id = c.hiNo;
		final int key= id.hashCode();
		final Uri uri = BuddyPadNotes.CONTENT_URI;
		final String selection = "_id=" + key;

		final Cursor cur = cr.query(uri, genderColumns, selection, null, "name ASC");

		try {
			if (cur == null || cur.getCount() == 0) {
				// if not exists. create it.
				final ContentValues values = new ContentValues();
				values.put("_id", key);
				values.put("hino", id);
				values.put("gender", c.gender);
				values.put("name", c.getName());
				values.put("img", c.image);
				values.put("status", c.getStatus());
				values.put("ls", c.getLastSeen());
				values.put("nn", c.nickNo);
				values.put("ut", c.getUpdateTime());
				values.put("pt", c.photoTime);
				values.put("c", c.getCountry());
				cr.insert(uri, values);
			}
		} catch (Exception e) {
			Logger.logError("Crossing", "ERROR in refreshBuddyIfNotExist!!!", e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception ignored) {}
			}
		}
	}

	// Reads a buddy row back into a Contact; null if it is missing or unreadable.
	public static Contact loadBuddy(final ContentResolver cr, final String hino) {
		// Uses the same hash key as refreshBuddy, so a row is found only when the same id string
		// is passed here.
		final Cursor cur = cr.query(BuddyPadNotes.CONTENT_URI, buddyColumns, "_id=" + hino.hashCode(), null, "name ASC");
		if (cur == null) {
			return null;
		}
		try {
			if (cur.getCount() == 0) {
				return null;
			}
			cur.moveToFirst();
			final String name = cur.getString(2);
			// Column indices follow buddyColumns: 0 img, 1 gender, 2 name, 3 ls, 4 ut, 5 status, 6
			// nn, 7 pt, 8 c.
			final int gender = cur.getInt(1);
			final Contact c = new Contact(gender, hino, name);
			final String image = cur.getString(0);
			// A null stored image keeps whatever image the Contact constructor set, instead of
			// passing null to setImage.
			if (image != null) {
				c.setImage(image);
			}
			c.setStatus(cur.getString(5));
			c.setCountry(cur.getString(8));
			c.setUpdateTime(cur.getLong(4));
			c.nickNo = cur.getLong(6);
			c.photoTime = cur.getLong(7);
			c.setLastSeen(cur.getLong(3));
			return c;
		} catch (Exception e) {
			Logger.logError("Crossing", "ERROR occurs!!! in _loadBuddy", e);
			return null;
		} finally {
			try {
				cur.close();
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Shared cached pool; animateShowView uses it for its short delay, and idle threads are reused
	 * rather than a new thread being made per call.
	 */
	public static final ExecutorService executor = Executors.newCachedThreadPool();

	// utilities methods

	public static void refreshRecentProvider(final ContentResolver cr, final String hino, short dir, final long time) {
		// Recent rows are keyed by the raw numeric id, not its hash. A non-numeric hino makes
		// Long.valueOf throw on insert, and the catch below logs it.
		final String sel = "_id=" + hino;
		final Uri uri = RecentPadNotes.CONTENT_URI;
		final Cursor cursor = cr.query(uri, createdColumns, sel, null, "created DESC");
		try {
			if (cursor == null || cursor.getCount() == 0) {
				final ContentValues value = new ContentValues();
				value.put("_id",Long.valueOf(hino));
				value.put("myself", dir);
				value.put("created", time);
				cr.insert(uri, value);
			} else {
				cursor.moveToFirst();
				long mostRecentlyTime= cursor.getLong(0);
				// Keeps the newest time per contact. With a stored 2000 and an incoming 1500
				// nothing changes, while an equal or later time overwrites both myself and
				// created.
				if (mostRecentlyTime <= time) {
					final ContentValues value = new ContentValues();
					value.put("myself", dir);
					value.put("created", time);
					cr.update(uri, value, sel, null);
				}
			}
		} catch (Exception e) {
			Logger.logError("Crossing", "ERROR in refreshRecentProvider", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {}
			}
		}
	}

	public static long latestSeqTime = 0;
	public static int latestSeq;

	// returns if latestSeq is updated
	public static boolean updateLatestSeq(final int seq, final long time) {
		// Only a strictly later time wins; a call with the same time as the stored one leaves
		// latestSeq untouched and returns false.
		if (time > latestSeqTime) {
			latestSeqTime = time;
			latestSeq= seq;
			return true;
		}
		return false;
	}

	public static final HashMap<Integer, Timer> timers = new HashMap<Integer, Timer>();
	public static long lastActionTime;

	public static void shareApp(final Activity activity) {
		final Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		// The text is a string resource followed by the app's store page address. No chooser is
		// built and startActivity is not wrapped in a try, so an ActivityNotFoundException reaches
		// the caller.
		share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.push_all_1_10seconds) +" https://play.google.com/store/apps/details?id=live.brainbattle");
		share.setType("text/plain");
		activity.startActivity(share);
	}

	private static int latestIndex = 0;
	private static long latestIndexMark = 0;

	/**
	 * The value is replaced only when mark is strictly greater than the last accepted mark, so
	 * updates arriving out of order with older marks are dropped.
	 */
	public static void updateLatestIndex(final int index, final long mark) {
		if (mark > latestIndexMark) {
			latestIndexMark = mark;
			latestIndex = index;
		}
	}

	public static int getLatestIndex() {
		return latestIndex;
	}

	public static long getRemainingMillis() {
		// Milliseconds from the shifted clock to latestTime, clamped so a past deadline reads 0
		// instead of a negative value.
		return Math.max(0, latestTime - getElapsedTime());
	}

	private static int latestPosition;
	private static int latestSubIndex;
	private static long latestTime;
	/**
	 * Each latest value has its own mark, so a newer position update does not block an
	 * older-marked time update, and the reverse.
	 */
	private static long latestTimeMark;

	public static void updateLatestTime(final long time, final long mark) {
		if (mark > latestTimeMark) {
			latestTimeMark = mark;
			latestTime = time;
		}
	}

	private static long latestPositionMark = 0;

	public static void updateLatestPosition(final int position, final int subIndex, final long mark) {
		// Position and subIndex are replaced together, so both always come from the same accepted
		// update.
		if (mark > latestPositionMark) {
			latestPositionMark = mark;
			latestPosition = position;
			latestSubIndex = subIndex;
		}
	}

	public static int getLatestSubIndex() {
		return latestSubIndex;
	}

	public static String getLatestSubIndexLabel() {
		// One-based label for display; for example, subIndex 0 gives "1".
		return String.valueOf(latestSubIndex + 1);
	}

	public static long getElapsedTime() {
		// The same time base is used by insertWithOffset, getRemainingMillis, getProgressRatio and
		// getRemainingSeconds, so their times compare directly.
		return System.currentTimeMillis() - ConnectionChecker.timeOffset;
	}

	public static int getLatestPosition() {
		return latestPosition;
	}

	/**
	 * insertHistory counts only while this is not -1.
	 */
	private static int pendingInserts= -1;
	public static String hint = "";

	public static long insertWithOffset(final ContentResolver cr, final String hino, final String text)
	{
		// The returned time is the row's created value. markSentTm, markDelivered and deleteRecord
		// need it, together with the id hash, to address the same row. The result of
		// insertRecordIfAbsent is ignored, so on a duplicate time this returns the stamp of the
		// existing row.
		final long myTime = System.currentTimeMillis() - ConnectionChecker.timeOffset;
		insertRecordIfAbsent(myTime, cr, hino, text, 
				(short) 5);
		return myTime;
	}

	/**
	 * Only counted by countUnread; the columns themselves are not read.
	 */
	private static final String[] titleColumns = new String[] {
			"_id", "title", "created"
	};

	/**
	 * Projection for the checks that look for an existing message row; only the row count matters
	 * there.
	 */
	public static final String[] noteColumns = new String[] {
			"_id", "note", "created"
	};
	/**
	 * Projection for phonebook queries in hasRecord, updateDialogRecord and the fallback path of
	 * countRows.
	 */
	public static final String[] typeColumns = new String[] {
			"_id", "type", "lu", "dis"
	};

	/**
	 * Added to the created value of each new phonebook row, so rows inserted with the same time
	 * still get distinct values. It is process-wide and not reset.
	 */
	private static int createdCounter=0;

	// returns false if a record with this time already exists
	public static boolean insertRecordIfAbsent(final long time, final ContentResolver cr, final String hino, final String text, final short level) {
		// Message rows are identified by the id hash in title plus the exact created time, so two
		// messages for one contact in the same millisecond count as one.
		final String sel = "title=" + hino.hashCode() + " AND created=" + time;
		final Uri uri = AimPadNotes.CONTENT_URI;
		final Cursor cursor = cr.query(uri, noteColumns, sel, null, "_id ASC");

		try {
			// A null cursor counts as absent. There is no catch here, so an insert failure
			// propagates to the caller after the cursor is closed.
			if (cursor == null || cursor.getCount() == 0) {

				final ContentValues v = new ContentValues();
				v.put("title", hino.hashCode());
				v.put("note", text);
				v.put("myself", level);
				v.put("created", time);
				cr.insert(uri, v);
				// The recent table is refreshed only after a real insert, with the same level that
				// was stored as myself.
				refreshRecentProvider(cr, hino, level, time);
			}
			else {
				return false;
			}
		} finally  {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {}
			}
		}
		return true;
	}

	// note: returns is_successful
	public static boolean insertRecordWithTm(final ContentResolver cr, final String hino, final String text, final long time, final String tm) {
		// Uses the same existing-row check as insertRecordIfAbsent. The row is stored with myself
		// 0 and an extra tm column, and the recent row also gets 0.
		final String sel = "title=" + hino.hashCode() + " AND created=" + time;
		final Uri uri = AimPadNotes.CONTENT_URI;
		final Cursor cursor = cr.query(uri, noteColumns, sel, null, "_id ASC");

		try {
			if (cursor == null || cursor.getCount() == 0) {
				final ContentValues v = new ContentValues();
				v.put("title", hino.hashCode());
				v.put("note", text);
				v.put("myself", (short) 0);
				v.put("created", time);
				v.put("tm", tm);
				cr.insert(uri, v);
				refreshRecentProvider(cr, hino, (short) 0, time);
			}
			else {  // has existed
				return false;
			}
		} finally  {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {}
			}
		}
		return true;

	}

	public static Uri insertOrUpdateMessage(final ContentResolver cr, final String hino, final boolean sent, final int command, Comparable key, Integer intParam) {
		Cursor cur = null;
		Uri uri;

		int date;
		try {
			Uri newUri;
			final String[] cols = noteColumns;
			date = hino.hashCode();

			switch (command) {
			case 7:
				uri = (Uri) key;
				// On update paths the row is queried and moved to first, but its values are not
				// read; the update itself targets the given Uri.
				cur = cr.query(uri, cols, null, null, null);
				cur.moveToFirst();
				final ContentValues _v = new ContentValues();
				_v.put("note", "c://" + command + "/" + (sent ? "0" : "1"));
				cr.update(uri, _v, null, null);
				break;
			case 3:
				uri = AimPadNotes.CONTENT_URI;
				cur = cr.query(uri, cols, "title=" + date + " AND created=" + ((Long)key).longValue(), null, "_id ASC");
				// Looks for a row with this id hash and time, as insertRecordIfAbsent does. If one
				// exists, nothing is written and null is returned.
				if (cur == null || cur.getCount() == 0) {
					final ContentValues _vb = new ContentValues();
					_vb.put("title", hino.hashCode());
					_vb.put("note", "c://" + command + "/" + (sent ? "0" : "1"));
					_vb.put("myself", (short) 2);
					_vb.put("created", ((Long)key).longValue());
					newUri = cr.insert(uri, _vb);
					refreshRecentProvider(cr, hino, (short) 2, ((Long)key).longValue());
					return newUri;
				}
				break;
			case 6:
				if (key instanceof Uri) {
					uri = (Uri) key;
					cur = cr.query(uri, cols, null, null, null);
					cur.moveToFirst();
					final ContentValues _vbs = new ContentValues();
					_vbs.put("note", "c://" + command + "/" + (sent ? "0" : "1"));
					cr.update(uri, _vbs, null, null);
				} else {
					uri = AimPadNotes.CONTENT_URI;
					cur = cr.query(uri, cols, "title=" + date + " AND created=" + ((Long)key).longValue(), null, "_id ASC");
					if (cur == null || cur.getCount() == 0) {
						final ContentValues _vb = new ContentValues();
						_vb.put("title", hino.hashCode());
						_vb.put("note", "c://" + command + "/" + (sent ? "0" : "1"));
						_vb.put("myself", (short) 2);
						_vb.put("created", ((Long)key).longValue());
						final Uri addedUri = cr.insert(uri, _vb);
						refreshRecentProvider(cr, hino, (short) 2, ((Long)key).longValue());
						return addedUri;
					}
				}
				break;
			case 5:
				uri = (Uri) key;
				cur = cr.query(uri, cols, null, null, null);
				cur.moveToFirst();
				final ContentValues _vbsc = new ContentValues();
				_vbsc.put("note", "c://" + command + "/" + (sent ? "0" : "1"));
				cr.update(uri, _vbsc, null, null);
				break;
			case 8:
				uri = (Uri) key;
				cur = cr.query(uri, cols, null, null, null);
				cur.moveToFirst();
				final ContentValues _vbsx = new ContentValues();
				_vbsx.put("note", "c://" + command + "/" + (sent ? "0" : "1"));
				cr.update(uri, _vbsx, null, null);

				break;
			case 4: {
				uri = (Uri) key;
				final int param = intParam;
				cur = cr.query(uri, cols, null, null, null);
				cur.moveToFirst();
				final ContentValues _vbsd = new ContentValues();
				_vbsd.put("note", "c://" + command + "/" + (sent ? "0" : "1") + "/" + param);
				cr.update(uri, _vbsd, null, null);
				break;
			}
			case 2: {
				uri = (Uri) key;
				final int param = intParam;
				cur = cr.query(uri, cols, null, null, null);
				cur.moveToFirst();
				final ContentValues _vbsd2 = new ContentValues();
				_vbsd2.put("note", "c://" + command + "/" + (sent ? "0" : "1") + "/" + param);
				cr.update(uri, _vbsd2, null, null);
				break;
			}
			case 1:
				// Command 1 inserts without checking for an existing row, so repeated calls with
				// the same time add repeated rows.
				final long currentTime = ((Long)key).longValue();
				final ContentValues values = new ContentValues();
				values.put("title", date);
				values.put("note", "c://" + command + "/" + (sent ? "0" : "1"));
				values.put("myself", (short) 6);
				values.put("created", currentTime);
				newUri = cr.insert(AimPadNotes.CONTENT_URI, values);
				refreshRecentProvider(cr, hino, (short) 2, currentTime);
				return newUri;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cur!=null) {
				try {
					cur.close();
				} catch (Exception ignored) {}
			}
		}
		return null;
	}

	public static void insertHistory(final ContentResolver cr, final QueueEntry qe) {
		if (pendingInserts!=-1) {
			pendingInserts++;
		}
		final ContentValues values = new ContentValues();
		// Maps QueueEntry fields onto history columns as stored: id to hino, title to name,
		// subtitle to title, kind to gender, level to dur and count to type. Both l and r start
		// false.
		values.put("hino", qe.id);
		values.put("name", qe.title);
		values.put("created", qe.time);
		values.put("title", qe.subtitle);
		values.put("l", false);
		values.put("img", qe.image);
		values.put("gender", qe.kind);
		values.put("r", false);
		values.put("dur", qe.level);
		values.put("type", qe.count);
		cr.insert(MatchHistoryPadNotes.CONTENT_URI, values);

	}

	/**
	 * Sets the TextView background to the image named by the template suffix. The lookup order is
	 * the in-memory ThemeHelper.drawableMap, then the installed plugin's assets under "scale/" (or
	 * a local file of that name when the plugin is absent), then a background download. Failures
	 * fall back to R.drawable.zwink, which is not cached, so a later call tries again.
	 */
	public static void setPluginBackground(final Activity activity, final TextView tView, final String template) {
		final String code= template.substring(10);
		final int u = code.indexOf('_');
		if (u > -1) {
			final String command= code.substring(0, u);
			final String packageName = "com.renlevik.plugin." + command;
			if (isPluginInstalled(activity, packageName)) {
				// The cache key is the whole suffix (for example "cat_1"), while the plugin
				// package and the download use only the part before the underscore ("cat").
				Drawable d= ThemeHelper.drawableMap.containsKey(code)?ThemeHelper.drawableMap.get(code):null;
				if (d==null) {
					InputStream is = null;
					try {
						// CONTEXT_IGNORE_SECURITY lets this process build a context for the plugin
						// package so it can read that package's assets.
						final Context context = activity.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
						final Resources r = context.getResources();
						is = r.getAssets().open("scale/"+code);
						final Bitmap b = BitmapFactory.decodeStream(is);
						d = new BitmapDrawable(r, b);
						ThemeHelper.drawableMap.put(code, d);
					} catch (Exception e) {
						Logger.logError("ThemeInfo", "ERROR in getAnimDrawable", e);
						d= activity.getDrawable(R.drawable.zwink);
					} finally {
						if (is != null) {
							try{
								is.close();
							} catch (Exception ignored) {}
						}
					}
				}
				tView.setBackgroundDrawable(d);
				return;
			} else {
				// check if res is here
				if (ThemeHelper.drawableMap.containsKey(code)) {
					tView.setBackgroundDrawable(ThemeHelper.drawableMap.get(code));
				} else {
					try {
						// A file stored by an earlier download is decoded directly. A missing file
						// throws, is logged, and leads to the download below.
						final FileInputStream f = activity.openFileInput(code);
						final Bitmap b = BitmapFactory.decodeStream(f);
						f.close();
						BitmapDrawable d = new BitmapDrawable(activity.getResources(), b);
						ThemeHelper.drawableMap.put(code, d);
						tView.setBackgroundDrawable(d);
						return;
					} catch (Exception e) {
						Logger.logError("Crossing", "ERROR res not found here", e);
					}
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try{
									// download the image, then load it from local storage
									AppUtil.downloadScaledImage(activity, command, code);
									final FileInputStream f = activity.openFileInput(code);
									final Bitmap b = BitmapFactory.decodeStream(f);
									f.close();
									final BitmapDrawable d = new BitmapDrawable(activity.getResources(), b);
									ThemeHelper.drawableMap.put(code, d);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tView.setBackgroundDrawable(d);
										}
									});

								} catch (Exception e) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Drawable d= activity.getDrawable(R.drawable.zwink);
											tView.setBackgroundDrawable(d);
										}
									});
								}
							}
						}).start();
					} catch (Exception e) {
						// Reached only if the thread cannot be started; the fallback is then set
						// at once.
						tView.setBackground(activity.getDrawable(R.drawable.zwink));
					}
				}
			}
		}
	}

	private static final String[] countColumns = new String[] {
	"count(*) AS count"
	};

	/**
	 * Counts phonebook rows with a count(*) projection, so only one row comes back. If that query
	 * throws, the catch queries typeColumns and counts the returned rows instead. A null cursor
	 * gives 0 on either path.
	 */
	public static int countRows(final Context context) {
		final ContentResolver cr = context.getContentResolver();
		final Uri uri = PhonebookPadNotes.CONTENT_URI;
		Cursor cur = null;
		try {
			cur = cr.query(uri, countColumns, null, null, null);
			if (cur != null) {
				cur.moveToFirst();
				return cur.getInt(0);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to counting the returned rows
			cur = cr.query(uri, typeColumns, null, null, null);
			if (cur != null) {
				return cur.getCount();
			}
			return 0;
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception ignored) {}
			}
		}
	}

	public static double getProgressRatio() {
		final long elapsed = BuddyStore.getElapsedTime();
		// Within 1 second of latestTime, or past it, the ratio is pinned at 5. Otherwise it is 5
		// minus the remaining time measured in session timeouts, floored at 0. With
		// sessionTimeoutMs of 60000 and 120000 ms left, 5 - 2 = 3; with 400000 ms left the result
		// would be negative and reads 0.
		if (elapsed >= latestTime - 1000) {
			return 5;
		}
		return Math.max(0, 5.0 - (double) (latestTime - elapsed )/ CdnConfig.sessionTimeoutMs);
	}

	// remaining seconds beyond four session timeouts, never below 0
	public static int getRemainingSeconds() {
		// Uses integer arithmetic: remaining ms are divided by 1000 first, and
		// sessionTimeoutMs/1000 is truncated before being multiplied. For example, 300000 ms left
		// and a 60000 ms timeout give 300 - 60*4 = 60.
		return Math.max(0, (int) ((latestTime -BuddyStore.getElapsedTime())/1000 - CdnConfig.sessionTimeoutMs/1000 * 4));
	}

	public static int[] parseDataArray(final UserProfile profile) {
		if (profile == null) return null;
		try {
			final String hobby = profile.hobby;
			if (TextUtils.isEmpty(hobby)) return null;
			// hobby must be a JSON object whose "d" key holds an array; for example, {"d":[3,1]}
			// gives [3, 1]. A missing or empty array, blank text, invalid JSON or an element
			// getInt cannot convert all give null, never an empty array.
			final JSONArray arr = new JSONObject(hobby).optJSONArray("d");
			if (arr != null && arr.length() > 0) {
				final int[] res = new int[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					res[i] = arr.getInt(i);
				}
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int countUnread(final ContentResolver cr) {
		Cursor cur = null;
		try {
			// Counts every message row with myself 0 across all contacts. An empty result, a null
			// cursor or a failed query gives 0.
			cur = cr.query(AimPadNotes.CONTENT_URI, titleColumns,
					"myself=0", null,
					"_id ASC");
			if (cur != null && cur.getCount() != 0) {
				return cur.getCount();
			}
		} catch (Exception e) {
			Logger.logException("Crossing", e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception ignored) {}
			}
		}
		return 0;
	}

	public static void openMarketPage(final Activity activity)
	{
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=live.brainbattle"));
			activity.startActivity(intent);
			// The activity is finished only after startActivity succeeds. When no app handles the
			// market scheme, the exception is swallowed and the activity stays open.
			activity.finish();
		} catch (ActivityNotFoundException anfe) {
		}
	}

	public static boolean showErrorIfNeeded(final Activity activity, final int errorCode) {
		// Only these two codes are handled, each with a long toast and a true result; any other
		// code leaves reporting to the caller.
		if (errorCode == 103) {
			AppUtil.showLongToast(activity, R.string.error_not_connected);
			return true;
		} else if (errorCode == 19235) {
			AppUtil.showLongToast(activity, R.string.error_network_not_available);
			return true;
		}
		return false;
	}

	public static boolean hasRecord(final Context context, final String hino) {
		// Non-digit ids are rejected before querying, since phonebook rows use the numeric id as
		// _id; the id is passed as a selection argument.
		if (!AppUtil.isDigitsOnly(hino)) return false;

		final ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		try {
			cur = cr.query(PhonebookPadNotes.CONTENT_URI, typeColumns, "_id=?",
					new String[] {
							hino 
					}, null);

			if (cur == null || cur.getCount() == 0) {
				return false;
			}
		}finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception ex) {}
			}
		}
		return true;
	}

	public static void deleteRecordsById(final Context context, final String hino) {
		final ContentResolver cr = context.getContentResolver();
		// A null id clears both the message and recent tables entirely. Otherwise messages are
		// matched by the id hash and the recent row by the raw id.
		if (hino==null) {
			cr.delete(AimPadNotes.CONTENT_URI, null, null);
			cr.delete(RecentPadNotes.CONTENT_URI, null, null);
		}
		else {
			cr.delete(AimPadNotes.CONTENT_URI, "title=" + hino.hashCode(), null);
			cr.delete(RecentPadNotes.CONTENT_URI, "_id=?", new String[] 
					{
							hino 
					});
		}
	}

	public static void deleteRecord(final ContentResolver cr, final String hino, final long created) {
		// Removes the single message row addressed by id hash and created time, the same pair the
		// insert methods use.
		cr.delete(AimPadNotes.CONTENT_URI, "title=" + hino.hashCode() + " AND created=" + created, null);
	}

	public static void deleteRecentRecords(final Context context, final String hino) {
		final ContentResolver cr = context.getContentResolver();
		if (hino==null) {
			// Acts on the phonebook table, and null removes every row. The id is concatenated into
			// the selection, so it must be numeric to match _id.
			cr.delete(PhonebookPadNotes.CONTENT_URI, null, null);
		}
		else {
			cr.delete(PhonebookPadNotes.CONTENT_URI, "_id=" + hino, null);
		}

	}

	public static void deleteHistory(final ContentResolver cr, final String hino) {
		// Null clears the whole match history; otherwise only the row whose _id equals the id is
		// deleted.
		if (hino==null) {
			cr.delete(MatchHistoryPadNotes.CONTENT_URI, null, null);
			return;
		}

		cr.delete(MatchHistoryPadNotes.CONTENT_URI, "_id=" + hino, null);
	}

	/**
	 * Inserts or updates a contact's phonebook row, keyed by its numeric id. type -1 only touches:
	 * it sets lu on an existing row and does nothing when there is none. Any other type also
	 * refreshes ls, dis and the sort key ns. An existing row keeps its type and created.
	 */
	public static void updateDialogRecord(final Context c, final Contact contact, final int type, final long time) {
		final ContentResolver cr = c.getContentResolver();
		final Uri uri = PhonebookPadNotes.CONTENT_URI;
		Cursor cur = null;
		try {
			cur = cr.query(uri, typeColumns, "_id=?", new String[] 
			{
					contact.hiNo + "" 
			}, null );
			final Collator collator = Collator.getInstance(Locale.getDefault());
			if (cur == null || cur.getCount() == 0) {
				// -1 only updates an existing record
				if (type == -1)
				{
					return;
				}
				final ContentValues value = new ContentValues();
				value.put("_id", Long.valueOf(contact.hiNo));
				value.put("type", type);
				// For example, two inserts at time 1000, with the counter at 0, store created 1000
				// and 1001.
				value.put("created", time + (createdCounter++));
				value.put("lu", time);
				value.put("ls", contact.getLastSeen());
				value.put("dis", Integer.MAX_VALUE);
				// ns packs up to the first 5 bytes of the locale collation key into a long,
				// big-endian, giving a number that sorts like the name. For example, bytes 0x12
				// and 0xF0 read as 18 and -16; the second is raised to 240, so mid = 18*256+240 =
				// 4848. Five bytes use at most 40 bits, so the value stays positive, and names
				// that share those bytes tie.
				final byte[] key = collator.getCollationKey(contact.getSortName(c)).toByteArray();
				long mid = 0;
				int len = Math.min(key.length, 5);
				for (int i =0;i<len; i++) {
					int iB = key[i];
					if (iB < 0) {
						iB +=256;
					}
					mid *=256;
					mid +=iB;
				}
				value.put("ns", mid);
				cr.insert(uri, value);
			}
			else {

				cur.moveToFirst();
				final ContentValues value = new ContentValues();
				if (type == -1)
				{
					value.put("lu", time);
				}
				else
				{
					value.put("lu", time);
					value.put("ls", contact.getLastSeen());
					value.put("dis", Integer.MAX_VALUE);
					// Uses the same 5-byte packing as the insert path, so inserted and updated
					// rows sort on one scale.
					final byte[] key = collator.getCollationKey(contact.getSortName(c)).toByteArray();
					long mid = 0;
					int len = Math.min(key.length, 5);
					for (int i =0;i<len; i++) {
						int iB = key[i];
						if (iB < 0) {
							iB +=256;
						}
						mid *=256;
						mid +=iB;
					}
					value.put("ns", mid);
				}
				cr.update(uri, value, "_id=?", new String[] 
				{
						contact.hiNo + "" 
				});
			}
		}	finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception ignored) {}
			}
		}
	}

	/**
	 * The reference is cleared only after dismiss succeeds. A failing dismiss is logged, and the
	 * old dialog stays referenced until the next show replaces it.
	 */
	public static void dismissWaitingDialog() {
		try {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
				waitingDialog = null;
			}
		} catch (Exception e) {
			Logger.logError("Crossing", "ERROR in dismissWaitingDialog", e);
		}
	}

	public static void showCancelableProgress(final Activity activity) {
		// Cancel handling is delegated to a FinishOnCancelListener built for this activity.
		showProgressWithListener(activity, new FinishOnCancelListener(activity));
	}

	/**
	 * Drops the reference without dismissing the dialog.
	 */
	static void clearDialog() {
		waitingDialog = null;
	}

	public static void showProgress(final Activity activity) {
		// Any previous dialog is dismissed first, so each call replaces the one before.
		dismissWaitingDialog();
		try {
			waitingDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait),
					activity.getString(R.string.please_wait));
			waitingDialog.show();
		} catch (Exception e) {
			Logger.logError("Crossing", "ERROR in showWaitingDialog!!", e);
		}
	}

	public static void showProgressWithListener(final Activity activity, final DialogInterface.OnCancelListener listener) {
		try {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
		} catch (Exception e) {
		}
		try {
			waitingDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait),
					activity.getString(R.string.please_wait));
			// The back key cancels the dialog and fires the listener, but touches outside it do
			// not.
			waitingDialog.setCancelable(true);
			waitingDialog.setCanceledOnTouchOutside(false);
			waitingDialog.setOnCancelListener(listener);
			waitingDialog.show();
		} catch (Exception e) {
			Logger.logError("Crossing", "ERROR in showWaitingDialog!!", e);
		}
	}

	public static void animateShowView(final Activity act, final View view) {
		final Animation slide = AnimationUtils.loadAnimation(act, R.anim.push_up_in);
		int androidVersion = 3;
		try {
			androidVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException ignored) {}
		// Before API 21 the slide starts at once. Otherwise the view is hidden, a pooled thread
		// waits 64 ms, and the UI thread then shows the view and starts the slide.
		if (androidVersion < 21) {
			view.startAnimation(slide);
		}
		else {
			view.setVisibility(View.INVISIBLE);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(64);
					} catch (InterruptedException ignored) {}
					act.runOnUiThread(new Runnable() {
						public void run() {
							view.setVisibility(View.VISIBLE);
							view.startAnimation(slide);
						}
					});
				}
			});
		}
	}

	/**
	 * Sets myself to 5 and stores tm on the row created at display. Rows are addressed by id hash
	 * plus time, so display must be the created value of that row, such as the one
	 * insertWithOffset returned.
	 */
	public static void markSentTm(final long display, final ContentResolver cr, final String hino, final String tm)
	{
		final ContentValues values = new ContentValues();

		values.put("myself", (short) 5);
		values.put("tm", tm);

		cr.update(AimPadNotes.CONTENT_URI, values, "title=" + hino.hashCode() 
				+ " AND created="
				+ display, null);
	}

	/**
	 * Sets myself to 4 on the row matched by id hash and time, whatever its previous value.
	 */
	public static void markDelivered(final ContentResolver cr, final String hino, final long tm) {
		final ContentValues values = new ContentValues();

		values.put("myself", (short) 4);
		cr.update(AimPadNotes.CONTENT_URI, values, "title=" + hino.hashCode() 
				+ " AND created="
				+ tm, null);
	}

	/**
	 * title is already the id hash. Every row of that contact whose myself is 0 or 1 is raised to
	 * 2; rows at 2 or above are left untouched.
	 */
	public static void markSeenByTitle(final ContentResolver cr, final int title) {
		final ContentValues values = new ContentValues();
		values.put("myself", (short) 2);
		cr.update(AimPadNotes.CONTENT_URI, values, "title=" + title 
				+ " AND myself<2", null);
	}

	// mark received
	public static void markReceived(final ContentResolver cr, final int hash) {
		// Only rows still at 0 move to 1, so a row that was already raised is never lowered.
		final ContentValues values = new ContentValues();

		values.put("myself", (short) 1);
		cr.update(AimPadNotes.CONTENT_URI, values, "title="
				+ hash + " AND myself=0", null);
	}

	public static void markAcknowledged(final ContentResolver cr, final String hash, final long time) {
		final ContentValues values = new ContentValues();
		values.put("myself", (short) 6);

		// Only a row at 4 or 5 moves to 6, and rows in other states are left alone, so a repeat
		// call changes nothing.
		cr.update(AimPadNotes.CONTENT_URI, values, "title="
				+ hash.hashCode() + " AND created="+time+" AND myself>3 AND myself<6", null);
	}

	/**
	 * View holder with public fields for one list row; nothing in this class fills it.
	 */
	public static final class RowHolder {
		public TextView nameView;

		public TextView statusView;

		public ImageView avatarView;

		public ImageView genderView;

		public ImageView badgeView;
	}
}
