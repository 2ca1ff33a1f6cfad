package adbinder;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Receives ad events about a wrapped view: an event with its code, or the wrapper alone.
 */
public abstract class EventListenerBase {

    public abstract void handleEvent(IObjectWrapper objectWrapper, int event);

    public abstract void handleWrapper(IObjectWrapper objectWrapper);
}
