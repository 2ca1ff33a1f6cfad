package call;

import android.content.Context;
import android.media.AudioManager;

/**
 * Tells whether a phone or voice call holds the audio.
 */
public final class CallStateChecker {

    public static boolean isInCall(final Context context) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        final int mode = am.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
