package app.data;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A LiveData holding a Cursor; a new cursor closes the one it replaces.
 */
public abstract class CursorLiveData extends LiveData<Cursor> {
    static final ExecutorService loader = Executors.newSingleThreadExecutor();

    @Override
    public void setValue(final Cursor value) {
        final Cursor old = getValue();
        super.setValue(value);
        if (old != null && old != value && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * Queries getUri() off the main thread while it has active observers, and queries again
     * whenever the content changes at the URI the provider set on the cursor while they are active
     * (as a CursorLoader does); becoming active again queries once more.
     */
    public abstract static class ContentQuery extends CursorLiveData {
        protected final Application application;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final ContentObserver observer = new ContentObserver(main) {
            @Override
            public void onChange(final boolean selfChange) {
                if (hasActiveObservers()) {
                    load();
                }
            }
        };

        public ContentQuery(final Application application) {
            this.application = application;
        }

        public abstract Uri getUri();

        public abstract String[] getProjection();

        public String getSortOrder() {
            return null;
        }

        @Override
        protected void onActive() {
            load();
        }

        private void load() {
            loader.execute(() -> {
                try {
                    final Cursor c = application.getContentResolver().query(getUri(), getProjection(), null, null, getSortOrder());
                    if (c != null) {
                        c.registerContentObserver(observer);
                    }
                    // set one by one (postValue would drop all but the last), so each replaced
                    // cursor is closed and stops watching
                    main.post(() -> setValue(c));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
