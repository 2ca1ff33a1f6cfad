package ads.binder;

import android.os.IInterface;

/**
 * Binder type of the creator of mediation adapters.
 */
public interface OfflineCallback extends IInterface {
}
