/*
 * An event listener whose two handlers do nothing with the wrapper or the int they receive.
 */
package ads.client;

import adbinder.EventListenerBase;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class NoOpAdListener extends EventListenerBase {
    @Override
    public final void handleEvent(IObjectWrapper objectWrapper, int i) {
    }

    @Override
    public final void handleWrapper(IObjectWrapper objectWrapper) {
    }
}
