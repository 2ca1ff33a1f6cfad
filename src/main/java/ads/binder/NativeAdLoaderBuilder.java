package ads.binder;

import android.os.IInterface;

/**
 * Binder type of the builder of native ad loaders.
 */
public interface NativeAdLoaderBuilder extends IInterface {
}
