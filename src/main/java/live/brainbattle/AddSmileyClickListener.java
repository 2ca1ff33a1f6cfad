package live.brainbattle;

import app.call.ui.UpdateListener;

/**
 * Avatar loads of the rank list report here; a loaded avatar redraws the list.
 */
final class AddSmileyClickListener implements UpdateListener {
    final RankListActivity.RankListAdapter adapter;

    AddSmileyClickListener(RankListActivity.RankListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onUpdate(int resultCode, Object payload) {
        RankListActivity.RankListAdapter.onFirstItemUpdate(adapter, resultCode);
    }
}
