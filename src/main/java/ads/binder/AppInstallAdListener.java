package ads.binder;

import android.os.IInterface;

/**
 * Binder type of a listener for loaded app install ads.
 */
public interface AppInstallAdListener extends IInterface {
}
