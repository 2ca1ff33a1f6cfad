/*
 * Static helpers over the private "rxs" preference file, the default preference file and a few
 * static in-memory values: login identity, feature and notification flags, quiet hours, chosen
 * effects and a region lookup. Several getters fill a static cache on first read (hiNo,
 * sub-region, boolean flags, the effect JSON) and return it afterwards without touching storage.
 * Matching writers such as setBooleanFlag and updateExtraEntry update both the cache and the
 * stored value. logout wipes the stored session state and resets cachedHiNo. Quiet hours are
 * packed into one int, one byte each for start hour, start minute, end hour and end minute.
 */
package app.buddy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.billing.AppUtil;
import app.chat.EffectItem;
import logging.Logger;
import theme.ThemeHelper;

public class AppPrefs {

	/**
	 * Fallback passed to getInt when reading the packed quiet-hours value.
	 */
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Starts at 0, so isPending is true until resetPhase or clearPhase sets it to 2.
	 */
	private static int phase;
	private static boolean checkedFlag;
	private static String cachedHiNo;
	private static String cachedSubRegion;
	/**
	 * Keyed by the flag name without the "N" prefix that the stored preference key carries.
	 */
	private static HashMap<String,Boolean> boolCache = new HashMap<String,Boolean>();
	
	/**
	 * Reads "lgoutHN" and "skpk8" before clearing "rxs" so that both survive the clear; "skpk8" is
	 * kept only when non-empty.
	 */
	public static void logout(Context context) {
		final SharedPreferences prefsRxs = context.getSharedPreferences("rxs",
				Context.MODE_PRIVATE);
		final String lastHiNo = prefsRxs.getString("lgoutHN", null);
		final String lastKey = context.getSharedPreferences("rxs",
				Context.MODE_PRIVATE).getString("skpk8", null);
		final SharedPreferences.Editor edit = prefsRxs.edit();
		edit.clear();
		// Written after clear(), so this flag is set in the same commit that empties the file.
		edit.putBoolean("sctC", true);
		if (lastHiNo != null) {
			edit.putString("lgoutHN", lastHiNo);
		}
		if (lastKey != null && lastKey.length() > 0) {
			edit.putString("skpk8", lastKey);
		}
		edit.apply();
		context.getSharedPreferences("rxp", Context.MODE_PRIVATE).edit()
				.clear().apply();
		context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit()
				.clear().apply();
		// Removes the chat and group data files from app-private storage along with the cleared
		// preference files.
		context.deleteFile("rchats.dat");
		context.deleteFile("rgrp.dat");
		cachedHiNo = null;
		File file = context.getFileStreamPath("rgrp.dat");
		if (file.exists()) {
			file.delete();
		}
	}

	private static JSONObject jsonCache = null;

