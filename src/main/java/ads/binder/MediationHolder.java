/*
 * MediationCallback that holds the MediationAdHolder passed to its constructor in a final field.
 */
package ads.binder;

import adcallback.MediationCallback;

final class MediationHolder implements MediationCallback {

    final MediationAdHolder holder;


    MediationHolder(MediationAdHolder adHolder)
    {
        this.holder = adHolder;
    }
}
