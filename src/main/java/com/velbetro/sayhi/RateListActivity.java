package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.call.ui.UpdateListener;
import app.dialog.RateDialogFragment;

/**
 * The user's ratings of the app. Opened from the rating prompt with the rate in "live.10.dt";
 * the rating dialog shows at once, and a submitted rating is added on top of the list.
 */
public class RateListActivity extends SwipeActionBarActivity {

    private static final ArrayList<RatingItem> rateList = new ArrayList<>();

    private RateAdapter adapter;

    public static final class RatingItem {
        public int category;
        public String title;
        public String description;
        public String nickname;
        public long time;
    }

    public static final class RateUpdateListener implements UpdateListener {
        public final RateListActivity rateListActivity;

        RateUpdateListener(RateListActivity rateListActivity) {
            this.rateListActivity = rateListActivity;
        }

        @Override
        public final void onUpdate(int resultCode, Object item) {
            if (resultCode == 0) {
                rateListActivity.runOnUiThread(new DispatchRunnable(this, 0, item));
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RateAdapter();
        listView.setAdapter(adapter);
        setContentView(listView);
        if (savedInstanceState == null) {
            final int rate = getIntent().getIntExtra("live.10.dt", 3);
            RateDialogFragment.newInstance(rate, new RateUpdateListener(this), ChatService.displayName)
                    .show(getSupportFragmentManager(), "rate");
        }
    }

    public static ArrayList<RatingItem> getRateList() {
        return rateList;
    }

    public static RecyclerView.Adapter getAdapter(RateListActivity activity) {
        return activity.adapter;
    }

    public static void refreshList(RateListActivity activity) {
        activity.adapter.notifyDataSetChanged();
    }

    static final class RateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RatingItem item = rateList.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.nickname + ": " + item.description);
        }

        @Override
        public int getItemCount() {
            return rateList.size();
        }
    }
}
