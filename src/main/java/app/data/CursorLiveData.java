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
 * A cursor that is queried off the main thread while observed and queried again whenever its
 * content changes. The cursor it replaces is closed.
 */
public abstract class CursorLiveData extends LiveData<Cursor> {

    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    protected abstract Cursor load();

    protected abstract Uri getContentUri();

    protected final Application application;

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };

    protected CursorLiveData(Application a) {
        application = a;
    }

    public final void reload() {
        loader.execute(() -> {
            try {
                postValue(load());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onActive() {
        application.getContentResolver().registerContentObserver(getContentUri(), true, observer);
        reload();
    }

    @Override
    protected void onInactive() {
        application.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void setValue(Cursor c) {
        final Cursor old = getValue();
        super.setValue(c);
        if (old != null && old != c) {
            old.close();
        }
    }

    /**
     * Queries getUri() with getProjection() and getSortOrder().
     */
    public abstract static class ContentQuery extends CursorLiveData {

        public ContentQuery(Application a) {
            super(a);
        }

        public abstract Uri getUri();

        public abstract String[] getProjection();

        public String getSortOrder() {
            return null;
        }

        @Override
        protected final Uri getContentUri() {
            return getUri();
        }

        @Override
        protected final Cursor load() {
            return application.getContentResolver().query(getUri(), getProjection(), null, null,
                    getSortOrder());
        }
    }
}
