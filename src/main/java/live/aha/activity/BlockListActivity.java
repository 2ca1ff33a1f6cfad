/*
 * Shows the user's blocked contacts as a vertical RecyclerView list, filled page by page.
 * loadBlockList asks DispatchTask for entries starting at the current list size, guarded by the
 * loading flag. requestCallback posts successful results to the UI thread as a UiUpdateTask. Rows
 * whose contact is not yet known show a placeholder. IMWrapper fetches the contact later, and
 * profileListener refreshes that row. A long press toggles an edit mode with an edit bar and
 * per-row remove buttons; the back key leaves edit mode before leaving the screen. The static
 * accessors expose private state to the nested adapter and to the tasks posted from here.
 */
package live.aha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import java.util.ArrayList;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import app.api.request.DispatchTask;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.call.ui.ItemCallback;
import app.call.ui.UpdateListener;
import app.call.ui.VideoViewHolder;
import app.chat.Contact;
import app.renlarel.ChatListItemBinder;
import app.request.ConnectionChecker;
import theme.ThemeHelper;

public class BlockListActivity extends SwipeActionBarActivity {

    /**
     * hiNo strings in display order. Its size is the offset of the next page request, and rows
     * index into it by adapter position.
     */
    private ArrayList<String> blockedUsers = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private BlockListAdapter adapter;

    /**
     * Called when a contact requested by fetchBuddiesLater becomes available. runOnUiThread makes
     * the refresh of that index run on the main thread whatever thread calls back.
     */
    private final ItemCallback profileListener = new ItemCallback() {
        @Override
        public void onItemSelected(final int index, final Contact contact) {
            runOnUiThread(new AdapterRefreshTask(BlockListActivity.this, index));
        }
    };
    /**
     * Only success posts an update with the cookie. Codes 103 and 19235 show toasts, and any
     * failure clears the loading flag, so a later scroll asks again.
     */
    private final UpdateListener   requestCallback  = new UpdateListener() {
        @Override
        public void onUpdate(final int errorCode, final Object cookie) {
            if(errorCode == 0) {
                runOnUiThread(new UiUpdateTask(BlockListActivity.this, 0, cookie));
            } else if (errorCode == 103) {
                AppUtil.showShortToast(BlockListActivity.this, R.string.error_not_connected);
            } else if (errorCode == 19235) {
                AppUtil.showShortToast(BlockListActivity.this, R.string.error_network_not_available);
            }
            if (errorCode != 0) {
                loading = false;
            }
        }
    };
    /**
     * Allows one page request at a time. It is set here and cleared through resetLoading or by a
     * failed request.
     */
    private boolean loading = false;

