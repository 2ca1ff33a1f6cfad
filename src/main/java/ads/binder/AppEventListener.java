package ads.binder;

import android.os.IInterface;

/**
 * Binder type of a listener for app events sent by an ad.
 */
public interface AppEventListener extends IInterface {
}
