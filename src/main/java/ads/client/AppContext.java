package ads.client;

import android.os.IInterface;

/**
 * Binder type of the app-open ad manager the factory creates.
 */
public interface AppContext extends IInterface {
}
