/*
 * Shows every stored message of one chat as a scrolling list. The activity reads the contact's
 * hiNo or a fallback index from its intent, turns it into the chat key, and adds a single
 * HistoryFragment to its content area. The fragment builds a RecyclerView with a
 * ChatCursorAdapter, gets a HistoryViewModel bound to that key, and observes its HistoryQuery, a
 * content query over the chat's rows ordered by _id. New cursors reach the adapter through
 * applyCursor, and refresh lets outside code redraw the current rows without running the query
 * again.
 */
package com.velbetro.sayhi;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.Contact;
import app.data.CursorLiveData;
import app.provider.AimPadNotes;
import app.recycler.ChatCursorAdapter;

/**
 * All messages of one chat; the chat screen shows only the latest 300. Started by
 * AvatarHelper.openHistory with the contact's hiNo in "live.10.dt", or with the chat's index in
 * "live.10.dt3" when the contact has no hiNo.
 */
public class HistoryActivity extends SwipeActionBarActivity {

    /**
     * The contact whose history is shown, resolved from the hiNo extra; the adapter receives it
     * when the fragment is set up.
     */
    Contact chat;
    /**
     * Selects the content-provider page holding this chat's rows; a non-empty hiNo gives its
     * hashCode, otherwise the "live.10.dt3" extra, or 0 when that extra is absent.
     */
    long chatKey;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String hiNo = intent.getStringExtra("live.10.dt");
        this.chat = IMWrapper.getBuddyByHiNo(this, hiNo);
        // The same key ChatActivity stores the chat's rows under.
        this.chatKey = (hiNo != null && hiNo.length() > 0) ? hiNo.hashCode() : intent.getIntExtra("live.10.dt3", 0);
        // The fragment is added only when the content container is empty, so the fragment the
        // system restores after a configuration change is reused instead of a second one being
        // stacked on top.
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
            fm.beginTransaction().add(android.R.id.content, new HistoryFragment()).commit();
        }
    }

    /**
     * Forwards to refresh.
     */
    public static void refreshHistory(HistoryActivity activity) {
        refresh(activity);
    }

    /**
     * Does nothing until the fragment exists and has built its adapter in onActivityCreated; after
     * that it redraws the rows of the cursor already held, with no new query.
     */
    public static void refresh(HistoryActivity activity) {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof HistoryFragment && ((HistoryFragment) fragment).adapter != null) {
            ((HistoryFragment) fragment).adapter.notifyDataSetChanged();
        }
    }

    /**
     * Content query for one chat's rows, keyed by the same chatKey the activity computes.
     */
    public static final class HistoryQuery extends CursorLiveData.ContentQuery {
        private final long chatKey;

        public HistoryQuery(Application app, long chatKey) {
            super(app);
            this.chatKey = chatKey;
        }

        @Override
        public final Uri getUri() {
            // For a chatKey of 12345 this builds CONTENT_URI/page/12345.
            return AimPadNotes.CONTENT_URI.buildUpon()
                    .appendPath("page")
                    .appendPath("" + chatKey)
                    .build();
        }

        @Override
        public final String[] getProjection() {
            // Shares ChatActivity's columns, so ChatCursorAdapter can read these rows the same way
            // it reads the chat screen's.
            return ChatActivity.projection;
        }

        @Override
        public final String getSortOrder() {
            // Oldest first, with no row limit, so the whole chat is returned.
            return "_id ASC";
        }
    }

    public static final class HistoryViewModel extends AndroidViewModel {
        final HistoryQuery query;

        public HistoryViewModel(Application application, long chatKey) {
            super(application);
            query = new HistoryQuery(application, chatKey);
        }

        /**
         * Needed because HistoryViewModel takes a chatKey, which the default no-argument factory
         * cannot supply.
         */
        public static final class Factory extends ViewModelProvider.NewInstanceFactory {
            private final Application application;
            private final long chatKey;

            public Factory(Application application, long chatKey) {
                this.application = application;
                this.chatKey = chatKey;
            }

            @SuppressWarnings("unchecked")
            @Override
            public final <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new HistoryViewModel(application, chatKey);
            }
        }
    }

    public static class HistoryFragment extends Fragment {
        ChatCursorAdapter adapter;
        private RecyclerView listView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is built in code rather than inflated; its layout manager stacks rows
            // vertically.
            listView = new RecyclerView(inflater.getContext());
            listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            return listView;
        }

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            final HistoryActivity activity = (HistoryActivity) getActivity();
            // Runs after onCreateView, so listView already exists; the activity's chat must be
            // resolved by then because the adapter is built with it.
            adapter = new ChatCursorAdapter(activity, activity.chat, listView);
            listView.setAdapter(adapter);
            // Scoped to the fragment's own ViewModelStore, so the query survives configuration
            // changes while the fragment is kept.
            final HistoryViewModel model = new ViewModelProvider(getViewModelStore(),
                    new HistoryViewModel.Factory(activity.getApplication(), activity.chatKey)).get(HistoryViewModel.class);
            // Tied to the view lifecycle, so updates stop when the fragment's view is destroyed
            // and resume with the new view.
            model.query.observe(getViewLifecycleOwner(), new CursorObserver(this, 1));
        }

        /**
         * Hands a new cursor to the adapter; the adapter must already exist, which holds once
         * onActivityCreated has run.
         */
        public static void applyCursor(HistoryFragment fragment, Cursor cursor) {
            fragment.adapter.swapCursor(cursor);
        }
    }
}
