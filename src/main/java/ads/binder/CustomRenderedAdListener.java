package ads.binder;

import android.os.IInterface;

/**
 * Binder type of a listener for loaded custom rendered ads.
 */
public interface CustomRenderedAdListener extends IInterface {
}
