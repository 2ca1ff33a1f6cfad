/*
 * Keeps a registration id in the "MainActivity" preferences together with the app versionCode it
 * was saved under. storeRegistrationId writes both values. getRegistrationId returns "" when no id
 * is stored or when the stored version differs from the running one, so after an app update
 * callers get "" until a new id is stored.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class RegistrationStore {

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "MainActivity", Context.MODE_PRIVATE);
        final String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            return "";
        }

        // With Integer.MIN_VALUE as the default, an id saved without a version is treated as
        // stale.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }

        return id;
    }

    public static void storeRegistrationId(Context context, String id) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "MainActivity", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", id);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so both values are on disk when this method returns.
        editor.commit();
    }

}
