/*
 * Lets the user remove and reorder favourite animations and returns the edited list to the caller.
 * SmileyAdapter turns the incoming key list into catalogue items and attaches an ItemTouchHelper
 * driven by SmileyTouchCallback, which handles swipe removal and drag moves. A menu item switches
 * the adapter between a delete-button mode and a drag-handle mode. On back or Up, saveResult turns
 * the adapter's current items back into bare keys and sets them as a RESULT_OK result.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.call.MainScreen;
import app.chat.PluginInfo;
import sort.SortModes;
import app.call.ui.SplitterDecoration;

import live.brainbattle.R;

public class SmileySettingsActivity extends SwipeActionBarActivity {

    /**
     * Set in onCreate; saveResult and the sort menu item both read it.
     */
    private SmileyAdapter adapter;

    /**
     * Strips the 20-character "com.renlevik.plugin." prefix. The result holds bare catalogue keys in
     * on-screen order, the form the favourites list uses.
     */
    private void saveResult() {
        // getItems returns the adapter's own backing list, so the result reflects every deletion
        // and move made so far.
        final ArrayList<PluginInfo> infos = adapter.getItems();
        ArrayList<String> result = new ArrayList<>(infos.size());
        for (PluginInfo info : infos) {
            result.add(info.getPackageName().substring(20));
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("live.10.dt", result);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller receives no
        // data.
        saveResult();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setTransparentStatusBar(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.smiley_settings);

        setSupportActionBar(
                findViewById(R.id.toolbar)
        );
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.smiley_list);
        list.addItemDecoration(
                new SplitterDecoration(this)
        );
        list.invalidateItemDecorations();
        list.setLayoutManager(
                MainScreen.createLayoutManager()
        );
        // If the favourites extra is missing or the adapter cannot be built, the exception is
        // printed and the list is left without an adapter.
        try {
            ArrayList<String> favlist = getIntent().getStringArrayListExtra("live.10.dt");
            adapter = new SmileyAdapter(this, list, favlist);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.smiley_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each tap switches mode and retitles the item. From the starting delete mode, the first
        // tap switches to drag mode and shows OK, and the next tap switches back and shows Sort.
        if (id == R.id.smiley_sort) {
            adapter.toggleSortMode();
            item.setTitle(adapter.getSortTitle());
            return true;
        } else if (id == android.R.id.home) {
            // Up saves the same result as back before finishing.
            saveResult();
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static final class SmileyAdapter extends RecyclerView.Adapter<SmileyViewHolder>
            implements SmileyListActions, View.OnClickListener {
        private static final int MODE_DRAG = 1;
        private static final int MODE_DELETE = 2;
        private final ArrayList<PluginInfo> items;
        private final Activity activity;
        private final ItemTouchHelper touchHelper;
        private final LayoutInflater inflater;
        /**
         * Starts in delete mode, so rows first show their delete buttons and hide their drag
         * handles.
         */
        private int sortMode = MODE_DELETE;
        public SmileyAdapter(Activity context, RecyclerView list, ArrayList<String> favList) {

            activity = context;
            final ArrayList<PluginInfo> infos = ExploreAnimListActivity.AnimCatalog.loadAnimItems(context);
            // 按顺序恢复 favourite 列表
            final ArrayList<PluginInfo> arrayList = new ArrayList<>(favList.size());
            // Keys are matched against freshly loaded catalogue items in favourites order. A key
            // with no match is dropped, and a repeated key yields a repeated row; for example
            // [Sand, unknown, ml] gives two rows, Sand then ml.
            for (String key : favList) {
                for (PluginInfo info : infos) {
                    if (info.getPackageName().equals("com.renlevik.plugin." + key)) {
                        arrayList.add(info);
                        break;
                    }
                }
            }
            items = arrayList;
            inflater = LayoutInflater.from(context);
            // 初始化 item touch helper 用于移动/删除元素
            ItemTouchHelper.Callback callback = new SmileyTouchCallback(this);
            this.touchHelper = new ItemTouchHelper(callback);
            // Attaching here ties swipe and drag handling to the list passed in, with this adapter
            // as the callback's SmileyListActions.
            this.touchHelper.attachToRecyclerView(list);
        }

        public void removeItem(int pos) {
            // Called from onSwiped; notifyItemRemoved animates only the row that was removed.
            items.remove(pos);
            notifyItemRemoved(pos);
        }

        public void moveItem(int from, int to) {
            // Called from onMove; swaps the two entries and animates the move.
            Collections.swap(items, from, to);
            notifyItemMoved(from, to);
        }

        /**
         * Removes a row from its delete button. A pos below 0 is NO_POSITION, meaning the holder
         * is no longer bound, and then nothing happens; otherwise every row is rebound.
         */
        public static void onDeleteClick(SmileyAdapter adapter, SmileyViewHolder holder) {
            int pos = holder.getBindingAdapterPosition();
            if (pos < 0) return;

            adapter.items.remove(pos);
            adapter.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SmileyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.smiley_settings_item, parent, false);
            rootView.setOnClickListener(this);
            SmileyViewHolder holder = new SmileyViewHolder(rootView);
            holder.handle.setOnTouchListener(new SettingsTouchListener(this, holder));
            holder.deleteButton.setOnClickListener(new SettingsClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SmileyViewHolder vh, int i) {
            // The mode decides which control a row shows; toggleSortMode rebinds every row, so a
            // switch applies to all visible rows at once.
            if (SortModes.matches(sortMode, MODE_DELETE)) {
                vh.handle.setVisibility(View.GONE);
                vh.deleteButton.setVisibility(View.VISIBLE);
            } else if (SortModes.matches(sortMode, MODE_DRAG)) {
                vh.handle.setVisibility(View.VISIBLE);
                vh.deleteButton.setVisibility(View.GONE);
            }

            Glide.with(activity).load(items.get(i).path).into(vh.icon);
            vh.label.setText(items.get(i).getName());
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * getter
         */
        static ItemTouchHelper getTouchHelper(SmileyAdapter that) {
            return that.touchHelper;
        }

        public ArrayList getItems() {
            return items;
        }


        /**
         * Returns the title for the mode the next tap switches to: Sort while deleting, OK while
         * dragging, and Sort for any other value.
         */
        public int getSortTitle() {
            if (SortModes.matches(sortMode, MODE_DELETE)) {
                return R.string.sort;
            } else if (SortModes.matches(sortMode, MODE_DRAG)) {
                return android.R.string.ok;
            }
            return R.string.sort;
        }

        public void toggleSortMode() {
            if (SortModes.matches(sortMode, MODE_DELETE)) {
                sortMode = MODE_DRAG;
            } else if (SortModes.matches(sortMode, MODE_DRAG)) {
                sortMode = MODE_DELETE;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Declares no methods; SmileyTouchCallback stores the adapter under this type and casts it
     * back to SmileyAdapter for each move and removal.
     */
    public interface SmileyListActions {

    }

    /**
     * Implemented by SmileyViewHolder; SmileyTouchCallback calls onItemCleared when a drag or
     * swipe starts and onItemSelected when it ends.
     */
    public interface SmileyItemFeedback {
        void onItemSelected();

        void onItemCleared();
    }


    public static final class SmileyTouchCallback extends ItemTouchHelper.Callback {
        private final SmileyListActions actions;

        public SmileyTouchCallback(SmileyListActions actions) {
            this.actions = actions;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // drag in all four directions, no swipe
                return 983055;
            }
            // drag up/down, swipe start/end
            return 208947;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {

            // Rows of different view types never trade places; this adapter defines no view types,
            // so every pair passes this check.
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            SmileyListActions actions = this.actions;
            final int fromPosition = viewHolder.getBindingAdapterPosition();
            final int toPosition = target.getBindingAdapterPosition();
            ((SmileyAdapter) actions).moveItem(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // 根据滑动的距离计算透明度
                float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                // 设置透明度
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            SmileyListActions actions = this.actions;
            // Removes the row at its current bound position.
            final int currentPosition = viewHolder.getBindingAdapterPosition();
            ((SmileyAdapter) actions).removeItem(currentPosition);
        }

        public void d() {
        }

        public void e() {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state means a drag or swipe is starting, and the holder gets
            // onItemCleared, which sets its highlight background.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SmileyItemFeedback) {
                SmileyItemFeedback itemFeedback = (SmileyItemFeedback) viewHolder;
                itemFeedback.onItemCleared();
            }  // 交互开始
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // The default clearView resets the translation. The alpha changed during a swipe is
            // restored here, and onItemSelected sets the background back to colour 0, which is
            // fully transparent.
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1f);  // 恢复透明度
            if (viewHolder instanceof SmileyItemFeedback) {
                SmileyItemFeedback itemFeedback = (SmileyItemFeedback) viewHolder;
                itemFeedback.onItemSelected();
            }  // 交互结束
        }

    }

    static final class SmileyViewHolder extends RecyclerView.ViewHolder implements SmileyItemFeedback {
        public final ImageView icon, handle;
        public final TextView label;
        public final Button deleteButton;

        /**
         * Finds each child view by id in the smiley_settings_item layout that onCreateViewHolder
         * inflates.
         */
        public SmileyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.smiley_item_iv);
            label = itemView.findViewById(R.id.smiley_item_text);
            deleteButton = itemView.findViewById(R.id.smiley_item_btn);
            handle = itemView.findViewById(R.id.smiley_item_handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(-3355444);
        }
    }
}
