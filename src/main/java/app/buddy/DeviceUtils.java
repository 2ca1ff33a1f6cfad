package app.buddy;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class DeviceUtils {

    /**
     * True when the ringer is set to silent or vibrate, or inside the quiet hours set in settings.
     */
    public static boolean isSilentMode(final Context context) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL || AppPrefs.isInQuietHours(context);
    }

    /**
     * The MD5 of the device's Android id; "" when there is none.
     */
    public static String getDeviceHash(final Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            return "";
        }
        try {
            final byte[] md5 = MessageDigest.getInstance("MD5").digest(id.getBytes());
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }
}
