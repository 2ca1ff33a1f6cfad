/*
 * Shows a paged list of the user's redeem records and loads more as the list scrolls to its end.
 * startLoad sets loading, starts the spinner and runs a TaskRunnable on ChatService's executor.
 * fetchHistory is the background fetch: it requests records starting at the current count, merges
 * them into items on the UI thread and fires the listener, whose status 0 posts a full adapter
 * redraw. Writes to loading, items and the spinner are all made on the UI thread. Tapping a row
 * opens a redeem dialog whose button leads to the email dialog.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.billing.ActivityNavigator;
import app.call.request.UserInfoRequest;
import app.call.ui.UpdateListener;
import app.chat.PromptRecord;
import app.chat.ThumbnailRow;
import app.request.ApiJsonRequest;
import app.request.TaskRunnable;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilder;

import dialog.DialogDismissListener;

import theme.ThemeHelper;

import live.brainbattle.R;

import java.util.ArrayList;

public class ShowExchangeHistoryActivity extends SwipeActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Called after the background fetch. Only status 0 is handled, and it posts a full adapter
     * redraw to the UI thread. Other statuses are ignored.
     */
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdate(int status, Object extra) {
            if (status == 0) {
                runOnUiThread(new HistoryRefreshRunnable(ShowExchangeHistoryActivity.this));
            }
        }
    };
    /**
     * Guards against overlapping fetches. It is set in startLoad and cleared only by the runnable
     * posted in fetchHistory's finally block.
     */
    private boolean loading = false;
    private LinearLayoutManager layoutManager;

    // Runs on the background executor; appends the next page of records after the ones already loaded.
    public static void fetchHistory(final ShowExchangeHistoryActivity activity, UpdateListener listener) {
        try {
            // items is read here on the background thread. With 20 records loaded the request
            // starts at offset 20; null items means nothing has loaded yet, so the offset is 0.
            final int offset = (activity.items == null) ? 0 : activity.items.size();
            ApiJsonRequest<PromptRecord> request = new UserInfoRequest(offset);
            // A nonzero code skips the merge; only the spinner is stopped and loading cleared.
            int code = request.execute();
            if (code == 0) {
                var list = request.getResults();
                // A null or empty page adds nothing and fires no listener, so no redraw follows.
                if (list != null && list.size() > 0) {
                    activity.runOnUiThread(() -> {
                        if (activity.items == null) {
                            // The first page becomes the list itself. Later pages are appended, so
                            // existing rows keep their positions.
                            activity.items = list;
                        } else {
                            activity.items.addAll(list);
                        }
                        // The merge and the listener run on the UI thread, before the loading flag
                        // is cleared.
                        listener.onUpdate(0, null);
                    });
                }
            }
            // The spinner is stopped whenever the request returns, whatever its code. It is also
            // stopped if an exception is thrown.
            activity.runOnUiThread(new StopRefreshRunnable(activity));
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new StopRefreshRunnable(activity));
        } finally {
            // Clearing the flag through a posted runnable, not on the worker thread, keeps every
            // write to loading on the UI thread, where startLoad reads it.
            activity.runOnUiThread(() -> activity.loading = false);
        }
    }

    private void startLoad(boolean update, UpdateListener listener) {
        // While a fetch is in flight, every request is dropped, and its listener is never called.
        if (loading) return;

        // update forces a network fetch. Otherwise a fetch happens only while nothing has loaded,
        // and already loaded items just fire the listener, which redraws.
        if (items == null || update) {
            loading = true;
            refreshLayout.setRefreshing(true);
            ChatService.executor.execute(new TaskRunnable(this, listener));
        } else {
            // Called synchronously on the caller's thread here, unlike the posted call in
            // fetchHistory.
            listener.onUpdate(0, null);
        }
    }

    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until the first non-empty page arrives; getItemCount reports 0 for null.
     */
    private ArrayList<PromptRecord> items;

    private HistoryAdapter adapter;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflate2(this, R.layout.show_exchange_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.crystal_small);
        getSupportActionBar().setTitle(R.string.redeem_history);
        // The SwipeRefreshLayout's spinner doubles as the loading indicator.
        refreshLayout = findViewById(R.id.progressbar);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = findViewById(R.id.list);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new HistoryAdapter(this));

        // Requests the next page when the last visible position reaches the last adapter index (itemCount - 1). Repeat
        // calls are dropped by the loading guard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // With 10 items, itemCount - 1 is 9, so reaching position 9 requests the next
                // page. With no items, -1 >= -1 holds, because findLastVisibleItemPosition returns
                // NO_POSITION (-1) on an empty list. Any scroll state change then starts a load.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    reloadHistory(updateListener);
                }
            }
        });

        // Initial load: update is false, so it fetches only because items is still null.
        startLoad(false, updateListener);
    }

    /**
     * Static accessors let the package's runnables reach these private fields.
     */
    static HistoryAdapter getAdapter(ShowExchangeHistoryActivity activity) {
        return activity.adapter;
    }

    static SwipeRefreshLayout getRefreshLayout(ShowExchangeHistoryActivity activity) {
        return activity.refreshLayout;
    }

    private void reloadHistory(UpdateListener listener) {
        startLoad(true, listener);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh gesture only hides the spinner and starts no fetch, so new records
        // arrive only through scrolling.
        refreshLayout.setRefreshing(false);
    }

    static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView timeText;
        TextView itemText;
        TextView emailText;
        TextView statusText;
        TextView crystalsText;
        TextView orderIdText;

        HistoryViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv);
            itemText = v.findViewById(R.id.tv_item);
            emailText = v.findViewById(R.id.tv_email);
            timeText = v.findViewById(R.id.tv_time);
            statusText = v.findViewById(R.id.tv_status);
            crystalsText = v.findViewById(R.id.tv_crystals);
            orderIdText = v.findViewById(R.id.tv_order_id);
            ThemeHelper.applyViewColor(v);
        }
    }

    /**
     * Binds records from the enclosing activity's items to rows, and acts as the click listener
     * for every row view.
     */
    final class HistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private final Activity activity;
        private final LayoutInflater inflater;
        /**
         * Passed to ThumbnailRow.loadImage for each row; its type-0 callbacks redraw this adapter.
         */
        private HistoryAdapterListener listener = new HistoryAdapterListener(this);

        public HistoryAdapter(Activity ac) {
            activity = ac;
            inflater = ac.getLayoutInflater();
        }

        ShowExchangeHistoryActivity owner() {
            return ShowExchangeHistoryActivity.this;
        }

        @Override
        public final int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final HistoryViewHolder vh = (HistoryViewHolder) holder;
            final PromptRecord msg = items.get(position);
            // onClick reads this tag back to find the record. It is set again on every bind
            // because row views are recycled between positions.
            vh.itemView.setTag(position);
            vh.emailText.setText(msg.tag);
            vh.itemText.setText(msg.summary);
            ThumbnailRow.loadImage(activity, msg.extra, vh.icon, listener);
            vh.timeText.setText(DateUtils.formatDateTime(activity, msg.timestamp, DateUtils.FORMAT_ABBREV_ALL));
            // Level 2 shows the not-handled text; every other level shows the handled text.
            vh.statusText.setText(msg.level == 2 ? activity.getString(R.string.show_exchange_not_handled) : activity.getString(R.string.show_exchange_handled));
            vh.crystalsText.setText(String.valueOf(msg.count));
            vh.orderIdText.setText("ID:" + msg.name);

        }

        @Override
        public final void onClick(View view) {
            // Reads the boxed position that onBindViewHolder stored as the tag.
            final int position = (int) view.getTag();
            final PromptRecord item = items.get(position);
            // Index 3 of that string array labels the button that opens the email dialog through
            // EmailEditClickListener.
            String secondBtn = activity.getResources().getStringArray(R.array.message_text_long_click_plus)[3];
            new CustomAlertBuilder(activity, 1)
                    .setTitle(R.string.redeem)
                    .setMessage(item.summary)
                    .setPositiveButton(secondBtn, new EmailEditClickListener(this, item))
                    .setNegativeButton(R.string.cancel, new DialogDismissListener())
                    .show();

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.show_exchange_history_item, parent, false);
            HistoryViewHolder vh = new HistoryViewHolder(view);
            // One listener, the adapter, serves all rows; the tag set in onBindViewHolder tells
            // the rows apart.
            view.setOnClickListener(this);
            return vh;
        }


    }

    @Override
    public final boolean onCreateOptionsMenu(Menu m) {
        return super.onCreateOptionsMenu(m);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow finishes the activity with a transition instead of the default
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
