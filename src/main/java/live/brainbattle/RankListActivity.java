/*
 * Shows the level ranking, split into a three-slot header and a scrolling list that both read the
 * shared static LevelRankRequest.rankList. onCreate builds the list and its adapter, wires the two
 * tab buttons and then starts LevelRankRequest.showLevelRank with rankListener. refreshRankHeader
 * binds the first three contacts into the rank_header slots and then redraws the adapter, which
 * shows every entry from the fourth on. Because both parts index the same list, they must be
 * refreshed together whenever it changes.
 */
package live.brainbattle;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.battle.RankTabClickListener;
import app.battle.RankUpdateCallback;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.chat.Contact;
import app.request.LevelRankRequest;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.UpdateResultCallback;

import common.customview.BadgeImageView;

import java.util.ArrayList;

public class RankListActivity extends SwipeActionBarActivity {

    public static final int defaultValue = 0;

    private final UpdateResultCallback rankListener = new UpdateResultCallback(4, this);
    /**
     * Fills the header podium-style: rank 1 goes to child 1 (between the other two), rank 2 to
     * child 0 and rank 3 to child 2. Any exception is printed and swallowed, and the remaining
     * steps are skipped.
     */
    public static void refreshRankHeader(RankListActivity activity) {try {
        final ViewGroup ll = (LinearLayout) activity.findViewById(R.id.rank_header);

        activity.bindRankItem((ViewGroup) ll.getChildAt(1), 0);
        activity.bindRankItem((ViewGroup) ll.getChildAt(0), 1);
        activity.bindRankItem((ViewGroup) ll.getChildAt(2), 2);
        // Redraws the list as well, since its rows are offset by the same three header entries.
        activity.adapter.notifyDataSetChanged();
    } catch (Exception e) {
        e.printStackTrace();
    }}
    /**
     * Fills one header slot from rankList[position], reading the slot's children in the order
     * avatar, name, level. With fewer than position + 1 entries the slot is left as it was. For
     * example, with two ranked contacts the third slot keeps its earlier visibility.
     */
    private void bindRankItem(ViewGroup vg, int position) {
        final ArrayList<Contact> rankList = LevelRankRequest.rankList;
        if (rankList.size() < position + 1) return;

        final Contact contact = rankList.get(position);
        BadgeImageView avatar = (BadgeImageView) vg.getChildAt(0);
        ((TextView) vg.getChildAt(1)).setText(contact.getDisplayName(this));
        // The callback gets the activity, the slot and the position, which are the same arguments
        // updateRankItem takes to rebind a slot.
        Contact.loadAvatar(this, avatar, contact.image, contact.gender,
                new RankUpdateCallback(this, vg, position));
        ((TextView) vg.getChildAt(2)).setText("Lv " + (contact.level + 1));

        // Each podium position gets its own badge fill colour. Any position above 1 takes the
        // default branch, and here only position 2 reaches it.
        switch (position) {
            case 0:
                avatar.setBadgeColor(0xFFFFFFFF, 0xFFF8D436);
                break;
            case 1:
                avatar.setBadgeColor(0xFFFFFFFF, 0xFF676ED6);
                break;
            default:
                avatar.setBadgeColor(0xFFFFFFFF, 0xFFE03071);
                break;
        }
        avatar.setBadgeVisible(true);
        // The badge text is the 1-based rank, so position 0 shows 1.
        avatar.setBadgeText(String.valueOf(position+1), -1.0f);

        vg.setVisibility(View.VISIBLE);
    }

    /**
     * Lets code outside this class rebind a header slot, since bindRankItem is private.
     */
    public static void updateRankItem(RankListActivity activity, ViewGroup vg, int position) {
        activity.bindRankItem(vg, position);
    }

    private RankListAdapter adapter;
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setTransparentStatusBar(this);
        setContentView(R.layout.activity_ranklist);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView ll = findViewById(android.R.id.list);
        ll.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before the rank request starts at the end of onCreate, so
        // refreshRankHeader finds it already in place.
        adapter = new RankListAdapter(this);
        ll.setAdapter(adapter);
        ll.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        View b1 = findViewById(android.R.id.button1);
        View b2 = findViewById(android.R.id.button2);

