package ads.client;

import android.os.IInterface;

/**
 * Binder type of the video settings of a loaded ad.
 */
public interface VideoOptions extends IInterface {
}
