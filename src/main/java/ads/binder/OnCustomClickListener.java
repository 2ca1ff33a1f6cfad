package ads.binder;

import android.os.IInterface;

/**
 * Binder type of a listener for clicks on custom template ads.
 */
public interface OnCustomClickListener extends IInterface {
}
