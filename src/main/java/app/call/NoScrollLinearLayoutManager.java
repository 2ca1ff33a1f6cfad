package app.call;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list layout returned by createLayoutManager. supportsPredictiveItemAnimations() always returns false.
 */
final class NoScrollLinearLayoutManager extends LinearLayoutManager {
    NoScrollLinearLayoutManager() {
        // Orientation 1 is vertical.
        super(null, RecyclerView.VERTICAL, false);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // A layout pass that hits an index error ends early instead of crashing the list.
            super.onLayoutChildren(recycler, state);

        } catch (IndexOutOfBoundsException ignored) {
            // Inconsistent adapter state during layout is ignored
        }
    }
}
