/*
 * Runnable that calls notifyDataSetChanged on an effect adapter and discards any exception it
 * throws.
 */
package app.call;

public final class AdapterRefreshTask implements Runnable {
    public final FilterPanel.EffectAdapter source;

    public AdapterRefreshTask(FilterPanel.EffectAdapter adapter) {
        source = adapter;
    }

    @Override public void run() {
        try {
            source.notifyDataSetChanged();

        } catch (Exception ignore) {
        }
    }
}
