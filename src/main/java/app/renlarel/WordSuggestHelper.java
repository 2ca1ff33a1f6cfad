/*
 * Suggests stamps as the user types and shows them in a horizontal popup above the input field.
 * onQueryChanged passes the lowercased text to WordLiveData. On first use, WordLiveData loads a
 * word-to-stamp-id index from a zipped JSON file on a background executor, then posts the stamp
 * list for the exact query. Each shown item loads its animated drawable asynchronously, and
 * DispatchRunnable2 swaps it into the adapter on the UI thread. Tapping an item sends a stamp
 * message through the host and clears the input.
 */
package app.renlarel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import app.billing.AnimItem;

public final class WordSuggestHelper {

    /**
     * Static, so every helper instance shares one index. It is loaded once and afterwards never
     * reset to null; when no file could be read, it holds an empty map.
     */
    private static HashMap<String, List<String>> wordIndexCache;
    private final Activity activity;
    private final View anchorView;
    private final EditText inputField;
    private final SuggestHost host;
    private SuggestAdapter adapter;
    /**
     * Created lazily by the first non-empty showSuggestions call and reused after that.
     */
    private PopupWindow popup;
    /**
     * Read only when the popup is first created, so setDrawables must run before the first
     * suggestions appear for this background to take effect.
     */
    private Drawable popupBackground = null;
    private Drawable itemBackground = null;
    private final WordLiveData liveWords;
    /**
     * Set while the index file is being read. A loadWordIndex call that arrives during a read
     * returns without calling its callback.
     */
    private boolean loading = false;

