package ads.binder;

import android.os.IInterface;

/**
 * Binder type of the holder of ad signals.
 */
public interface AdSignalMarkerHolder extends IInterface {
}
