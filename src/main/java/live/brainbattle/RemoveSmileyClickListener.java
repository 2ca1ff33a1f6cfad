package live.brainbattle;

/**
 * Redraws the rank list on the UI thread.
 */
final class RemoveSmileyClickListener implements Runnable {
    final RankListActivity.RankListAdapter adapter;

    RemoveSmileyClickListener(RankListActivity.RankListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}
