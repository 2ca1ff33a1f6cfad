/*
 * Shows the hot list of contacts from the PhonebookPadNotes provider, sorted with the largest
 * created value first, and handles taps on its rows. On the first onViewStateRestored it builds a
 * HotListAdapter with a ClickHandler of kind 0, so each row click comes back to onItemClick; the
 * adapter is then attached to every new RecyclerView and the ViewModel's cursor is observed
 * through a CursorObserver. onItemClick either resets the adapter's mode or opens the contact,
 * depending on that mode and on the sender id.
 */
package app.listing;

import app.buddy.BuddyStore;
import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.call.MainScreen;
import app.call.ui.SplitterDecoration;
import app.chat.Contact;
import app.data.CursorLiveData;
import app.data.CursorViewModel;
import app.recycler.HotListAdapter;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import live.brainbattle.MainActivity;
import live.brainbattle.R;

import app.buddy.CursorObserver;

import app.provider.PhonebookPadNotes;

public class HotListFragment extends Fragment {

    private RecyclerView recyclerView;
    private HotListAdapter adapter;
    private MainScreen repository;

    /**
     * The position comes from the clicked child view; -1 means the view has no adapter position
     * and the click is ignored.
     */
    public static void onItemClick(HotListFragment f, MainActivity a, View v) {
        int pos = f.recyclerView.getChildAdapterPosition(v);

        if (pos != -1) {
            Contact c = f.adapter.getItem(pos);
            // Only mode 0 opens anything; with any other mode the tap just sets the mode back to
            // 0.
            if (f.adapter.getMode() !=0) {
                // a click while the list is in another mode only resets that mode
                f.adapter.setMode(0,0);
            } else  {
                // hiNo chooses the target: system sender ids go to the conversation, every other
                // id to the profile.
                if(AppUtil.isSystemSenderId(c.hiNo)){
                    ChatLauncher.openConversation(a, c);
                }else {
                    ChatLauncher.openProfileAt(a, c, 4);
                }

            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hotlist, container, false);
        // the layout's root is the list itself
        recyclerView = (RecyclerView) v;
        recyclerView.addItemDecoration(new SplitterDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Items, separators and animator are set on the list root that onCreateView inflates.
        recyclerView.setLayoutManager(MainScreen.createLayoutManager());

        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);

        // Same one-time setup as the chats list: the adapter and its ClickHandler are kept across
        // view re-creations.
        if(repository == null){
            MainActivity a = (MainActivity) getActivity();

            repository = a.getController();
            MainActivity ma = (MainActivity) getActivity();
            // Kind 0 with this fragment as o1 and the activity as o2 routes row clicks to
            // onItemClick.
            adapter = new HotListAdapter(ma, ma.getController(), new ClickHandler(this,0,ma));
        }
        recyclerView.setAdapter(adapter);
        // The ViewModel is scoped to this fragment, so its query is shared by all views the
        // fragment creates.
        HotListViewModel model = new ViewModelProvider(this).get(HotListViewModel.class);


        // Bound to the view lifecycle, so each restore registers a new observer and the old one is
        // dropped with the old view.
        model.getFactory().observe(getViewLifecycleOwner(), new CursorObserver(this,1));
    }

    /**
     * No empty-state handling, unlike the other lists; the cursor, null or not, goes straight to
     * the adapter, which must already exist.
     */
    public static void submitCursor(HotListFragment f, Cursor c){

        f.adapter.swapCursor(c);
    }

    public final HotListAdapter getAdapter(){
        return adapter;
    }

    public static final class HotListQuery extends CursorLiveData.ContentQuery {

        public HotListQuery(Application a) {
            super(a);
        }

        @Override
        public final Uri getUri() {
            return PhonebookPadNotes.CONTENT_URI.buildUpon().build();
        }

        @Override
        public final String[] getProjection() {
            // Columns come from BuddyStore.typeColumns, so changing that field changes this query.
            return BuddyStore.typeColumns;
        }

        @Override
        public final String getSortOrder() {
            // Rows are sorted by the created column, largest value first.
            return "created DESC";
        }

    }

    public static final class HotListViewModel extends CursorViewModel {
        public HotListViewModel(Application a){
            super(a);
        }

        @Override
        protected final CursorLiveData createLiveData(Application a) {
            return new HotListQuery(a);
        }

        public final CursorLiveData getFactory() {
           return liveData;
        }
    }
}
