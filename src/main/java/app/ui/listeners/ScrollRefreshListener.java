/*
 * A scroll listener that passes each scroll change to the static scroll handler of the IconCache
 * it was built with.
 */
package app.ui.listeners;

import android.view.ViewTreeObserver;

public final class ScrollRefreshListener implements ViewTreeObserver.OnScrollChangedListener {
    public final IconCache host;

    public ScrollRefreshListener(IconCache host) {
        this.host = host;
    }

    @Override
    public final void onScrollChanged() {
        IconCache.handleScrollChanged(host);
    }
}