    /**
     * The ImageView serves as the whole item view and is also kept as the field that binding
     * writes to.
     */
    final static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageViewHolder(ImageView imageView) {
            super(imageView);
            image = imageView;
        }
    }

    public WordSuggestHelper(Activity activity, View inputHost, EditText inputField, SuggestHost host) {
        this.activity = activity;
        anchorView = inputHost;
        this.inputField = inputField;
        this.host = host;
        liveWords = new WordLiveData(new ListenerBinding(this, host));
        // The activity must be a LifecycleOwner; the observer stops receiving posted lists once
        // the activity's lifecycle ends.
        liveWords.observe((LifecycleOwner) activity, new SwitchObserver(0, this));
    }

    public interface SuggestHost {
    }

    /**
     * Reads the index at most once per process. It tries the default locale first, then Locale.US,
     * and finally falls back to an empty map, so the callback gets a non-null map whenever it is
     * called.
     */
    public static void loadWordIndex(WordSuggestHelper rt, ResultCallback rc) {
        if (!rt.loading) {
            if (wordIndexCache == null) {
                rt.loading = true;
                HashMap<String, List<String>> index = rt.readWordIndex(Locale.getDefault());
                if (index == null) {
                    index = rt.readWordIndex(Locale.US);
                }
                if (index != null) {
                    wordIndexCache = index;
                } else {
                    wordIndexCache = new HashMap<>();
                }
                rt.loading= false;
            }
            rc.onResult(wordIndexCache);
        }
    }

    /**
     * Runs on the executor from fetchAsync. It always reports Pair(stampName, drawable) unless the
     * name has no underscore, and the drawable is null whenever loading throws.
     */
    public static void loadStampDrawable(WordSuggestHelper rt, String stampName, ResultCallback result) {
        String packageName;
        AnimationDrawable drawable;
        rt.getClass();
        try {
            // Stamp names look like "<plugin>_<rest>", so "abc_smile" maps to package
            // "com.renlevik.plugin.abc". A name without '_' returns without calling result, so its
            // entry stays on the placeholder.
            int underscoreIndex = stampName.indexOf('_');
            if (underscoreIndex == -1) {
                return;
            }
            packageName = "com.renlevik.plugin." + stampName.substring(0, underscoreIndex);
            // The host must be a ChatFileResolver; the chat activity it exposes is the context
            // used to load the plugin package.
            AnimItem item = new AnimItem(GiftInputController.getChatActivity(((ChatFileResolver) rt.host).controller), packageName);
            item.load();
            drawable = item.getAnimationDrawable(stampName);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        result.onResult(new androidx.core.util.Pair<>(stampName, drawable));
    }

    /**
     * Shows a non-empty list and dismisses the popup for a null or empty one. Nothing is shown if
     * the activity is finishing or destroyed.
     */
    public static void showSuggestions(WordSuggestHelper ps, List suggestions) {
        if (suggestions != null && suggestions.size() > 0) {
            if (!ps.activity.isDestroyed() && !ps.activity.isFinishing()) {
                int offsetY = dpToPx(ps.activity, 100);
                int[] location = new int[2];
                ps.inputField.getLocationOnScreen(location);
                if (ps.popup == null) {
                    RecyclerView recyclerView = new RecyclerView(ps.activity, null);
                    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(ps.activity, 80)));
                    recyclerView.setBackground(ps.popupBackground);
                    recyclerView.setLayoutManager(new LinearLayoutManager(ps.activity, LinearLayoutManager.HORIZONTAL, false));
                    // The last argument makes the popup non-focusable, so keyboard focus stays in
                    // the input field while suggestions are visible.
                    ps.popup = new PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    ps.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ps.popup.setOutsideTouchable(true);
                    ps.adapter = ps.new SuggestAdapter();
                    recyclerView.setAdapter(ps.adapter);
                    if (ps.anchorView != null) {
                        // Registered once, together with the popup. Whenever the anchor's view
                        // tree lays out while the popup is showing, the popup is dismissed.
                        ps.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                            PopupWindow currentPopup = ps.popup;
                            if (currentPopup != null && currentPopup.isShowing()) {
                                int heightDiff = ps.anchorView.getRootView().getHeight() - ps.anchorView.getHeight() - ps.activity.getWindow().findViewById(android.R.id.content).getTop();
                                if (heightDiff > dpToPx(ps.activity, 200)) {
                                    try {
                                        ps.popup.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        ps.popup.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
                // Items are 80dp wide, so 3 or more items get a fixed 220dp width and scroll
                // horizontally. Two items would fit in 160dp, so fewer than 3 wrap their content.
                if (suggestions.size() >= 3) {
                    ps.popup.setWidth(dpToPx(ps.activity, 220));
                } else {
                    ps.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                boolean isRtl = ps.activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                // Anchors the popup to the end side, which is the left edge in right-to-left
                // layouts.
                int gravity = Gravity.TOP | ( isRtl ? Gravity.LEFT : Gravity.RIGHT);
                try {
                    // The y offset places the popup's top 100dp above the field's top edge. For
                    // example, a field at y=1500px at density 3 gives 1500 - 300 = 1200px; x is a
                    // 20dp inset from the chosen side.
                    ps.popup.showAtLocation(ps.inputField, gravity, dpToPx(ps.activity, 20), location[1] - offsetY);
                    // Items are replaced only after showAtLocation succeeds, so a failed show
                    // leaves the previous list in the adapter.
                    ps.adapter.setItems(suggestions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            PopupWindow currentPopup = ps.popup;
            if (currentPopup != null && currentPopup.isShowing()) {
                ps.popup.dismiss();
            }
        }
    }

    public final void setDrawables(Drawable popupBg, Drawable itemBg) {
        popupBackground = popupBg;
        itemBackground = itemBg;
    }

    /**
     * Loads one stamp drawable on ChatService.executor; the callback receives the result on that
     * background thread.
     */
    static void fetchAsync(WordSuggestHelper ps, String stampName, ResultCallback callback) {
        ((ChatFileResolver) ps.host).getClass();
        ChatService.executor.execute(() -> loadStampDrawable(ps, stampName, callback));
    }

    /**
     * Wraps nothing itself. The caller passes the full message text, and a null host drops the
     * request.
     */
    static void requestStamp(WordSuggestHelper ps, String stampName) {
        final SuggestHost host = ps.host;
        if (host != null) {
            ((ChatFileResolver) host).activity.onMessage(stampName);
        }
    }

    /**
     * An empty query is ignored, so the last posted list stays in place.
     */
    public final void onQueryChanged(CharSequence query) {
        if (query.length() > 0) {
            String lowerQuery = query.toString().toLowerCase();
            liveWords.filter(lowerQuery);
        }
    }

    /**
     * Picks the first code whose first two letters equal the language. A longer code also needs
     * its last two letters to equal the country: zh_CN selects "zh-rCN", zh_TW falls through to
     * "zh", and fr matches nothing and returns null. It then reads "words_<code>_v0.json" from
     * "0WORD/words_<code>_v0.zip" and returns null if the file or entry is missing or anything
     * throws.
     */
    private HashMap<String, List<String>> readWordIndex(Locale locale) {
        String[] localeCodes = { "zh-rCN", "zh", "ar", "pt", "ko", "ja", "en" };
        String inputLanguage = locale.getLanguage();
        String inputCountry = locale.getCountry();
        String selectedLocale = null;
        for (String code : localeCodes) {
            if (code.substring(0, 2).equals(inputLanguage)) {
                if (code.length() > 2) {
                    if (code.substring(code.length() - 2, code.length()).equals(inputCountry)) {
                        selectedLocale = code;
                        break;
                    }
                } else {
                    selectedLocale = inputLanguage;
                    break;
                }
            }

        }
        if (TextUtils.isEmpty(selectedLocale)) {
            return null;
        }
        selectedLocale = "words_" + selectedLocale + "_v0";
        try {
            String wordsFilePath = "0WORD/" + selectedLocale + ".zip";
            File wordsFile = ((ChatFileResolver) host).resolveFile(selectedLocale, wordsFilePath);
            if (wordsFile != null && wordsFile.exists()) {
                ZipFile zipFile = new ZipFile(wordsFile);
                try {
                ZipEntry entry = zipFile.getEntry(selectedLocale + ".json");
                if (entry != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                    StringBuilder jsonBuilder = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the lines are joined directly. JSON parsing
                    // does not depend on them.
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                    reader.close();
                    zipFile.close();
                    JSONObject jsonObject = new JSONObject(jsonBuilder.toString());
                    HashMap<String, List<String>> result = new HashMap<>();
                    Iterator keys = jsonObject.keys();
                    // Inverts stamp-to-words into word-to-stamps. For example,
                    // {"abc_smile":["hi","hello"]} gives "hi"→[abc_smile] and "hello"→[abc_smile].
                    // A word listed under several stamps collects every stamp id, and keys whose
                    // value is not an array are skipped.
                    while (keys.hasNext()) {
                        String stampId = (String) keys.next();
                        JSONArray array = jsonObject.optJSONArray(stampId);
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                String word = array.getString(i);
                                if (!result.containsKey(word)) {
                                    result.put(word, new ArrayList<>());
                                }
                                result.get(word).add(stampId);
                            }
                        }
                    }
                    return result;
                }
                } finally {
                    // Closes the zip on every path, including an early return or an exception.
                    zipFile.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each item is a Pair of key string and drawable. A null drawable means not requested yet, the
     * shared placeholder means a load is in flight or failed, and any other value is a loaded
     * animation.
     */
    final class SuggestAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        final ResultCallback loadCallback;
        /**
         * One placeholder instance shared by every item, so onBindViewHolder can tell the loading
         * state apart by identity.
         */
        private final AnimationDrawable placeholder = new AnimationDrawable();

        public SuggestAdapter() {
            items = new ArrayList();
            // Drawables are loaded off the UI thread, so the result is posted back to the UI
            // thread before the items list or the adapter is touched.
            loadCallback = new WordSuggestHelper.ResultCallback() {
                @Override
                public final void onResult(Object result) {
                    getActivity(WordSuggestHelper.this).runOnUiThread(new DispatchRunnable2(SuggestAdapter.this,  0, result));
                }
            };
        }

        /**
         * Guards against a stale position, for example when the item was removed and reported -1.
         * Even then the popup is still dismissed.
         */
        public static void onItemSelected(SuggestAdapter adapter, ImageViewHolder holder) {
            try {
                int position = holder.getAdapterPosition();
                if (position >= 0 && position < adapter.items.size()) {
                    String selectedWord = (String) ((androidx.core.util.Pair) adapter.items.get(position)).first;
                    requestStamp(adapter.getHelper(), "W://STAMP_" + selectedWord);
                    getInputField(adapter.getHelper()).setText("");
                }
                getPopup(adapter.getHelper()).dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private WordSuggestHelper getHelper() {
            return WordSuggestHelper.this;
        }

        /**
         * Resets every entry to a null drawable, so each item in a new list is fetched again when
         * it is bound.
         */
        public final void setItems(List<String> words) {
            items.clear();
            for (String word : words) {
                items.add(new androidx.core.util.Pair(word, null));
            }
            notifyDataSetChanged();
        }

        /**
         * Every item is an 80dp square ImageView with 5dp padding and the item background that
         * setDrawables supplied.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getActivity(WordSuggestHelper.this));
            int padding = dpToPx(getActivity(WordSuggestHelper.this), 5);
            imageView.setPadding(padding, padding, padding, padding);
            int size = dpToPx(getActivity(WordSuggestHelper.this), 80);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setBackground(getItemBackground(WordSuggestHelper.this));
            ImageViewHolder holder = new ImageViewHolder(imageView);
            holder.itemView.setOnClickListener(new ClickBindingListener(this, holder));
            return holder;
        }

        /**
         * The first bind of an unloaded item starts its fetch. Later binds show blank until the
         * loaded drawable replaces the placeholder and notifyDataSetChanged rebinds.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            androidx.core.util.Pair item = (androidx.core.util.Pair) items.get(position);
            AnimationDrawable drawable = (AnimationDrawable) item.second;
            if (drawable == null) {
                // mark as loading so the drawable is requested only once
                items.set(position, new androidx.core.util.Pair<>(item.first, placeholder));
                WordSuggestHelper psHelper = WordSuggestHelper.this;
                final Activity activity = WordSuggestHelper.getActivity(psHelper);
                WordSuggestHelper.fetchAsync(psHelper, (String) item.first, loadCallback);
                imageHolder.image.setImageDrawable(null);
            } else if (drawable.equals(placeholder)) {
                imageHolder.image.setImageDrawable(null);
            } else {
                imageHolder.image.setImageDrawable(drawable);
                // Starting is posted so that the animation begins after the drawable is attached
                // to the view.
                if (!drawable.isRunning()) {
                    imageHolder.image.post(new StartAnimationRunnable(drawable));
                }
            }
        }

        static ArrayList getItems(SuggestAdapter adapter) {
            return adapter.items;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }
    }

    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * LiveData of the stamp-id list for the current query. The index is loaded lazily on the first
     * filter call, and posts can come from background threads.
     */
    static final class WordLiveData extends LiveData<List<String>> {

        public interface WordRepository {
        }

        private final WordRepository source;
        /**
         * The last accepted query. A load that finishes reads this field, so it answers the newest
         * query typed during the load rather than the one that started it.
         */
        private String query = null;
        private Map<String, List<String>> wordMap = null;
        /**
         * Keeps at most one index load in flight. The load's callback clears it whether or not a
         * map arrived.
         */
        private final AtomicBoolean loadingFlag = new AtomicBoolean(false);

        public final void filter(String filterQuery) {
            // A repeated query posts nothing, which avoids re-showing the same list.
            if (!TextUtils.isEmpty(filterQuery) && !filterQuery.equals(query)) {
                query = filterQuery;
                if (wordMap == null) {
                    if (loadingFlag.compareAndSet(false, true)) {
                        ResultCallback callback = result -> {
                            if (result != null) {
                                wordMap = (Map) result;
                                if (!TextUtils.isEmpty(query) && wordMap.containsKey(query)) {
                                    postValue((List<String>) wordMap.get(query));
                                }
                            }
                            loadingFlag.set(false);
                        };
                        ListenerBinding binding = (ListenerBinding) source;
                        WordSuggestHelper helper = binding.owner;
                        SuggestHost host = binding.listener;
                        helper.getClass();
                        ((ChatFileResolver) host).getClass();
                        // Runs DispatchTask with mode 0 on the executor, using the callback above.
                        // Queries typed before the map arrives only update query and return below.
                        ChatService.executor.execute(new DispatchTask(helper, 0, callback));
                        return;
                    }
                    return;
                }
                // Needs an exact match on the whole lowercased query. Anything else posts an empty
                // list, which dismisses the popup when shown.
                if (wordMap.containsKey(query)) {
                    postValue((List<String>) wordMap.get(query));
                } else {
                    postValue(new ArrayList<>(0));
                }
            }
        }

        public WordLiveData(ListenerBinding repository) {
            this.source = repository;
        }
    }

    /**
     * Truncates toward zero; for example, 80dp at density 2.0 gives 160px, and 5dp at density 1.5
     * gives 7px.
     */
    public static int dpToPx(Activity activity, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    static Activity getActivity(WordSuggestHelper ps) {
        return ps.activity;
    }

    static EditText getInputField(WordSuggestHelper ps) {
        return ps.inputField;
    }

    static Drawable getItemBackground(WordSuggestHelper ps) {
        return ps.itemBackground;
    }

    static PopupWindow getPopup(WordSuggestHelper ps) {
        return ps.popup;
    }
}
