/*
 * Posted with runOnUiThread when an effect icon load reports code 0; refreshes the adapter and
 * discards any exception.
 */
package app.call;

public final class DeferredAdapterRefreshTask implements Runnable {
    public final FilterPanel.EffectAdapter adapter;

    public DeferredAdapterRefreshTask(FilterPanel.EffectAdapter effectAdapter) {
        adapter = effectAdapter;
    }

    @Override
    public void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignore) {
        }
    }
}
