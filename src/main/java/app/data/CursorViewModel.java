package app.data;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Keeps one CursorLiveData across configuration changes of its screen.
 */
public abstract class CursorViewModel extends AndroidViewModel {

    protected final CursorLiveData liveData;

    public CursorViewModel(@NonNull Application a) {
        super(a);
        liveData = createLiveData(a);
    }

    protected abstract CursorLiveData createLiveData(Application a);
}
