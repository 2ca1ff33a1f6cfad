/*
 * Static helpers used across the app for text checks, toasts, IP-based location lookup, image
 * import and export, file I/O and window and display settings. Every toast method goes through
 * makeToast and stores the result in one shared static field, so each new toast cancels the last
 * one. requestLocation runs on a new thread that tries up to three lookup services in turn. It
 * shares a volatile in-progress flag and a cached location with its package-level accessors, and
 * stamps the time of each success in shared preferences. saveImageFromIntent decodes a picked
 * image twice, once large and once as a 50dp icon, using calculateInSampleSize, getImageRotation
 * and dpToPx.
 */
package app.billing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;
import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.dialog.SmileyManager;

import logging.Logger;
import network.CallStateChecker;

import com.ezroid.chatroulette.structs.MyLocation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.json.JSONObject;

/**
 * Holds only static state and methods; the fields below are shared by every caller in the process,
 * and none are guarded except the check-and-set in requestLocation.
 */
public class AppUtil {

    /**
     * True while a requestLocation worker is running. It is volatile so that the worker's reset is
     * seen by later callers on other threads.
     */
    private static volatile boolean locating;
    /**
     * Set after the first successful lookup and never cleared. From then on, requestLocation
     * answers from it without touching the network.
     */
    private static MyLocation cachedLocation;

    /**
     * A single array that getScreenSize overwrites and returns. Every caller gets the same
     * instance, so a caller that keeps it sees later updates.
     */
    private static int[] screenSize = new int[2];

    /**
     * When set, saveImageFromIntent reads from this Uri instead of the intent's data.
     */
    public static Uri imageUri;

    /**
     * Returns smiley spans when a SmileyManager instance exists. In that case a null or empty text
     * gives an empty builder; otherwise the raw text is wrapped without spans.
     */
    public static SpannableStringBuilder buildSpannableText(Context context, String text) {

        final SmileyManager smileyManager = SmileyManager.getInstance(context);
        if (smileyManager != null) {
            final SpannableStringBuilder content = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(text)) {
                content.append(smileyManager.buildSmileySpannable(text));
            }
            return content;
        }

