/*
 * Shows the recent-chats list from the RecentPadNotes content provider in a RecyclerView, with a
 * label shown in place of the list when there is nothing to show. onCreateView builds the list and
 * finds the empty label; onViewStateRestored then does one-time setup of the controller and
 * MatchAdapter, attaches the adapter and observes the ViewModel's cursor LiveData through a
 * CursorObserver. applyCursor updates the empty label and hands a cursor to the adapter, so it
 * needs both earlier steps to have run. ChatsViewModel supplies a ChatsQuery that names the URI
 * and the columns.
 */
package app.listing;

import app.call.MainScreen;
import app.call.ui.SplitterDecoration;
import app.data.CursorLiveData;
import app.data.CursorViewModel;
import app.provider.RecentPadNotes;
import app.recycler.MatchAdapter;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.CursorObserver;

import live.brainbattle.MainActivity;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

public class ChatsFragment extends Fragment {

    /**
     * Columns requested by ChatsQuery; it is public static, so any change here changes the query.
     */
    public static final String[] projection = new String[]{
            "_id",
            "myself",
            "created"
    };

    private MatchAdapter adapter;
    /**
     * Stays null until the first onViewStateRestored and is then used as the flag that adapter and
     * controller exist, so later view re-creations reuse the same adapter.
     */
    private MainScreen repository;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chats, parent, false);
        RecyclerView rv = v.findViewById(R.id.list_recent);

        rv.setLayoutManager(MainScreen.createLayoutManager());
        rv.addItemDecoration(new SplitterDecoration(getActivity()));
        rv.setItemAnimator(new DefaultItemAnimator());
        recyclerView=rv;
        emptyView = v.findViewById(R.id.tv_empty);
        return v;
    }

    /**
     * A null cursor and a cursor with zero rows are treated the same: the label is shown with the
     * empty_chats drawable above its text. f.emptyView and f.adapter must already be set, or this
     * throws.
     */
    public static void applyCursor(ChatsFragment f, Cursor c){
        if (c != null) {
            if(c.getCount()>0){
                f.emptyView.setVisibility(View.GONE);
            }else{
                f.emptyView.setVisibility(View.VISIBLE);
                ((TextView)f.emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_chats, 0, 0);
            }
        }else{
            f.emptyView.setVisibility(View.VISIBLE);
            ((TextView)f.emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_chats, 0, 0);
        }
        // The cursor is passed on even when it is null, so the adapter is given the null cursor as
        // well.
        f.adapter.swapCursor(c);
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        // Any exception in setup, such as a host that is not a MainActivity, is swallowed, which
        // leaves the list with no adapter or observer.
        try {
            // Fragment fields outlive its view, so this block runs once per fragment instance and
            // not on every view re-creation.
            if (repository == null) {
                MainActivity a = (MainActivity) getActivity();
                repository = a.getController();
                adapter = new MatchAdapter(a, repository);
                MainActivity m = (MainActivity) a;
                ((TrackingInstant) m.getApplicationContext()).onMainCreated(m);
            }
            // onCreateView makes a new RecyclerView each time, so the kept adapter has to be
            // attached again on every restore.
            recyclerView.setAdapter(adapter);
            // The observer is added with the view lifecycle as owner on every restore.
            new ViewModelProvider(this).get(ChatsViewModel.class).getFactory().observe(getViewLifecycleOwner(), new CursorObserver(this,2));
        }catch (Exception e){
            // ignored
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    public final MatchAdapter getAdapter() {
        return adapter;
    }

    /**
     * Unlike HotListQuery it does not override getSortOrder.
     */
    public static final class ChatsQuery extends CursorLiveData.ContentQuery{

        public ChatsQuery(Application a){
            super(a);
        }

        @Override
        public final String[] getProjection() {
            return projection;
        }

        @Override
        public final Uri getUri() {
            return RecentPadNotes.CONTENT_URI.buildUpon().build();
        }

    }
    public static final class ChatsViewModel extends CursorViewModel {
        public ChatsViewModel(Application a){
            super(a);
        }

        @Override
        protected final CursorLiveData createLiveData(Application a) {
            return new ChatsQuery(a);
        }

        /**
         * Exposes the liveData field that the base class fills from createLiveData.
         */
        public final CursorLiveData getFactory() {
            return liveData;
        }
    }
}
