/*
 * Runnable that, for mode 0 only, tells the owner's block-list adapter to refresh and prints any
 * exception; every other mode does nothing when run.
 */
package live.aha.activity;

public final class AdapterRefreshTask implements Runnable {

    private final int mode;
    private final BlockListActivity owner;


    public AdapterRefreshTask(BlockListActivity owner,
            int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            try {
                BlockListActivity.getAdapter(owner).notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
