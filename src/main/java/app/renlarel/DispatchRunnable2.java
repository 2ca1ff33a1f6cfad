/*
 * Runnable whose mode picks one of two jobs. With mode 0, the payload is a SuggestAdapter and the
 * target is a Pair of stamp name and loaded drawable, which is merged into the adapter's list;
 * SuggestAdapter posts this mode on the UI thread. With any other mode, the payload is a
 * two-string array and the target is a MutableLiveData: it runs a Tenor GIF search and posts the
 * resulting page.
 */
package app.renlarel;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import org.json.JSONObject;

public final class DispatchRunnable2 implements Runnable {
    public final int mode;
    public final Object payload;
    public final Object target;

    public DispatchRunnable2(Object payload, int mode, Object target) {
        this.mode = mode;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int i = 0;
        switch (mode) {
            case 0:
                // replaces the placeholder entry of the loaded stamp with its drawable
                WordSuggestHelper.SuggestAdapter adapter = (WordSuggestHelper.SuggestAdapter) this.payload;
                Object target = this.target;
                adapter.getClass();
                try {
                    androidx.core.util.Pair result = (androidx.core.util.Pair) target;
                    // A null drawable means the stamp failed to load, so the entry keeps its
                    // placeholder and is not fetched again. Only the first item whose key equals
                    // the loaded name is replaced.
                    if (result.second != null && WordSuggestHelper.SuggestAdapter.getItems(adapter) != null) {
                        while (i < WordSuggestHelper.SuggestAdapter.getItems(adapter).size()) {
                            if (((String) ((androidx.core.util.Pair) WordSuggestHelper.SuggestAdapter.getItems(adapter).get(i)).first).equals(result.first)) {
                                WordSuggestHelper.SuggestAdapter.getItems(adapter).set(i, target);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            i++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // args[0] is the search term and args[1] the filter. The search is expected to run
                // off the main thread, and postValue can be called from any thread.
                String[] args = (String[]) this.payload;
                MutableLiveData liveData = (MutableLiveData) this.target;
                String pair = args[0];
                String filter = args[1];
                JSONObject response = TenorGifHelper.searchGifs(pair, filter);
                // A failed search still posts a GifPage carrying only the term, so observers
                // always get an answer for every request.
                if (response != null) {
                    liveData.postValue(new TenorGifHelper.GifPage(pair, response));
                } else {
                    liveData.postValue(new TenorGifHelper.GifPage(pair));
                }
                break;
        }
    }
}
