package ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zze;

/**
 * Told how an ad load ended: loaded, or failed with the error.
 */
public interface AdLoadCallback extends IInterface {
    void onAdLoaded();

    void onAdFailedToLoad(zze error);
}
