/*
 * Extends the paid-event listener stub; isValid always returns true, and size changes are ignored.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.zzs;

public final class AdListenerAdapter extends PaidEventListenerStub {
    public final boolean isValid() {
        return true;
    }

    public final void onAdSizeChanged(zzs size) {
    }
}
