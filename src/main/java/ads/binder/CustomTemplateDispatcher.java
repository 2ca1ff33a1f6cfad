package ads.binder;

import app.ui.DataCallback;

/**
 * Hands each loaded custom template ad, wrapped with its media view, to the app's callback.
 */
public final class CustomTemplateDispatcher {
    private final DataCallback handler;

    public CustomTemplateDispatcher(DataCallback handler) {
        this.handler = handler;
    }

    static DataCallback getHandler(CustomTemplateDispatcher dispatcher) {
        return dispatcher.handler;
    }

    static MediaViewWrapper createTemplate(CustomTemplateDispatcher dispatcher, NativeAd nativeAd) {
        return new MediaViewWrapper(nativeAd);
    }
}
