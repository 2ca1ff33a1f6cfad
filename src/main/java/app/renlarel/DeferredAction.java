package app.renlarel;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import java.util.ArrayList;

/**
 * The three Object fields are cast according to kind, so argument order matters. Kind 0 takes a
 * SmileyViewModel, an ArrayList and a MutableLiveData. Any other kind takes a TenorGifFragment, an Activity
 * and a String.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DeferredAction(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SmileyPanel.SmileyViewModel.resolveEntries((SmileyPanel.SmileyViewModel) this.first,
                        (ArrayList) this.second, (MutableLiveData) this.third);
                return;
            default:
                TenorGifViewActivity.TenorGifFragment.shareFile((TenorGifViewActivity.TenorGifFragment) this.first,
                        (Activity) this.second, (String) this.third);
                return;
        }
    }
}
