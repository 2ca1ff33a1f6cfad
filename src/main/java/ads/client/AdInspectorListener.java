package ads.client;

import android.os.IInterface;

/**
 * Binder type of a listener told when the ad inspector closes.
 */
public interface AdInspectorListener extends IInterface {
}
