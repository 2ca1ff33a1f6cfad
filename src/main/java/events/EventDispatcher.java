package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: posts reach the subscribers registered on the default EventBus.
 */
public final class EventDispatcher {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
