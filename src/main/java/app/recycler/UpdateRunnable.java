package app.recycler;

/**
 * Refreshes the gift grid once a gift icon has been downloaded. Any exception from the refresh is
 * swallowed, so a failed refresh leaves the grid as it was.
 */
public final class UpdateRunnable implements Runnable {

    public final GiftAdapter adapter;
    public final int kind;

    public UpdateRunnable(GiftAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
