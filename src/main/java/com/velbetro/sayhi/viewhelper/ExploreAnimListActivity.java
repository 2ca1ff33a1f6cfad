/*
 * Shows the animation catalogue as a two-column grid of banner cards, in one of two modes picked
 * by a boolean extra that the activity copies into the fragment's arguments. In the plain mode the
 * grid holds every entry from AnimCatalog.loadAnimItems. In the favourites mode the fragment
 * observes the favourites LiveData of SmileyPanel.SmileyViewModel. It shows a Sort item once at
 * least two favourites exist; that item opens SmileySettingsActivity, and handleResult writes the
 * edited list back on ChatService.executor. AnimCatalog ties titles, banner file names and
 * catalogue keys together by index across three parallel 37-entry arrays.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.chat.PluginInfo;
import app.renlarel.ExploreClickListener;
import app.renlarel.ExploreItemCallback;
import app.renlarel.ListObserver;
import app.renlarel.SwitchFunction;

import live.brainbattle.R;

/**
 * Hosts a single ExploreAnimFragment in R.id.container and handles only the Up button itself.
 */
public class ExploreAnimListActivity extends SwipeActionBarActivity {

    public static final int NONE = 0x0000;
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_anim);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // replace rather than add, so after recreation a fragment restored into the container is
        // swapped out instead of a second one stacking on top of it.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // The extra defaults to false, which selects the plain catalogue mode; true selects the
        // favourites mode. The flag is passed on under argument key b, which onViewCreated reads.
        boolean fromSettings = getIntent().getBooleanExtra("live.10.dt", false);
        ExploreAnimFragment smiley = new ExploreAnimFragment();
        Bundle args = new Bundle();
        args.putBoolean("b", fromSettings);
        smiley.setArguments(args);
        t.replace(R.id.container, smiley, "expAnim");
        t.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Every item other than Up, including the fragment's Sort item with id 1, returns the
        // super result, which lets the fragment's own onOptionsItemSelected handle it.
        if (i != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        ActivityNavigator.finishWithTransition(this);
        return true;
    }

    public static class ExploreAnimFragment extends Fragment {
        public static final int UNSET = 0;
        /**
         * Changed only by filterUnselected, which also invalidates the menu so onCreateOptionsMenu
         * reads the new value.
         */
        private boolean sortVisible = false; // 控制是否显示 Sort
        /**
         * Both fields stay null in the plain mode; onOptionsItemSelected checks pickLauncher
         * before launching, and handleResult reads animManager, which only the favourites mode
         * sets.
         */
        private ActivityResultLauncher<Intent> pickLauncher = null;
        private SmileyPanel.SmileyViewModel animManager = null;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Reuses the fragment_history layout, so it must contain the tv_empty view and the
            // list_history RecyclerView that onViewCreated looks up.
            return inflater.inflate(R.layout.fragment_history, container, false);
        }

        /**
         * Expects the item root to be a ViewGroup whose first child is the banner ImageView and
         * which holds a TextView with id android.R.id.text1; another layout shape fails with a
         * cast exception here.
         */
        public static final class AnimViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView title;

            public AnimViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) ((ViewGroup) itemView).getChildAt(0);
                title = itemView.findViewById(android.R.id.text1);
            }
        }

        /**
         * Carries no methods; the adapter stores an ExploreItemCallback under this type and casts
         * it back in onItemClick.
         */
        public interface AnimSelectListener {
        }

        public static final class AnimAdapter extends RecyclerView.Adapter<ExploreAnimFragment.AnimViewHolder> {
            private final Activity activity;
            private final LayoutInflater inflater;
            private final int itemHeight;
            private ArrayList<PluginInfo> items = new ArrayList<>();
            private AnimSelectListener listener = null;

            /**
             * The listener must be an ExploreItemCallback, because onItemClick reads its owner and
             * enabled fields after casting.
             */
            public AnimAdapter(FragmentActivity context, ExploreItemCallback listener) {
                setHasStableIds(true);
                activity = context;
                inflater = context.getLayoutInflater();
                this.listener = listener;
                // Banner height keeps a 500:1024 ratio on half the screen width, one column of the
                // two-column grid. The math is integer: a 1080-pixel screen gives 1080 / 2 = 540,
                // then 540 * 500 / 1024 = 263.
                itemHeight = (AppUtil.getScreenWidth(context) / 2) * 500 / 1024;
            }

            @NonNull
            @Override
            public ExploreAnimFragment.AnimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View rootView = inflater.inflate(R.layout.sub_plugin_item_new, parent, false);

                ExploreAnimFragment.AnimViewHolder holder = new ExploreAnimFragment.AnimViewHolder(rootView);
                // The height computed once in the constructor is applied to each new holder, so
                // all cards share it.
                holder.icon.getLayoutParams().height = itemHeight;
                rootView.setOnClickListener(new ExploreClickListener(this, holder));
                return holder;
            }

            /**
             * Keeps the caller's list itself rather than a copy and rebinds every row.
             */
            public void setItems(@NonNull ArrayList<PluginInfo> newItems) {
                items = newItems;
                notifyDataSetChanged();
            }

            @Override
            public void onBindViewHolder(@NonNull ExploreAnimFragment.AnimViewHolder vh, int i) {
                PluginInfo pi = items.get(i);
                int resColor = 0;
                // Glide.with(activity) ties the image request to the activity's lifecycle.
                Glide.with(activity).load(pi.path).into(vh.icon);
                vh.title.setText(pi.getName());
                // The prefix "com.renlevik.plugin." is 20 characters, so substring(20) yields the
                // catalogue key. For example, "com.renlevik.plugin.ml" gives "ml", which is found at
                // index 32 and mapped to file name "moustache", so the colour looked up is
                // statesbar_bkg_moustache.
                if (pi.getPackageName().startsWith("com.renlevik.plugin.")) {
                    String key = pi.getPackageName().substring(20);
                    int index = java.util.Arrays.asList(AnimCatalog.displayNames)
                            .indexOf(key);
                    // A key with no catalogue entry is used as it is, so the colour name then
                    // falls back to the raw key.
                    if (index >= 0) {
                        key = AnimCatalog.fileNames[index];
                    }
                    // getIdentifier returns 0 when no colour of that name exists, which leaves
                    // resColor at 0.
                    int id = activity.getResources()
                            .getIdentifier("statesbar_bkg_" + key, "color", activity.getPackageName());
                    if (id != 0) {
                        resColor = ContextCompat.getColor(activity, id);
                    }
                }
                // The colour goes on the icon's parent view; a resolved colour whose value is 0 is
                // treated the same as no colour.
                if (resColor != 0) {
                    ((View) vh.icon.getParent()).setBackgroundColor(resColor);
                }


            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public long getItemId(int i) {
                // The id is the position itself, so each index always reports the same id.
                return i;
            }

            /**
             * Resolves the clicked holder to its item. NO_POSITION means the holder is no longer
             * bound to a position, and then the click is ignored.
             */
            public static void onItemClick(AnimAdapter adapter, AnimViewHolder holder) {
                final int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    PluginInfo item = adapter.items.get(pos);
                    if (adapter.listener != null) {
                        AnimSelectListener listener = adapter.listener;
                        // The constructor took an ExploreItemCallback, so casting back holds. Its
                        // owner fragment supplies the activity, and the negated enabled flag
                        // becomes the dialog's last argument.
                        ExploreItemCallback callback = (ExploreItemCallback) listener;
                        Fragment owner = callback.owner;
                        boolean enabled = callback.enabled;

                        AnimListActivity.LoadAnimDialogFragment.show2(owner.getActivity(),
                                item.getPackageName(),
                                item.getName(),
                                !enabled);
                    }
                }
            }
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            //空状态的frame
            view.findViewById(R.id.tv_empty).setVisibility(View.GONE);
            // Arguments are non-null here because the activity sets them before committing the
            // fragment.
            Bundle args = getArguments();
            boolean mail = args.getBoolean("b");
            RecyclerView rv = view.findViewById(R.id.list_history);
            // Two columns, matching the half-width banner height computed in AnimAdapter.
            GridLayoutManager rlm = new GridLayoutManager(getContext(), 2);
            rv.setLayoutManager(rlm);
            rv.addItemDecoration(
                    new ReceivedGiftsActivity.
                            GridSpacingDecoration(1, 1));
            // The callback carries this fragment and the mode flag; AnimAdapter.onItemClick reads
            // its owner and enabled fields.
            ExploreItemCallback itemCallbak = new ExploreItemCallback(this, mail);
            final AnimAdapter adapter = new AnimAdapter(getActivity(), itemCallbak);
            rv.setAdapter(adapter);
            if (mail) {
                animManager = SmileyPanel.SmileyViewModel.getInstance(getActivity());
                // Registered in onViewCreated, before the fragment is started, as the Activity
                // Result API requires; each result is forwarded to handleResult.
                pickLauncher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> handleResult(this, result)
                );
                final SwitchFunction fn = new SwitchFunction(0, this);
                // The favourites LiveData is mapped through SwitchFunction and handed to a
                // ListObserver bound to this adapter. Observing with the view lifecycle owner ends
                // delivery when the view is destroyed, so a recreated view does not add a second
                // live observer.
                Transformations.map(animManager.getFavoriteLive(), list -> fn.apply(list))
                        .observe(getViewLifecycleOwner(), new ListObserver(adapter));
                // Only the favourites mode has an options menu, and its Sort item appears only
                // while sortVisible is true.
                setHasOptionsMenu(true);
            } else {
                // The plain mode loads the full catalogue once and observes nothing.
                adapter.setItems(AnimCatalog.loadAnimItems(getContext()));
            }
        }

        /**
         * Acts only on RESULT_OK, which SmileySettingsActivity sets on back and on Up, together
         * with the edited key list under the same extra name.
         */
        public static void handleResult(ExploreAnimFragment that, ActivityResult result) {
            if (result.getResultCode() != Activity.RESULT_OK) {
                //前面Activity无结果
                return;
            }
            Intent data = result.getData();
            ArrayList<String> favlist = data
                    .getStringArrayListExtra("live.10.dt");
            SmileyPanel.SmileyViewModel viewModel = that.animManager;
            // The view model and list are captured as locals, so the background task does not
            // reach back into the fragment; setFavorites runs on the executor, off the main
            // thread.
            ChatService.executor.execute(() -> SmileyPanel.SmileyViewModel.setFavorites(viewModel, favlist));
        }

        /**
         * Builds the list of catalogue items not yet among the favourites and, as a side effect,
         * updates whether Sort is shown. Keys are compared after cutting the 20-character prefix
         * that every loadAnimItems package name carries. Example: selected = [ml, Sand] keeps 35
         * of the 37 items, and with two entries it turns sortVisible on.
         */
        public static ArrayList<PluginInfo> filterUnselected(
                ExploreAnimFragment that,
                ArrayList<String> selected
        ) {
            ArrayList<PluginInfo> all = AnimCatalog.loadAnimItems(that.getContext());
            // 过滤掉已选中的项，只保留未选中的
            ArrayList<PluginInfo> remaining = new ArrayList<>();
            for (PluginInfo item : all) {
                if (!selected.contains(item.getPackageName().substring(20))) {
                    remaining.add(item);
                }
            }
            // The menu is rebuilt only when visibility flips; dropping from two favourites to one
            // hides Sort again, while going from three to two changes nothing.
            boolean visible = selected.size() >= 2;
            if (visible != that.sortVisible) {
                that.sortVisible = visible;
                FragmentActivity activity = that.getActivity();
                activity.invalidateOptionsMenu();
            }
            return remaining;
        }

        @Override
        public void onCreateOptionsMenu(@NonNull Menu menu,
                                        @NonNull MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            if (sortVisible) {
                // Id 1, with group and order NONE (0), is the id that onOptionsItemSelected
                // matches.
                MenuItem item = menu.add(NONE, 1, NONE, R.string.sort);
                item.setIcon(android.R.drawable.ic_menu_sort_by_size);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        @Override
        public boolean onOptionsItemSelected(@NonNull MenuItem item) {
            int id = item.getItemId() ;
            if (id == 1) {
                // pickLauncher exists only in the favourites mode, the only mode that has this
                // menu.
                if (pickLauncher != null) {
                    Intent intent = new Intent(getActivity(), SmileySettingsActivity.class);
                    // The current favourites value is the starting list, and
                    // SmileySettingsActivity builds its rows from these keys.
                    ArrayList<String> favlist = (ArrayList<String>) this.animManager.getFavoriteLive().getValue();
                    intent.putStringArrayListExtra("live.10.dt", favlist);
                    //打开Smiley表设置Activity获取结果
                    pickLauncher.launch(intent);
                }
                // Id 1 is consumed even when there is no launcher.
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Three arrays aligned by index: PLUGIN_ITEME_TITLE gives the localized title, fileNames the
     * banner and colour name, and displayNames the catalogue key. An entry must be added, removed
     * or moved at the same position in all three, or titles and banners attach to the wrong key.
     */
    public static final class AnimCatalog {
        @StringRes
        private static final int[] PLUGIN_ITEME_TITLE = {
                R.string.anim_bob,
                R.string.anim_duck,
                R.string.anim_fear,
                R.string.anim_hulk,
                R.string.anim_nini,
                R.string.anim_beauty,
                R.string.anim_black,
                R.string.anim_redgirl,
                R.string.anim_dorara,
                R.string.anim_rabbit,
                R.string.anim_baby,
                R.string.anim_wanzi,
                R.string.anim_wildman,
                R.string.anim_chicken,
                R.string.anim_mojo,
                R.string.anim_mrgold,
                R.string.anim_smellycat,
                R.string.anim_sockman,
                R.string.anim_sockman2,
                R.string.anim_rico,
                R.string.anim_tinyfox,
                R.string.anim_tinylove,
                R.string.anim_tinyms,
                R.string.anim_banban,
                R.string.anim_pandada,
                R.string.anim_beans,
                R.string.anim_aladdin,
                R.string.anim_arab,
                R.string.anim_bella,
                R.string.anim_samier,
                R.string.anim_fish,
                R.string.anim_kitty,
                R.string.anim_moustache,
                R.string.anim_morgan,
                R.string.anim_mrma,
                R.string.anim_sand,
                R.string.anim_ychicken
        };




        /**
         * Not always the display name in lower case: index 27 maps Arab to arabmarid, and MOJO
         * keeps its case. bannerUrl lowercases these names, but the colour lookup in
         * onBindViewHolder does not.
         */
        public static final String[] fileNames = {
                "bob",
                "duck",
                "fear",
                "hulk",
                "nini",
                "beauty",
                "black",
                "red",
                "dorara",
                "rabbit",
                "baby",
                "wanzi",
                "wildman",
                "chicken",
                "MOJO",
                "MrGold",
                "smcat",
                "sockman",
                "sockman2",
                "rico",
                "TF",
                "love",
                "TM",
                "banban",
                "pandada3",
                "dxh",
                "aladdin",
                "arabmarid",
                "bella",
                "samiercouple",
                "fishman",
                "kitty",
                "moustache",
                "morgan",
                "mrma",
                "sandcouple",
                "yellowchicken"
        };

        /**
         * Display names are the keys stored as favourites and appended to "com.renlevik.plugin.".
         * Renaming one means saved favourites under the old name no longer match any catalogue
         * entry and are dropped.
         */
        public static final String[] displayNames = {
                "Bob",
                "duck",
                "fear",
                "Hulk",
                "nini",
                "beauty",
                "black",
                "red",
                "dorara",
                "rabbit",
                "baby",
                "wanzi",
                "wildman",
                "chicken",
                "MOJO",
                "MrGold",
                "smcat",
                "sockman",
                "sockman2",
                "rico",
                "TF",
                "love",
                "TM",
                "banban",
                "pandada3",
                "dxh",
                "Aladdin",
                "Arab",
                "bella",
                "couple",
                "fish",
                "kitty",
                "ml",//moustache
                "Morgan",
                "Mrma",
                "Sand",
                "ychicken"};

        /**
         * Maps a display name to its file name when known, and otherwise uses the name itself,
         * then lowercases it. For example Arab gives arabmarid, MOJO gives mojo, and an unknown
         * name xyz stays xyz.
         */
        public static String bannerUrl(String displayName) {
            int index = java.util.Arrays.asList(displayNames).indexOf(displayName);
            String f;
            if (index >= 0) {
                f = fileNames[index];
            } else {
                f = displayName;
            }
            return "https://banners.example/banner/" + f.toLowerCase() + ".png";
        }

        /**
         * Returns a new 37-item list on each call, with titles resolved from the current context's
         * resources.
         */
        public static ArrayList<PluginInfo> loadAnimItems(Context context) {
            ArrayList<PluginInfo> mList = new ArrayList<>(37);
            // Compares only language codes, so any Arabic region counts.
            boolean bAr = Locale.getDefault().getLanguage().equals(new Locale("ar").getLanguage());
            List<String> majorList = Arrays.asList(
                    "Aladdin",
                    "Sand",
                    "ml",
                    "couple",
                    "Arab"
            );

            int length = ExploreAnimListActivity.AnimCatalog.displayNames.length;
            for (int i = 0; i < length; ++i) {
                String fileName = ExploreAnimListActivity.AnimCatalog.displayNames[i];
                String title = context.getString(PLUGIN_ITEME_TITLE[i]);
                // The package name is the prefix plus the display name, and the banner URL is the
                // third constructor argument.
                PluginInfo aninitem = new PluginInfo(title, "com.renlevik.plugin." + fileName, AnimCatalog.bannerUrl(fileName));
                // in Arabic locales these items are moved to the front
                if (bAr && majorList.contains(fileName)) {
                    // Each match is inserted at index 0 in turn, so the five end up reversed from
                    // catalogue order: Sand, ml, couple, Arab, Aladdin, then the rest in catalogue
                    // order.
                    mList.add(0, aninitem);
                } else {
                    mList.add(aninitem);
                }
            }
            return mList;
        }
    }


}
