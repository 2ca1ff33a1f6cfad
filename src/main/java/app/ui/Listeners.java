/*
 * Holds a deprecated nested listener interface that receives UiMessages events.
 */
package app.ui;

import ads.binder.UiMessages;

@Deprecated
public abstract class Listeners {
    @Deprecated
    public interface Listener {
        void onEvent(UiMessages event);
    }
}
