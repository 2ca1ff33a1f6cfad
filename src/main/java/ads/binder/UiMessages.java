package ads.binder;

/**
 * An event of the ads UI, as the deprecated app.ui.Listeners.Listener receives it.
 */
public final class UiMessages {
}
