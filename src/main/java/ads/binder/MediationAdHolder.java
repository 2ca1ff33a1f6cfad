package ads.binder;

import android.os.IInterface;

/**
 * Binder type of a loaded mediation ad.
 */
public interface MediationAdHolder extends IInterface {
}
