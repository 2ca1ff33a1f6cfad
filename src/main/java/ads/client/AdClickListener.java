package ads.client;

import android.os.IInterface;

/**
 * Binder type of a listener for ad clicks.
 */
public interface AdClickListener extends IInterface {
}