    private void loadBlockList() {
        if (loading) return;
        loading = true;
        // Example: with 20 entries loaded, the next request starts at offset 20; after one local
        // removal it would start at 19.
        final int offset = blockedUsers.size();
        UpdateListener callback = requestCallback;
        if (ConnectionChecker.checkPreconditions(this, callback)) {
            ChatService.executor.execute(new DispatchTask(offset, this, callback));
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 carries, in the extra, a hiNo that is no longer blocked. It is removed by
        // value; remove does nothing if the string is absent.
        if (requestCode == 155) {
            if (resultCode == 1) {
                String buddy = data.getStringExtra("live.10.dt");
                blockedUsers.remove(buddy);
                adapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        ThemeHelper.inflate2(this,R.layout.block_list);
        getSupportActionBar().setTitle(R.string.block_list);
        findViewById(R.id.toolbar).setBackgroundColor(0);
        recyclerView = findViewById(R.id.list);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false means not reversed.
        layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BlockListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // fetch more entries once the end of the list is reached
                if (getLayoutManager(BlockListActivity.this).findLastCompletelyVisibleItemPosition() >= getAdapter(BlockListActivity.this).getItemCount() - 1) {
                    BlockListActivity.loadMore(BlockListActivity.this);
                }
            }
        });
        loadBlockList();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = false;
            try {
                // In edit mode (1) back only leaves edit mode and is consumed. Any failure is
                // logged and back then behaves normally.
                if (BlockListAdapter.getEditMode(adapter) == 1) {
                    adapter.setEditMode(0);
                    handled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (handled) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showEditBar(final boolean show) {
        View layoutEdit = findViewById(R.id.layout_edit);
        // The first show inflates the stub and hides its extra button (8 is View.GONE). Later
        // shows find the inflated bar by layout_edit and only reset its title.
        if (show) {
            if (layoutEdit == null) {
                final ViewStub stub = findViewById(R.id.stub_edit_history);
                layoutEdit = stub.inflate();
                layoutEdit.findViewById(R.id.bt_edit_more).setVisibility(8);
                // Elevation is 9 dp converted to pixels for this screen's density.
                ViewCompat.setElevation(layoutEdit, AppUtil.dpToPx(this, 9));
            }
            ((TextView) layoutEdit.findViewById(R.id.tv_edit_title)).setText(R.string.block_list_edit);
            layoutEdit.setVisibility(View.VISIBLE);
            layoutEdit.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        } else {
            // The view is marked GONE before the fade-out starts.
            layoutEdit.setVisibility(View.GONE);
            layoutEdit.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
    }

    /**
     * Package-level static accessors let the inner adapter and the posted task objects reach this
     * activity's private fields.
     */
    static BlockListAdapter getAdapter(BlockListActivity activity) {
        return activity.adapter;
    }

    static ArrayList getBlockedUsers(BlockListActivity activity) {
        return activity.blockedUsers;
    }

    static ItemCallback getProfileListener(BlockListActivity activity) {
        return activity.profileListener;
    }

    static UpdateListener getRequestCallback(BlockListActivity activity) {
        return activity.requestCallback;
    }

    static LinearLayoutManager getLayoutManager(BlockListActivity activity) {
        return activity.layoutManager;
    }

    static void resetLoading(BlockListActivity activity) {
        activity.loading = false;
    }

    static void loadMore(BlockListActivity activity) {
        activity.loadBlockList();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Binds blockedUsers into rows. editMode is 0 for normal browsing and 1 for editing, where
     * rows show remove controls and the edit bar is visible.
     */
    final class BlockListAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
        private final BlockListActivity activity;
        private final LayoutInflater    inflater;
        private int editMode = 0;

        BlockListAdapter(BlockListActivity activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
            // The observer reacts to onChanged, which RecyclerView sends for notifyDataSetChanged.
            // It is not sent for notifyItemRemoved alone.
            registerAdapterDataObserver(new EmptyViewObserver());
        }

        public final int getItemCount() {
            // Reads the enclosing activity's list. That is the same object as the activity field,
            // since onCreate constructs the adapter with this.
            return BlockListActivity.getBlockedUsers(BlockListActivity.this).size();
        }

        final void setEditMode(int mode) {
            editMode = mode;
            if (mode == 0) {
                activity.showEditBar(false);
            } else {
                activity.showEditBar(true);
            }
            notifyDataSetChanged();
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoViewHolder holder1 = (VideoViewHolder) holder;
            String mHiNo = (String) BlockListActivity.getBlockedUsers(BlockListActivity.this).get(position);
            Contact buddy = IMWrapper.getBuddyByHiNo(activity, mHiNo);
            // The position tag is what onClick reads back to find the row's hiNo.
            holder1.itemView.setTag(position);
            // With no local contact, the row shows a wait text and a fetch is scheduled.
            // profileListener later refreshes this index.
            if (buddy == null) {
                IMWrapper.getInstance().fetchBuddiesLater(activity, mHiNo, BlockListActivity.getProfileListener(BlockListActivity.this));
                holder1.nameLabel.setText(R.string.please_wait);
            } else {
                ChatListItemBinder.bindItem(activity, buddy, holder1, ChatListItemBinder.modeSecond, editMode, BlockListActivity.getRequestCallback(BlockListActivity.this));
            }
            // The overlay gets a position tag only while in edit mode, when its click path is the
            // one in use.
            if (editMode == 1) {
                holder1.overlay.setTag(position);
            }
        }

        public final void onClick(View v) {
            int position = (int) v.getTag();
            if (v.getId() == R.id.bt_remove) {
                // Removal needs both an active session and a network connection. Otherwise a toast
                // is shown and the list is left untouched.
                if (!TrackingInstant.hasSession()) {
                    AppUtil.showShortToast(activity, R.string.error_not_connected);
                    return;
                }
                if (!AppUtil.isNetworkConnected(activity)) {
                    AppUtil.showShortToast(activity, R.string.error_network_not_available);
                    return;
                }
                String username = (String) BlockListActivity.getBlockedUsers(BlockListActivity.this).get(position);
                IMWrapper imWrapper = IMWrapper.getInstance();
                // The block is lifted through syncBuddy with false and no callback. The row is
                // then dropped locally at once, without waiting for any result.
                imWrapper.syncBuddy(activity, username, false, null);
                BlockListActivity.getBlockedUsers(BlockListActivity.this).remove(position);
                // When the last entry goes, setEditMode(0) hides the bar and calls
                // notifyDataSetChanged, which makes the observer show the empty view.
                if (BlockListActivity.getBlockedUsers(BlockListActivity.this).size() == 0) {
                    setEditMode(0);
                    return;
                }

                // The full rebind after the removal refreshes the position tags. For example,
                // after removing index 2 of 5 the row that was at 3 is rebound with tag 2.
                notifyItemRemoved(position);
                notifyDataSetChanged();
            } else {
                // A row tap in edit mode only leaves edit mode. Otherwise it opens a chat with
                // that hiNo, using mode 5.
                if (editMode == 1) {
                    setEditMode(0);
                } else {
                    ChatLauncher.openChat(activity, 5, (String) BlockListActivity.getBlockedUsers(BlockListActivity.this).get(position));
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Root and overlay share this adapter as click listener, so onClick tells remove from
            // row taps by view id.
            ViewGroup hostView = (ViewGroup) inflater.inflate(R.layout.sub_select_child, parent, false);
            VideoViewHolder holder = ChatListItemBinder.createHolder(hostView, false);
            hostView.setBackgroundResource(R.drawable.bkg_lv_selected);
            hostView.setOnClickListener(this);
            hostView.setOnLongClickListener(this);
            holder.overlay.setOnClickListener(this);

            return holder;
        }

        public final boolean onLongClick(View v) {
            // "vibrator" is Context.VIBRATOR_SERVICE. The pattern {100, 80} waits 100 ms, vibrates
            // 80 ms, and -1 means no repeat.
            final Vibrator vibe = (Vibrator) activity.getSystemService("vibrator");
            vibe.vibrate(new long[]{100, 80}, -1);
            // Each long press flips between 0 and 1, and setEditMode shows or hides the edit bar
            // to match.
            if (editMode == 0) {
                setEditMode(1);
            } else {
                setEditMode(0);
            }

            notifyDataSetChanged();
            return true;
        }

        static BlockListActivity getActivity(BlockListAdapter adapter) {
            return adapter.activity;
        }

        static int getEditMode(BlockListAdapter adapter) {
            return adapter.editMode;
        }

        /**
         * Shows android.R.id.empty when the list has no items and fades it out once items appear.
         * The empty view is looked up only when the list is first empty, then cached. If the list
         * was never empty, the reference stays null and nothing is hidden.
         */
        final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
            private View emptyView;

            public EmptyViewObserver() {
            }

            @Override
            public final void onChanged() {
                int itemCount = BlockListAdapter.this.getItemCount();
                try {
                    if (itemCount == 0) {
                        if (this.emptyView == null) {
                            this.emptyView = BlockListAdapter.getActivity(BlockListAdapter.this).findViewById(android.R.id.empty);
                        }

                        if (this.emptyView != null) {
                            this.emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view = this.emptyView;
                        if (view != null) {
                            // Fading out only when not already GONE avoids replaying the animation
                            // on every data change.
                            if (view.getVisibility() != View.GONE) {
                                this.emptyView.startAnimation(AnimationUtils.loadAnimation(BlockListAdapter.getActivity(BlockListAdapter.this), android.R.anim.fade_out));
                                this.emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
