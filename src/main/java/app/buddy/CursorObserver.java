/*
 * Sends each new Cursor from LiveData to a fragment's static update method, choosing the target by
 * the kind given at construction.
 */
package app.buddy;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.listing.HotListFragment;

import com.velbetro.sayhi.BubbleChatActivity;

/**
 * Unified cursor observer for Fragment-based UIs (BubbleChatFragment, HotListFragment).
 */
public final class CursorObserver implements Observer {
    public final int kind;
    public final Fragment fragment;

    public CursorObserver(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object data) {
        // Kind 0 expects a BubbleChatFragment; any other value is treated as a HotListFragment,
        // and a fragment of the wrong type throws ClassCastException at the cast.
        switch (kind) {
            case 0:
                BubbleChatActivity.BubbleChatFragment.updateAdapterCursor((BubbleChatActivity.BubbleChatFragment) fragment, (Cursor) data);
                break;
            default:
                HotListFragment.submitCursor((HotListFragment) fragment, (Cursor) data);
                break;
        }
    }
}
