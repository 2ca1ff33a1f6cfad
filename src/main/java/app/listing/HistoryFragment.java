/*
 * Shows match history from the MatchHistoryPadNotes provider as a three-column grid, with a label
 * shown in its place when empty. Unlike the chats list, a new HistoryAdapter is created each time
 * onCreateView builds the view. onViewStateRestored observes the ViewModel's cursor LiveData with
 * an inline lambda that updates the label and swaps the cursor into the adapter. HistoryViewModel
 * builds a HistoryQuery whose columns come from HistoryAdapter.projection.
 */
package app.listing;

import app.data.CursorLiveData;
import app.data.CursorViewModel;
import app.recycler.HistoryAdapter;
import app.provider.MatchHistoryPadNotes;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import live.brainbattle.MainActivity;
import live.brainbattle.R;

public class HistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private View emptyView;
    /**
     * Root of the inflated layout, replaced on every onCreateView.
     */
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_history, parent, false);
        recyclerView = v.findViewById(R.id.list_history);
        // Three items per row.
        final GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(glm);

        // The host must be a MainActivity, since its controller is passed to the adapter.
        adapter = new HistoryAdapter(getActivity(), ((MainActivity) getActivity()).getController());
        recyclerView.setAdapter(adapter);
        emptyView = v.findViewById(R.id.tv_empty);
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        try {
            // The observer is bound to the view's lifecycle, so it is removed when the view is
            // destroyed and a fresh one is registered on the next restore.
            new ViewModelProvider(this).get(HistoryViewModel.class).getFactory().observe(getViewLifecycleOwner(), cursor -> {
                // Null and zero rows both show the label, here with the empty_history drawable
                // above its text.
                if (cursor != null) {
                    if(cursor.getCount()>0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);

                        ((TextView)emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.empty_history, 0, 0);
                    }
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    ((TextView)emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_history, 0, 0);
                }
                // Runs after the label is updated; a null cursor is handed to the adapter as well.
                adapter.swapCursor(cursor);
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final HistoryAdapter getAdapter() {
        return adapter;
    }

    public static final class HistoryQuery extends CursorLiveData.ContentQuery{

        public HistoryQuery(Application a){
            super(a);
        }

        @Override
        public final String[] getProjection() {
            // Columns are taken from HistoryAdapter.projection, so changing that field changes
            // this query.
            return HistoryAdapter.projection;
        }

        @Override
        public final Uri getUri() {
            return MatchHistoryPadNotes.CONTENT_URI.buildUpon().build();
        }

    }
    public static final class HistoryViewModel extends CursorViewModel {
        public HistoryViewModel(Application a){
            super(a);
        }

        @Override
        protected final CursorLiveData createLiveData(Application a) {
            return new HistoryQuery(getApplication());
        }

        public final CursorLiveData getFactory() {
            return liveData;
        }
    }
}
