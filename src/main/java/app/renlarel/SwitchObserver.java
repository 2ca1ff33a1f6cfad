package app.renlarel;


import java.util.List;

public final class SwitchObserver implements androidx.lifecycle.Observer {
    public final int kind; // 0: showSuggestions, else: post the value
    public final Object target; // WordSuggestHelper or live data

    public SwitchObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object o) {
        switch (kind) {
            case 0:
                WordSuggestHelper.showSuggestions((WordSuggestHelper) target, (List) o);
                return;
            default:
                // Wraps the String argument into a String[] for the live data target
                androidx.lifecycle.MutableLiveData thiz = (androidx.lifecycle.MutableLiveData) target;
                String gifId = (String)o;
                // The second slot is always an empty string. DispatchRunnable reads only the first
                // element.
                thiz.postValue(new String[]{gifId, ""});
                return;
        }
    }
}
