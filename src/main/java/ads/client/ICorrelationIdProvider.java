package ads.client;

import android.os.IInterface;

/**
 * Binder type of the provider of correlation ids for ad requests.
 */
public interface ICorrelationIdProvider extends IInterface {
}
