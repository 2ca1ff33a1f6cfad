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
     * Queries getUri() off the main thread when it gets observers, and queries again whenever the
     * content at the notification URI the provider set on the cursor changes.
     */
    public abstract static class ContentQuery extends CursorLiveData {
        protected final Application application;
        private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(final boolean selfChange) {
                load();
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
                    postValue(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
