/*
 * Runnable that redraws a HistoryAdapter with notifyDataSetChanged and silently drops any
 * exception from that call.
 */
package app.recycler;

public final class HistoryRefreshTask implements Runnable {

    public final HistoryAdapter adapter;

    public HistoryRefreshTask(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        HistoryAdapter ad = adapter;
        try {
            ad.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

}
