package app.data;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.AndroidViewModel;

/**
 * A view model over one CursorLiveData, made by createLiveData; its cursor is closed with it.
 */
public abstract class CursorViewModel extends AndroidViewModel {
    protected final CursorLiveData liveData;

    public CursorViewModel(final Application application) {
        super(application);
        liveData = createLiveData(application);
    }

    protected abstract CursorLiveData createLiveData(Application application);

    @Override
    protected void onCleared() {
        final Cursor c = liveData.getValue();
        if (c != null) {
            c.close();
        }
    }
}
