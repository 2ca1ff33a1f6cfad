package loader;

import android.app.Application;

/**
 * Holds ForUri, the chat screen's name for app.data.CursorLiveData.ContentQuery.
 */
public final class CursorLiveData {

    public abstract static class ForUri extends app.data.CursorLiveData.ContentQuery {

        public ForUri(final Application application) {
            super(application);
        }
    }
}
