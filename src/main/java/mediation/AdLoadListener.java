package mediation;

import aderrors.AdError;

/**
 * Told when a mediation ad fails to load.
 */
public interface AdLoadListener {
    void onError(AdError error);
}
