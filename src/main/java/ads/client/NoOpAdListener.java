package ads.client;

import adbinder.EventListenerBase;
import objectwrapper.ObjectWrapper;

/**
 * Event listener that ignores every event and wrapper it receives.
 */
public final class NoOpAdListener extends EventListenerBase {
    @Override
    public final void handleEvent(ObjectWrapper objectWrapper, int i) {
    }

    @Override
    public final void handleWrapper(ObjectWrapper objectWrapper) {
    }
}