        // One RankTabClickListener serves both tab buttons and is given both views, b2 first.
        View.OnClickListener l = new RankTabClickListener(this, b2, b1);
        b1.setOnClickListener(l);
        b2.setOnClickListener(l);

        // Started last, once the list, the adapter and the tab buttons all exist.
        LevelRankRequest.showLevelRank(this, rankListener);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the ranking below the header: adapter position p shows rankList[p + skipCount].
     */
    static final class RankListAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private final LayoutInflater inflater;
        RankListAdapter(final Activity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            // the top three are shown in the header
            this.skipCount = 3;
            // The same rankUpdater is passed to every row's avatar load.
            rankUpdater = new AddSmileyClickListener(this);
        }

        /**
         * Only an update for position 0 posts a RemoveSmileyClickListener to the UI thread;
         * updates for other positions are ignored.
         */
        public static void onFirstItemUpdate(RankListAdapter adapter, int position) {
            if (position == 0) adapter.activity.runOnUiThread(new RemoveSmileyClickListener(adapter));
        }

        private final int skipCount;
        private AddSmileyClickListener rankUpdater;

        private static final class RankViewHolder extends RecyclerView.ViewHolder {

            private final ImageView avatar;
            private final TextView nameView;
            final TextView levelView;
            final TextView rankText;
            final TextView starCountView;

            public RankViewHolder(final View v, boolean isRtl) {
                super(v);
                avatar = v.findViewById(android.R.id.icon);
                nameView = v.findViewById(android.R.id.text1);
                levelView = v.findViewById(android.R.id.text2);
                rankText = v.findViewById(android.R.id.title);
                starCountView = v.findViewById(R.id.tv_star_count);
                // Uses absolute gravity: the name is right-aligned in right-to-left layouts and
                // left-aligned otherwise.
                nameView.setGravity(isRtl?Gravity.RIGHT : Gravity.LEFT);
            }
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final RankViewHolder viewHolder = (RankViewHolder) holder;
            // The shown rank is 1-based and counts the header entries, so position 0 shows 4.
            viewHolder.rankText.setText(String.valueOf(skipCount + position + 1));

            // Offset by skipCount so the header contacts are not repeated: position 0 reads
            // rankList[3].
            final Contact contact = (Contact) LevelRankRequest.rankList.get(position + skipCount);
            viewHolder.nameView.setText(contact.getDisplayName(activity));
            viewHolder.levelView.setText("Lv " + (contact.level+1));

            // More than three stars show as one star icon with a count, so 7 stars reads x7. One
            // to three stars are drawn as a stars drawable after the name, and zero stars shows
            // nothing.
            int star = contact.stars;
            if (star > 3) {
                viewHolder.starCountView.setText("x" + contact.stars);
                viewHolder.starCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_full, 0, 0, 0);
                // Clears any star drawable a recycled row left on the name.
                viewHolder.nameView.setCompoundDrawables(null, null, null, null);
                viewHolder.starCountView.setVisibility(View.VISIBLE);
            } else {
                Drawable drawable = (star == 0)? null : LevelActivity.createStarsDrawable(
                        activity, star, star
                );
                viewHolder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
                // Hides the count a recycled row may still show.
                viewHolder.starCountView.setVisibility(View.GONE);
            }

            Contact.loadAvatar(activity, viewHolder.avatar, contact.image, contact.gender, rankUpdater);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // A layout direction of 1 is ViewCompat's right-to-left value, so rows follow the
            // parent's direction.
            return new RankViewHolder(
                    inflater.inflate(R.layout.sub_rank_item, parent, false), ViewCompat.getLayoutDirection(parent) == 1);
        }


        @Override
        public final int getItemCount() {
            // Never negative: with two ranked contacts the list is empty and the header holds
            // both.
            return Math.max(0, LevelRankRequest.rankList.size() - skipCount);
        }
    }
}
