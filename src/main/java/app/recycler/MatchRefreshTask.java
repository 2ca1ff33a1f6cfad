/*
 * Runnable that redraws a MatchAdapter with notifyDataSetChanged and silently drops any exception
 * from that call.
 */
package app.recycler;

public final class MatchRefreshTask implements Runnable {

    public final MatchAdapter adapter;

    public MatchRefreshTask(MatchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        MatchAdapter ad = adapter;
        try {
            ad.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