        return new SpannableStringBuilder(text);
    }

    /**
     * Caches the package version code. The value -1 means it has not been read yet.
     */
    static int versionCode = -1;

    /**
     * Reads the version code once and caches it. On a lookup failure it returns 0 without caching,
     * so the next call tries again.
     */
    public static int getVersionCode(Context context) {

        if (versionCode != -1) {
            return versionCode;
        }

        int code = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
            versionCode = code;
            return code;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Filled from a language-specific string array on the first call that reaches one of the ja,
     * ko or zh branches, then kept for all later calls.
     */
    private static HashSet<String> forbiddenWords;
    /**
     * Returns true when the text holds a blocked word or a messenger name. The check runs against
     * the lower-cased text with dots, asterisks and hyphens removed, so "F.U-C*K" becomes "fuck".
     * Any exception, including a null text, yields false.
     */
    public static boolean containsForbiddenWords(AppCompatActivity context, String text) {

        try {
            String lang = Locale.getDefault().getLanguage();

            text = text.toLowerCase(Locale.ENGLISH);

            text = text.replace(".", "");
            text = text.replace("*", "");
            text = text.replace("-", "");

            // These checks run before spaces are stripped, so " ass" matches only when a space
            // comes before it, as in "my ass", and not inside "class".
            if (text.contains("fuck") ||
                    (text.contains("sex") || text.contains("sexual") ||
                            text.contains("dick") || text.contains("bitch") ||
                            text.contains("suck") || text.contains(" ass") ||
                            text.contains("a$$") || text.contains("dirty") ||
                            text.contains("pussy") || text.contains("make lov") ||
                            text.contains("3some") || text.contains("threesome") ||
                            text.contains("titties") || text.contains("titty"))) {
                return true;
            }

            // Spaces are removed only for the checks below, so "whats app" becomes "whatsapp" and
            // matches.
            text = text.replace(" ", "");

            if (text.contains("wechat") || text.contains("bbm") ||
                    text.contains("kik") || text.contains("whatsapp")) {
                return true;
            }

            // Language-specific checks depend on the device's default locale, not on the language
            // the text is written in.
            if (lang.startsWith("en")) {
                if (text.contains("naked")) {
                    return true;
                }
            }
            if (lang.startsWith("de")) {
                if (text.contains("ficken") || text.contains("fick") || text.contains("nackt") ||
                        text.contains("schwanz") || text.contains("muschi") ||
                        text.contains("nacktbilder")) {
                    return true;
                }
            }
            boolean result = false;
            if (lang.startsWith("ja")) {

                // Filled lazily. The array is read from the activity's resources, so the first
                // call of the branch needs a live context.
                if (forbiddenWords == null) {
                    forbiddenWords = new HashSet<>();

                    for (String word : context.getResources().getStringArray(R.array.forbidden_words_ja)) {
                        forbiddenWords.add(word);
                    }
                }

                for (String item : forbiddenWords) {
                    if (text.contains(item)) {
                        result = true;
                        break;
                    }
                }

                return result;
            }

            if (lang.startsWith("ko")) {

                if (forbiddenWords == null) {
                    forbiddenWords = new HashSet<>();

                    for (String word : context.getResources().getStringArray(R.array.forbidden_words_ko)) {
                        forbiddenWords.add(word);
                    }
                }

                for (String item : forbiddenWords) {
                    if (text.contains(item)) {
                        result = true;
                        break;
                    }
                }

                return result;
            }

            // For zh the loop result falls through to the shared return below, giving the same
            // outcome as the ja and ko branches.
            if (lang.startsWith("zh")) {

                if (forbiddenWords == null) {
                    forbiddenWords = new HashSet<>();
                    for (String word : context.getResources().getStringArray(R.array.forbidden_words_cn)) {
                        forbiddenWords.add(word);
                    }
                }

                for (String item : forbiddenWords) {
                    if (text.contains(item)) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Hides the soft keyboard for the window that holds editText. It returns the
     * InputMethodManager result, which is false when the keyboard was not hidden by this call.
     */
    public static boolean hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * False when there is no active network at all, or when the active one is not connected yet.
     */
    public static boolean isNetworkConnected(Context ctx) {

        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True only when the API level is above 16 and the configuration's layout direction is
     * right-to-left.
     */
    @SuppressLint("NewApi")
    public static boolean isRtl(Context context) {
        int sdkInt = 3;// As it start effective from 4.2, we could put it a
        // default value less than 4.1

        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (NumberFormatException nfe) {
        }

        if (sdkInt > 16
                && context.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A sender id counts as a system sender when it is not an email address, is five characters
     * long and starts with "100". "10003" is the one such id excluded. For example "10012" gives
     * true, "10003" gives false and "1000" gives false.
     */
    public static boolean isSystemSenderId(String senderId) {

        if (isValidEmail(senderId)) {
            return false;
        }

        if (senderId.startsWith("100") && senderId.length() == 5) {
            return !senderId.equals("10003");
        }

        return false;
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

        if (email == null || email.length() == 0) {
            return false;
        }

        email = email.toLowerCase(Locale.ENGLISH);

        if (email.endsWith(".con")) {
            return false;
        }
        if (email.endsWith(".cm")) {
            return false;
        }

        if (email.endsWith(".cmo")) {
            return false;
        }

        if (email.endsWith("@gmal.com")) {
            return false;
        }

        if (email.endsWith("@gmial.com")) {
            return false;
        }

        if (email.endsWith("@gamil.com")) {
            return false;
        }

        if (email.endsWith("@gmai.com")) {
            return false;
        }

        if (email.endsWith("@yhaoo.com")) {
            return false;
        }

        if (email.endsWith("@yahooo.com")) {
            return false;
        }

        if (email.endsWith("@hotmial.com")) {
            return false;
        }

        return pattern.matcher(email).matches();
    }

    /**
     * Accepts only ASCII '0' to '9'. An empty string returns true, because the loop never runs.
     */
    public static boolean isDigitsOnly(String str) {

        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts only ASCII digits and letters, so "abc123" is true and "é" or "a_b" is false. An
     * empty string returns true.
     */
    public static boolean isAlphanumeric(String str) {

        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);

            if (c >= '0' && c <= '9') {

            } else if (c >= 'a' && c <= 'z') {

            } else if (c >= 'A' && c <= 'Z') {

            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads from imageUri when it is set, otherwise from the intent's data, and returns the stored
     * file name. Null means the image could not be read or saved.
     */
    public static String saveImageFromIntent(Activity context, Intent data) {

        String localPath = null;
        try {
            // The name is built before any decoding. If saving then fails, null is returned and
            // the built name is dropped.
            localPath = MessageProtocol.buildPhotoFileName(context);

            Uri uri = AppUtil.imageUri;
            if (uri == null) {
                Uri contentUri = data.getData();
                Objects.toString(contentUri);

                saveCompressedImage(context, contentUri, localPath);
            } else {
                saveCompressedImage(context, uri, localPath);
            }

            // The returned name is relative; saveCompressedImage writes the file under
            // CdnConfig.fallbackBaseUrl plus this name.
            return localPath;
        } catch (Exception e) {
            Logger.logError("Util", "ERROR in getting pictures!!", e);
        }
        return null;
    }

    /**
     * The last toast shown by any helper here. It is replaced on each show so that toasts never
     * queue behind each other.
     */
    private static Toast toast;

    /**
     * On the main thread the toast is shown directly. From another thread the same steps are
     * posted with runOnUiThread. Either way the previous toast is cancelled first and the new one
     * becomes the shared toast.
     */
    public static void showLongToast(final Activity context, final int resId) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                Toast toast = makeToast(context, Toast.LENGTH_LONG, context.getString(resId));
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                AppUtil.toast = toast;
            } else {
                context.runOnUiThread(() -> {
                    try {
                        if (toast != null) {
                            toast.cancel();
                            toast = null;
                        }

                        Toast toast = makeToast(context, Toast.LENGTH_LONG, context.getString(resId));
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        AppUtil.toast = toast;
                    } catch (Exception e) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or null text shows nothing. Calls from other threads are posted to showLongToastDirect
     * on the UI thread.
     */
    public static void showLongToast(final Activity context, String text) {
        if (text == null || text.length() == 0) return;

        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                Toast toast = makeToast(context, Toast.LENGTH_LONG, text);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                AppUtil.toast = toast;
            } else {
                context.runOnUiThread(() -> showLongToastDirect(context, text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the long resource-id variant, using the short duration.
     */
    public static void showShortToast(final Activity context, final int resId) {

        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                Toast toast = makeToast(context, Toast.LENGTH_SHORT, context.getString(resId));
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                AppUtil.toast = toast;
            } else {
                context.runOnUiThread(() -> {
                    try {
                        if (toast != null) {
                            toast.cancel();
                            toast = null;
                        }

                        Toast toast = makeToast(context, Toast.LENGTH_SHORT, context.getString(resId));
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        AppUtil.toast = toast;
                    } catch (Exception e) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls from other threads are handed to a DispatchRunnable with code 2 on the UI thread, and
     * it is given the text.
     */
    public static void showShortToast(final Activity context, String text) {

        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                Toast toast = makeToast(context, Toast.LENGTH_SHORT, text);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                AppUtil.toast = toast;
            } else {
                context.runOnUiThread(new DispatchRunnable(context, 2, text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the string's default-charset bytes, or "" for
     * null. Each byte is made unsigned and padded to two digits: byte -1 becomes 255, giving "ff",
     * and byte 10 becomes "0a".
     */
    public static String md5Hex(String val) {
        String hashText = "";
        if (val == null)
            return hashText;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(val.getBytes());
            byte b[] = md.digest();

            StringBuffer h = new StringBuffer("");

            for (int i = 0; i < b.length; i++) {
                int u = b[i];

                if (u < 0) {
                    u += 256;
                }

                if (u < 16) {
                    h.append("0");
                }

                h.append(Integer.toHexString(u));
            }

            hashText = h.toString();
        } catch (NoSuchAlgorithmException nsae) {
            Log.e("Util", "ERROR");
            nsae.printStackTrace();
        }

        return hashText;
    }

    /**
     * Starts a new thread and always calls the listener on that thread, never on the UI thread.
     * Code 0 comes with a location, and code 195 comes with null when all three services fail. A
     * call that finds another lookup running returns without calling the listener, and so does a
     * call made within a minute of the last success.
     */
    public static void requestLocation(final Context context, final UpdateListener listner) {
        // The "Lloc" key in this file holds the time of the last successful lookup, in epoch
        // milliseconds.
        final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        Thread t = new Thread(new Runnable() {
            public void run() {
                // A cached result is delivered right away, so after the first success no network
                // request is made again in this process.
                if (getCachedLocation() != null) {
                    listner.onUpdate(0, getCachedLocation());
                    return;
                }

                // The check and the set happen under the class lock, so only one worker gets past
                // this point at a time. Later callers simply return.
                synchronized (AppUtil.class) {
                    if (isLocating()) {
                        return;
                    }

                    setLocating(true);
                }

                MyLocation location = null;

                // On first run the stored time is treated as 0, so the one-minute throttle below
                // cannot block the first lookup.
                long lastRequest = AppPrefs.isFirstRun(context) ? 0 : prefs.getLong("Lloc", 0);

                if ((System.currentTimeMillis() - lastRequest) < 60 * 1000) {
                    // Request too frequently!
                    setLocating(false);
                    return;
                }

                try {
                    // First service: country, region and city come from their own keys, and "loc"
                    // holds "lat,lon". For example "48.85,2.35" splits into the latitude 48.85 and
                    // the longitude 2.35. A missing key or a parse error lands in the catch and
                    // leaves location null.
                    URL url = new URL("https://ipinfo.io/json");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    try {
                        con.setConnectTimeout(10 * 1000);

                        int responseCode = con.getResponseCode();
                        String msg = con.getResponseMessage();

                        String inputLine;
                        StringBuilder sb = new StringBuilder();

                        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                            while ((inputLine = in.readLine()) != null) {
                                sb.append(inputLine);
                            }
                        }

                        String data = sb.toString();

                        JSONObject json = new JSONObject(data);
                        String c = json.getString("country");
                        String p = json.getString("region");
                        String city = json.getString("city");

                        String[] tcs = json.getString("loc").split(",");

                        if (!TextUtils.isEmpty(c)) {
                            location = new MyLocation(Double.parseDouble(tcs[0]), Double.parseDouble(tcs[1]), c, p, city);
                        }
                    } finally {
                        con.disconnect();
                    }
                } catch (Exception e) {
                    location = null;
                }

                // Every service's country is checked with isTwoLetterCode, and a failing value
                // drops that result so the next service is tried.
                if (location != null) {
                    if (!isTwoLetterCode(location.c)) {
                        // Not a valid country code
                        location = null;
                    }
                }

                if (location == null) {
                    try {
                        // The second service uses plain HTTP, so it is tried only when
                        // useHttpsOnly reports false.
                        if (!CallStateChecker.useHttpsOnly(context)) {
                            URL url = new URL("http://ip-api.com/json");
                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                            try {
                                con.setConnectTimeout(10 * 1000);

                                int responseCode = con.getResponseCode();
                                String msg = con.getResponseMessage();

                                String inputLine;
                                StringBuilder sb = new StringBuilder();

                                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                                    while ((inputLine = in.readLine()) != null) {
                                        sb.append(inputLine);
                                    }
                                }

                                String data = sb.toString();

                                JSONObject json = new JSONObject(data);
                                String c = json.getString("countryCode");
                                String p = json.has("regionName") ? json.getString("regionName") : "";

                                if (!TextUtils.isEmpty(c)) {
                                    location = new MyLocation(json.getDouble("lat"), json.getDouble("lon"), c, p, "");
                                }
                            } finally {
                                con.disconnect();
                            }
                        }
                    } catch (Exception e) {
                        location = null;
                    }
                }

                if (location != null) {
                    if (!isTwoLetterCode(location.c)) {
                        // Not a valid country code
                        location = null;
                    }
                }

                // The last service returns only a country code, so this result carries latitude
                // and longitude 0 and empty region and city.
                if (location == null) {
                    // Last resort.
                    try {
                        // The scheme follows the same useHttpsOnly setting as above.
                        String url = CallStateChecker.useHttpsOnly(context)
                                ? "https://api.server.example/match/cip"
                                : "http://api.server.example/match/cip";
                        URL u = new URL(url);
                        HttpURLConnection con = (HttpURLConnection) u.openConnection();
                        try {
                            con.setConnectTimeout(10 * 1000);

                            int responseCode = con.getResponseCode();
                            String msg = con.getResponseMessage();

                            String inputLine;
                            StringBuilder sb = new StringBuilder();

                            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                                while ((inputLine = in.readLine()) != null) {
                                    sb.append(inputLine);
                                }
                            }

                            String data = sb.toString();

                            JSONObject json = new JSONObject(data);
                            String c = json.getString("c");

                            if (TextUtils.isEmpty(c) || TextUtils.isEmpty(c)) {
                                location = null;
                            } else {
                                location = new MyLocation(0, 0, c, "", "");
                            }
                        } finally {
                            con.disconnect();
                        }
                    } catch (Exception e) {
                        location = null;
                    }
                }

                if (location != null) {
                    if (!isTwoLetterCode(location.c)) {
                        location = null;
                    }
                }

                // On success the location is cached and the time is stamped before the listener
                // runs. The in-progress flag is reset only after the listener returns.
                if (location != null) {
                    setCachedLocation(location);

                    prefs.edit().putLong("Lloc", System.currentTimeMillis()).apply();

                    listner.onUpdate(0, location);
                    setLocating(false);
                } else {
                    listner.onUpdate(195, null);

                    setLocating(false);
                }
            }
        });
        t.start();
    }

    /**
     * The target name is the MD5 of the source name and the elapsed time, plus ".jpg", so repeated
     * exports of one file get different names.
     */
    public static void exportImage(final Activity context, final PermissionRequester pr, final File src,
                                   final UpdateListener listener) {

        final String path = AppUtil.md5Hex(src.getName() + BuddyStore.getElapsedTime()) + ".jpg";

        // On API 29 and above the copy goes straight to the media store without a storage
        // permission. A missing source shows a toast instead.
        if (Build.VERSION.SDK_INT >= 29) {
            if (src.exists()) {
                copyToMediaStore(context, listener, src, path, false);
            } else {
                AppUtil.showLongToast(context, R.string.click_to_see_first);
            }
        } else {
            // Below API 29, the save task runs only through SavePermissionListener once the
            // write-storage request, code 104, is answered.
            SaveCallbackTask sct = new SaveCallbackTask(context, listener, src, path);

            pr.requestPermissionNoRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 104, new SavePermissionListener(context, sct));
        }
    }

    /**
     * Queues a SaveMediaTask on BuddyStore.executor with a video or JPEG MIME type. If the source
     * file does not exist, nothing is queued and the listener is never called.
     */
    public static void copyToMediaStore(final Activity context, final UpdateListener listener,
                                        final File src, final String pathOrig, final boolean video) {

        if (src.exists()) {
            BuddyStore.executor.execute(new SaveMediaTask(pathOrig, video ? "video/mp4" : "image/jpeg",
                    video,
                    context, src, listener));
        }
    }

    /**
     * A null drawable clears the left drawable and leaves the other sides as they are. A non-null
     * one first clears all four absolute drawables, so a stale left icon cannot remain beside the
     * new start icon.
     */
    @SuppressLint("NewApi")
    public static void setStartDrawable(TextView textView, Drawable who) {

        if (who == null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(who, null, null, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(who, null, null, null);
        }
    }

    /**
     * Lets the layout draw behind the status bar and makes the bar fully transparent with color 0.
     */
    public static void setTransparentStatusBar(Activity context) {

        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        context.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        context.getWindow().setStatusBarColor(0);
    }

    /**
     * Turns on dimming behind the window. The dim amount and the dialog animation style take
     * effect through the final setAttributes call.
     */
    public static void setWindowDimAmount(Activity context, float amount) {

        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = amount;
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp = window.getAttributes();
        lp.windowAnimations = android.R.style.Animation_Dialog;
        window.setAttributes(lp);
    }

    /**
     * Same as setWindowDimAmount, and also gives the dialog window a transparent background.
     */
    public static void setDialogDimAmount(Dialog dialog, float amount) {

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = amount;
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp = window.getAttributes();
        lp.windowAnimations = android.R.style.Animation_Dialog;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Must run on the UI thread. It cancels the shared toast, shows the new one centred vertically
     * and ignores any exception.
     */
    public static void showShortToastDirect(final Activity context, String text) {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            Toast toast = makeToast(context, Toast.LENGTH_SHORT, text);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            AppUtil.toast = toast;
        } catch (Exception e) {
        }
    }

    public static void showLongToastDirect(final Activity context, String text) {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            Toast toast = makeToast(context, Toast.LENGTH_LONG, text);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            AppUtil.toast = toast;
        } catch (Exception e) {
        }
    }

    /**
     * True for a non-empty value of exactly two characters where neither is an ASCII digit. For
     * example "US" passes, while "U1" and "USA" fail.
     */
    static boolean isTwoLetterCode(String val) {
        if (TextUtils.isEmpty(val)) {
            return false;
        }

        int length = val.length();
        if (length != 2) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            char c = val.charAt(i);
            if (c >= '0' && c <= '9') {
                return false;
            }
        }

        return true;
    }

    /**
     * On API 25 it builds a SafeToast whose view is inflated from the platform's own toast layout
     * and message view, both looked up by name. Other levels use Toast.makeText.
     */
    public static Toast makeToast(Activity context, int type, String text) {
        if (Build.VERSION.SDK_INT == 25) {
            Toast toast = new SafeToast(context);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            Resources resources = context.getResources();

            int layoutId = resources.getIdentifier("transient_notification", "layout", "android");
            View v = inflate.inflate(layoutId, null);

            int messageId = resources.getIdentifier("message", "id", "android");
            TextView tv = (TextView) v.findViewById(messageId);
            tv.setText(text);
            toast.setView(v);
            toast.setDuration(type);

            return toast;
        } else {
            return Toast.makeText(context, text, type);
        }
    }

    /**
     * Writes two JPEGs under CdnConfig.fallbackBaseUrl: the photo sampled toward 1024x1024 at
     * quality 85, and a 50dp icon at quality 80 under the small-icon name. Errors after the bounds
     * pass are logged here and rethrown.
     */
    private static void saveCompressedImage(Context context, Uri contentUri, String localPath) throws Exception {
        // The stream is opened three times: once for the bounds, once for the large decode and
        // once for the icon. A decode consumes its stream, so each pass needs a fresh one.
        ContentResolver cr = context.getContentResolver();

        InputStream is = cr.openInputStream(contentUri);
        // Get the file from URI and compress it
        BitmapFactory.Options bo = new BitmapFactory.Options();
        // A bounds-only pass that fills outWidth and outHeight without allocating pixels. Those
        // sizes drive calculateInSampleSize.
        bo.inJustDecodeBounds = true;
        bo.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(is, null, bo);
        is.close();
        is = cr.openInputStream(contentUri);

        // Kept because the next decode overwrites outWidth and outHeight with the sampled size.
        int originImageWidth = bo.outWidth;
        int originImageHeight = bo.outHeight;

        OutputStream os = null;
        OutputStream smallOs = null;
        Bitmap bitmap;
        try {
            bo.inJustDecodeBounds = false;
            // For a 4000x3000 photo the sample size is 2, so the bitmap decodes at 2000x1500. See
            // calculateInSampleSize for the trace.
            bo.inSampleSize = AppUtil.calculateInSampleSize(bo, 1024, 1024);
            bitmap = BitmapFactory.decodeStream(is, null, bo);

            // The EXIF angle is read from yet another stream. The bitmap is then rotated upright,
            // and the unrotated copy is recycled to free memory.
            int rotation = getImageRotation(context, contentUri);
            if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                Bitmap origin = bitmap;
                bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
                origin.recycle();
            }

            File file = new File(CdnConfig.fallbackBaseUrl + localPath);
            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);

            try {
                bitmap.recycle();
            } catch (Exception e) {
            }

            // Small icon version, reusing the rotation of the full image
            localPath = MessageProtocol.makeSmallIconName(localPath);
            bo.inJustDecodeBounds = false;
            // Restores the original size so that the icon's sample size is worked out from the
            // full image rather than from the sampled one.
            bo.outWidth = originImageWidth;
            bo.outHeight = originImageHeight;
            // At density 3, 50dp is 150px. For the 4000x3000 photo the loop doubles the sample
            // size to 16, giving a 250x187 icon.
            int size = dpToPx(context, 50);
            bo.inSampleSize = AppUtil.calculateInSampleSize(bo, size, size);

            file = new File(CdnConfig.fallbackBaseUrl + localPath);
            smallOs = new BufferedOutputStream(new FileOutputStream(file));

            is.close();
            is = cr.openInputStream(contentUri);

            bitmap = BitmapFactory.decodeStream(is, null, bo);

            // The same EXIF rotation from the full image is applied, so the icon faces the same
            // way.
            if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                Bitmap origin = bitmap;
                bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
                origin.recycle();
            }

            int width = bitmap.getWidth();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, smallOs);
            smallOs.close();

            try {
                bitmap.recycle();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // Logged here, then rethrown so that saveImageFromIntent returns null. The finally
            // block still closes every stream that was opened.
            Logger.logError("Util", "ERROR in send pic!", e);
            throw e;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (smallOs != null) {
                    smallOs.close();
                }
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends the query fragment "vts=<elapsed time>&vn=<version code>&sys=a". The caller supplies
     * any separator that comes before it.
     */
    public static void appendSystemParams(Context context, StringBuilder sb) {
        sb.append("vts=");
        sb.append(BuddyStore.getElapsedTime());
        sb.append("&");
        sb.append("vn");
        sb.append("=");
        sb.append(getVersionCode(context));
        sb.append("&sys=a");
    }

    /**
     * Returns the largest power of two that keeps both halved sides above the requested size. For
     * a 4000x3000 image and 1024x1024, the halves are 2000 and 1500. At a sample size of 1 both
     * exceed 1024, so it becomes 2. At 2, 1000 is not above 1024, so the loop stops at 2. Images
     * already within the request get 1.
     */
    public static int calculateInSampleSize(

                                            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Copies in 1 KB chunks and overwrites dst if it exists.
     */
    public static void copyFile(File src, File dst) throws IOException {

        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];

        int len;

        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }

    /**
     * Deletes the children depth-first, then the item itself. Because of the &&, once one deletion
     * fails the remaining children are skipped and the item is kept. A path that does not exist
     * throws instead of returning false.
     */
    public static boolean deleteRecursively(File item) throws FileNotFoundException {

        if (!item.exists()) {
            throw new FileNotFoundException(item.getAbsolutePath());
        }

        boolean result = true;

        if (item.isDirectory()) {

            File[] children = item.listFiles();
            for (File child : children) {
                result = result && deleteRecursively(child);
            }
        }

        return result && item.delete();
    }

    /**
     * Downloads from the "scale" path under CdnConfig.cdnHostFour into memory, then writes the
     * bytes to an app-private file named fileName, replacing any file of that name. An empty body
     * still creates an empty file.
     */
    public static void downloadScaledImage(Context context, String localPath, String fileName) throws Exception {

        URL url = new URL(CdnConfig.cdnHostFour + localPath + "/" + "scale" + "/"
                + fileName);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15 * 1000);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try (BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1024 * 8 - 2)) {
            byte[] test = new byte[128];
            int i = 0;

            while ((i = bis.read(test)) != -1) {
                bs.write(test, 0, i);
            }
        } finally {
            conn.disconnect();
        }

        byte[] b = bs.toByteArray();

        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            if (b != null && b.length > 0) {
                fos.write(b, 0, b.length);
            }
        } finally {
            fos.close();
        }
    }

    /**
     * Reads the whole file into memory in chunks of 256 bytes, stopping at the first read that
     * returns 0 or less.
     */
    public static byte[] readFileBytes(File item) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(item));
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        int ONE_KB = 256;
        byte[] test = new byte[ONE_KB];

        int i = 0;
        while (true) {
            i = bis.read(test, 0, ONE_KB);

            if (i <= 0) {
                break;
            }

            bs.write(test, 0, i);
        }

        bs.flush();
        byte[] r = bs.toByteArray();
        bs.close();

        try {
            bis.close();
        } catch (Exception e) {
        }

        return r;
    }

    /**
     * Prefers the first external cache directory and otherwise falls back to "share" under the
     * internal files directory. Returns null when the directory cannot be created.
     */
    public static File getShareDir(Context context) {
        File dir;
        File[] f = ContextCompat.getExternalCacheDirs(context);
        if (f != null && f.length > 0) {
            dir = f[0];
        } else {
            dir = new File(context.getFilesDir(), "share");
        }

        if (dir.exists() || dir.mkdirs()) {

        } else {
            return null;
        }

        return dir;
    }

    /**
     * Sizes the array from file.length() and reads until it is full. If the stream ends early, an
     * IOException is thrown rather than a partly filled array returned. An empty file gives an
     * empty array.
     */
    public static byte[] readFileFully(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        int totalBytesRead = 0;
        // Create a byte array as large as the file.
        int bytesToRead = (int) file.length();

        byte[] bytes = new byte[bytesToRead];
        int bytesRead = 0;

        while (totalBytesRead < bytesToRead) {
            bytesRead = in.read(bytes, totalBytesRead, bytesToRead - totalBytesRead);

            if (bytesRead < 0) {
                break;
            }

            totalBytesRead += bytesRead;
        }

        if (totalBytesRead < bytesToRead) {
            try {
                in.close();
            } catch (Exception e) {
            }

            throw new IOException("Could not completely read file " + file.getName());
        }

        in.close();

        return bytes;
    }

    /**
     * Returns the default locale's language cut to at most two characters, so a three-letter code
     * keeps only its first two letters. Falls back to "en" on any exception.
     */
    public static String getLanguageCode() {
        try {
            String language = Locale.getDefault().getLanguage();

            return language.length() > 2 ? language.substring(0, 2) : language;
        } catch (Exception e) {
            return "en";
        }
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees. Any other value, including a missing
     * tag, a flipped orientation or an unreadable stream, gives 0, which callers treat as no
     * rotation.
     */
    public static int getImageRotation(Context context, Uri selectedImage) {
        InputStream is = null;
        ExifInterface exif = null;

        try {
            is = context.getContentResolver().openInputStream(selectedImage);
            exif = new ExifInterface(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            }
        }

        return 0;
    }

    /**
     * Builds a content Uri for the named file in the share directory, using the
     * "<package>.fileprovider" authority. Returns null when there is no share directory. The file
     * itself does not need to exist.
     */
    public static Uri getShareFileUri(Context context, String name) {
        File f = getShareDir(context);
        if (f != null) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(f, name));
        } else {
            return null;
        }
    }

    /**
     * Returns the contact for sender "10003". If it is not cached or loaded yet, a default is
     * built, placed in TrackingInstant.userCache and written through BuddyStore.refreshBuddy.
     * Either way its update time is set to now.
     */
    public static Contact getMessageCenterItem(final Context context) {
        Contact item = TrackingInstant.getUserOrLoad(context, "10003");
        if (item == null) {
            item = new Contact(1,
                    "10003", context.getString(R.string.message_center));
            item.setImage("moca-icon_10003_1478929886131");
            TrackingInstant.userCache.put("10003", item);

            item.setUpdateTime(System.currentTimeMillis());
            BuddyStore.refreshBuddy(context.getContentResolver(), item);
        } else {
            item.setUpdateTime(System.currentTimeMillis());
        }

        return item;
    }

    /**
     * Rounds to the nearest pixel. For example 50dp at density 2.625 gives 131.25, plus 0.5 is
     * 131.75, truncated to 131.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Fills and returns the shared screenSize array with width first and height second, in pixels,
     * from the default display's metrics.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;

        return screenSize;
    }

    /**
     * Formats seconds as minutes and padded seconds. For example 125 gives 2'05", and 59 gives
     * 0'59".
     */
    public static String formatDuration(int s) {
        int m = s / 60;
        s = s % 60;

        return String.format("%d'%02d\"", m, s);
    }

    /**
     * Shows only the time when "when" falls on the same day as "now", and only the date otherwise,
     * both in short format.
     */
    public static CharSequence formatSameDayTime(final long when, final long now) {
        return DateUtils.formatSameDayTime(when, now, DateFormat.SHORT, DateFormat.SHORT);
    }

    public static final class ConnectivityHelper {

        /**
         * True for any connected non-mobile network, and for mobile networks whose subtype is none
         * of the five listed. False when nothing is connected.
         */
        public static boolean isOnUnmeteredNetwork(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                int netType = networkInfo.getType();
                int netSubtype = networkInfo.getSubtype();
                return netType != ConnectivityManager.TYPE_MOBILE
                        || (netSubtype != TelephonyManager.NETWORK_TYPE_GPRS
                        && netSubtype != TelephonyManager.NETWORK_TYPE_EDGE
                        && netSubtype != TelephonyManager.NETWORK_TYPE_CDMA
                        && netSubtype != TelephonyManager.NETWORK_TYPE_1xRTT
                        && netSubtype != TelephonyManager.NETWORK_TYPE_IDEN);
            }

            return false;
        }
    }

    /**
     * Package-level accessors for the location state shared with the requestLocation worker. Only
     * the flag's check-and-set there runs under the class lock.
     */
    static boolean isLocating() {
        return locating;
    }

    static MyLocation getCachedLocation() {
        return cachedLocation;
    }

    static void setLocating(boolean locating) {
        AppUtil.locating = locating;
    }

    static void setCachedLocation(MyLocation cachedLocation) {
        AppUtil.cachedLocation = cachedLocation;
    }
}