	/**
	 * Parses the stored "mEf" JSON once and then returns the same object. Absent data gives an
	 * empty object. If parsing throws on the first load, null is returned.
	 */
	public static JSONObject loadJsonCache(Activity activity) {
		try {
			if (jsonCache != null) {
				return jsonCache;
			}
			final String str = activity.getSharedPreferences("rxs",
					Context.MODE_PRIVATE).getString("mEf", null);
			if (str != null) {
				jsonCache = new JSONObject(str);
			} else {
				jsonCache = new JSONObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonCache;
	}

	public static String getHiNo(Context context) {
		if (cachedHiNo != null) {
			return cachedHiNo;
		}
		// A null stored value is not cached, so later calls read the preference again.
		return cachedHiNo = context.getSharedPreferences("rxs",
				Context.MODE_PRIVATE).getString("hiNo", null);
	}
	
	public static int getStoredLevel(Context context) {
		return context.getSharedPreferences("rxs",
				Context.MODE_PRIVATE).getInt("rLaN", 0);
	}


	/**
	 * Looks up BuddyStore.hint against the "alpha-2" field of the country-region.json asset and
	 * caches that entry's "sub-region". An empty or null hint returns "region_Global" without
	 * caching. A hint with no match, or a read failure, caches "region_Global".
	 */
	public static String getSubRegion(Context context) {
		if (cachedSubRegion == null) {
			String LANG = BuddyStore.hint;
			String subRegion = "region_Global";
			if (LANG == null || LANG.length() == 0) {
				return "region_Global";
			}
			if (LANG.length() != 0) {
				BufferedReader fr = null;
				try {
					AssetManager mg = context.getAssets();
					fr = new BufferedReader(
							new InputStreamReader(mg
									.open("country-region.json")));
					String s = null;
					StringBuilder sb = new StringBuilder();
					while ((s = fr.readLine()) != null) {
						sb.append(s);
					}
					JSONArray ja = new JSONArray(sb.toString());
					int size = ja.length();
					for (int i = 0; i < size; i++) {
						JSONObject temp = ja.getJSONObject(i);
						if (temp.getString("alpha-2").equals(LANG)) {
							subRegion = temp.getString("sub-region");
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fr != null) {
						try {
							fr.close();
						} catch (Exception e) {
						}
					}
				}
			}
			cachedSubRegion = subRegion;
		}
		return cachedSubRegion;
	}

	/**
	 * The avatar corner radius: the theme icon dimension when it is non-zero (1 draws a circle),
	 * otherwise 5dp converted to pixels.
	 */
	public static int getIconCorner(Context mContext) {
		int iconSizeInDp = ThemeHelper.getIconDimension();
		if (iconSizeInDp != 0) {
			return iconSizeInDp;
		}
		return AppUtil.dpToPx(mContext, 5);
	}

	/**
	 * Unpacks the four bytes written by saveQuietHours. For example, 22:30 to 07:00 is stored as
	 * (22<<24)+(30<<16)+(7<<8)+0 and returns {22, 30, 7, 0}. A stored 0 or a missing key returns
	 * null.
	 */
	public static int[] getQuietHours(Context mContext) {
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			if (prefs.contains("npT")) {
				int time = prefs.getInt("npT", DEFAULT_VALUE);
				if (time != 0) {
					return new int[] { (time >> 24), (time >> 16) & 0xff,
							(time >> 8) & 0xff, (time) & 0xff };
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * "rLaN" is written only by saveLoginInfo, so its absence (default -1) means no login has been
	 * saved.
	 */
	public static boolean isFirstRun(Context context) {
		return (context.getSharedPreferences("rxs", Context.MODE_PRIVATE)
				.getInt("rLaN", -1) == -1);
	}

	/**
	 * Compares times as (hour<<8)+minute. When the end hour is before the start hour, the range
	 * wraps past midnight: the end gains 24 hours, and so does any current hour before the start.
	 * For 22:30 to 07:00 at 02:15, the end becomes 31:00 and now becomes 26:15, which is in range.
	 * At 23:00 now stays 23:00 and is also in range.
	 */
	public static boolean isInQuietHours(Context context) {
		try {
			int[] times = getQuietHours(context);
			if (times == null) {
				return false;
			}
			final int startMn = ((times[0] << 8) + times[1]);
			int stopMn = ((times[2] << 8) + times[3]);
			final Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			final int minute = cal.get(Calendar.MINUTE);
			if (times[2] < times[0]) {
				stopMn += 24 << 8;
			}
			if (hour < times[0]) {
				hour += 24;
			}
			int now = (hour << 8) + minute;
			return (now >= startMn && now <= stopMn);
		} catch (Exception e) {
			Logger.logException("Option", e);
		}
		return false;
	}

	/**
	 * Flags default to true when never stored. The first result is cached, so later reads come
	 * from boolCache.
	 */
	public static boolean isEnabled(Context context, String flag) {
		
		if (boolCache.containsKey(flag)) {
			return boolCache.get(flag);
		} else {
			
			SharedPreferences prefs = context.getSharedPreferences("rxs",
					Context.MODE_PRIVATE);
			boolean result = prefs.getBoolean("N" + flag, true); 
			boolCache.put(flag, result);
			return result;
		}
		
	}
	/**
	 * The per-user key combines "TlsN", the current language code and the user id. An empty or
	 * null id is treated as disabled, and an unset key as enabled.
	 */
	public static boolean isNotifyEnabled(Context context, String userId) {
		if (userId == null || userId.length() == 0) {
			return false;
		}
		SharedPreferences prefs = context.getSharedPreferences("rxs",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(new StringBuilder("TlsN")
				.append(AppUtil.getLanguageCode()).append(userId).toString(), true);
	}

	/**
	 * A type of -1 leaves the stored type alone. A null or empty display name is not written.
	 */
	public static void saveUserInfo(long type, Context context,
			String displayName) {
		SharedPreferences pref = context.getSharedPreferences("rxs",
				Context.MODE_PRIVATE);
		long oldType = pref.getLong("usrTye", 0);
		SharedPreferences.Editor edit = pref.edit();
		if (displayName != null && displayName.length() > 0) {
			edit.putString("displayName", displayName);
		}
		if (type != -1 && oldType != type) {
			edit.putLong("usrTye", type);
		}
		edit.apply();
	}

	public static void saveLoginInfo(Activity activity, int uid,
			String fulluid, String fWs, int gender, String hiNo) {
		SharedPreferences p = activity.getSharedPreferences("rxs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = p.edit();
		edit.putString("fW", fWs);
		edit.putInt("gender", gender);
		edit.putString("hiNo", hiNo);
		edit.putString("fU", fulluid);
		edit.putInt("rLaN", uid);
		edit.apply();
	}

	/**
	 * A null item clears every stored effect. An empty, null or "cancel" key removes the entry for
	 * the item's type. Any other key maps the type (as a string) to that key. The whole object is
	 * then rewritten to "mEf".
	 */
	public static void updateExtraEntry(Activity activity, EffectItem eli) {
		try {
			if (jsonCache == null) {
				loadJsonCache(activity);
			}
			
			SharedPreferences prefs = activity.getSharedPreferences("rxs",
					Context.MODE_PRIVATE);

			if (eli == null) {
				jsonCache = new JSONObject();
				prefs.edit().remove("mEf").apply();
				return;
			}

			final int type = eli.getType();
			final String key = eli.getKey();

			if (!(key == null || key.length() == 0 || key.equals("cancel"))) {
				jsonCache.put(String.valueOf(type), key);
			} else {
				jsonCache.remove(String.valueOf(type));
			}
			prefs.edit().putString("mEf", jsonCache.toString()).apply();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the cache first so that isEnabled sees the new value immediately.
	 */
	public static void setBooleanFlag(Context context, boolean enable, String key) {
		boolCache.put(key, enable);
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("N" + key, enable).apply();
	}

	/**
	 * Hours 0–23 and minutes 0–59 each fit in one byte. An all-zero result removes the key,
	 * matching getQuietHours, which treats 0 as unset.
	 */
	public static int saveQuietHours(Context mContext, int startHour,
			int startMinute, int endHour, int endMinute) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		final int time = (startHour << 24) + (startMinute << 16)
				+ (endHour << 8) + endMinute;
		if (time == 0) {
			prefs.edit().remove("npT").apply();// nightly period (from, to)
		} else {
			prefs.edit().putInt("npT", time).apply();// nightly period (from,
														// to)
		}
		return time;
	}

	/**
	 * Returns -1 when no sync key has been stored.
	 */
	public static int getSyncKey(Context mContext) {
		final SharedPreferences prefsRxs = mContext.getSharedPreferences("rxs",
				Context.MODE_PRIVATE);
		return prefsRxs.getInt("syCKey", -1);
	}

	public static int getPhase() {
		return phase;
	}

	public static void resetPhase() {
		phase = 2;
	}

	public static boolean isCheckedFlag() {
		return checkedFlag;
	}

	public static boolean isPending() {
		return phase != 2;
	}



	public static void setSyncKey(Context mContext, int skey) {
		mContext.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit()
				.putInt("syCKey", skey).apply();
	}

	public static void clearPhase() {
		phase = 2;
	}



	public static void setCheckedFlag(boolean checkedFlag) {
		AppPrefs.checkedFlag = checkedFlag;
	}
}
