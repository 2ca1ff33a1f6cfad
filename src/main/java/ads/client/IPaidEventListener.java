package ads.client;

import android.os.IInterface;

/**
 * Binder type of a listener for paid events.
 */
public interface IPaidEventListener extends IInterface {
}
