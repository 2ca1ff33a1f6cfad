package ads.client;

import android.os.IInterface;

/**
 * Binder type of the video controller of a loaded ad.
 */
public interface VideoController extends IInterface {
}
