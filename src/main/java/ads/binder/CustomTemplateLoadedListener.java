package ads.binder;

import android.os.IInterface;

/**
 * Binder type of a listener for loaded custom template ads.
 */
public interface CustomTemplateLoadedListener extends IInterface {
}
