package ads.binder;

import android.os.IInterface;

/**
 * Binder type of the offline ad utilities.
 */
public interface OfflineUtils extends IInterface {
}
