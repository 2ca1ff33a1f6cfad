/*
 * Supplies lists of video effects by type. Types 0, 1 and 2 are built on the caller's thread from
 * fixed name lists and reported at once. Any other type is fetched on ChatService.executor, parsed
 * into EffectItem objects and reported from that thread. Both paths share filterCache under the
 * class lock, and a type found there is answered synchronously from the stored list. Successful
 * answers use status 0; a non-zero server status comes with a null list.
 */
package app.api.request;

import android.content.Context;

import app.call.ui.UpdateListener;
import app.chat.EffectItem;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;
import app.billing.AppUtil;

import com.velbetro.sayhi.ChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.brainbattle.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads effect lists by type.
 * gt - 0: filters, 1: frames and 2: stickers are built locally;
 * other types are loaded from the server.
 * lan - language code.
 * The server returns d - array of {"gt", "id"}.
 */
public final class FilterListRequest extends BaseRequest {

    /**
     * Keyed by gt and shared across calls; once a type is stored, later loadEffects calls answer
     * from it with no rebuild or network request. It is written both on the caller's thread and on
     * ChatService.executor.
     */
    private static HashMap<Integer, List<EffectItem>> filterCache;
    /**
     * Kept so that parseFilters can build each EffectItem with it.
     */
    private final Context context;

    /**
     * Used only on the server path. The body carries the session id, the type as gt, the language
     * code and the system params, encrypted into "ed".
     */
    private FilterListRequest(Context self, int type) {
        super(false, true);
        this.context = self;
        StringBuilder buffer = new StringBuilder();
        buffer.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        buffer.append("gt").append("=").append(type).append("&");
        buffer.append("lan").append("=").append(AppUtil.getLanguageCode()).append("&");
        AppUtil.appendSystemParams(self, buffer);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(buffer.toString()));
    }

    /**
     * Reads "d" from the response that execute stored. Each element must hold a string "id" and an
     * int "gt". A missing key throws and fails the whole parse, so nothing is cached or reported.
     */
    private ArrayList parseFilters() throws Exception {
        JSONArray jArr = response.getJSONArray("d");
        final ArrayList<EffectItem> gifts = new ArrayList<>();
        for (int i = 0, size = jArr.length(); i < size; ++i) {
            JSONObject jsonObj = jArr.getJSONObject(i);
            gifts.add(new EffectItem(context, jsonObj.getString("id"), jsonObj.getInt("gt")));
        }
        return gifts;
    }

    /**
     * Answers on the caller's thread for cached types and for types 0 to 2. Only other types
     * return before the answer arrives.
     */
    public static void loadEffects(int gt, Context context, UpdateListener callback) {
        List<EffectItem> cached = null;
        // The class lock is held only for the read. The callback runs after the lock is released,
        // so listener code never runs under it.
        synchronized (FilterListRequest.class) {
            if ((filterCache != null) && filterCache.containsKey(gt)) {
                cached = filterCache.get(gt);
            }
        }
        // A cached list is the same instance handed to earlier callers, so changing it changes
        // what later calls receive.
        if (cached != null) {
            callback.onUpdate(0, cached);
            return;
        }
        // For type 0 the filter names come from string resources in the current locale, 18
        // entries. A "random" item is then put at index 0, giving 19 items.
        if (gt == 0) {
            final String[] names = new String[]{
                    context.getString(R.string.effect_key_no_effect),
                    context.getString(R.string.effect_key_cross_process),
                    context.getString(R.string.effect_key_brightness),
                    context.getString(R.string.effect_key_contrast),
                    context.getString(R.string.effect_key_documentary),
                    context.getString(R.string.effect_key_duotone),
                    context.getString(R.string.effect_key_gamma),
                    context.getString(R.string.effect_key_black_and_white),
                    context.getString(R.string.effect_key_hue),
                    context.getString(R.string.effect_key_lamoish),
                    context.getString(R.string.effect_key_posterize),
                    context.getString(R.string.effect_key_saturation),
                    context.getString(R.string.effect_key_sepia),
                    context.getString(R.string.effect_key_sharpness),
                    context.getString(R.string.effect_key_temperature),
                    context.getString(R.string.effect_key_duotone2),
                    context.getString(R.string.effect_key_tint),
                    context.getString(R.string.effect_key_vignette)
            };
            ArrayList<EffectItem> effects = new ArrayList<>();
            for (int i = 0; i < names.length; ++i) {
                effects.add(new EffectItem(context, names[i], gt));
            }
            // inject a "random" entry in the beginning.
            effects.add(0, new EffectItem(context, "random", gt));
            // Written under the same class lock as the read above and the server-path write below.
            synchronized (FilterListRequest.class) {
                if (filterCache == null) {
                    filterCache = new HashMap<>();
                    filterCache.put(gt, effects);
                }
            }
            // Reported with status 0 on the caller's thread.
            callback.onUpdate(0, effects);
        } else if (gt == 1) {
            // For type 1 the 17 frame names are fixed keys, not localized strings. A "cancel" item
            // goes in at index 0, giving 18 items.
            final String[] names = new String[]{
                    "frame_flower",
                    "frame_astronaut",
                    "frame_cinema",
                    "frame_noodle",
                    "frame_kiss",
                    "frame_magazine",
                    "frame_photo",
                    "frame_photoframe",
                    "frame_pit",
                    "frame_prison",
                    "frame_rose",
                    "frame_fart",
                    "frame_pants",
                    "frame_sexys",
                    "frame_jungle",
                    "frame_rabbit",
                    "frame_iphone",
            };
            ArrayList<EffectItem> effects = new ArrayList<>();
            for (int i = 0; i < names.length; ++i) {
                effects.add(new EffectItem(context, names[i], gt));
            }
            // inject a "cancel" in the beginning.
            effects.add(0, new EffectItem(context, "cancel", gt));
            synchronized (FilterListRequest.class) {
                if (filterCache == null) {
                    filterCache = new HashMap<>();
                    filterCache.put(gt, effects);
                }
            }
            callback.onUpdate(0, effects);
        } else if (gt == 2) {
            // For type 2 there are 36 sticker names and no leading extra item, so the list has
            // exactly 36 entries in this order.
            final String[] names = new String[]{
                    "samiercouple",
                    "aladdin",
                    "arabmarid",
                    "bella",
                    "fishman",
                    "kitty",
                    "morgan",
                    "moustache",
                    "mrma",
                    "sandcouple",
                    "yellowchicken",
                    "MOJO",
                    "MrGold",
                    "TF",
                    "TM",
                    "baby",
                    "banban",
                    "beauty",
                    "black",
                    "bob",
                    "chicken",
                    "dorara",
                    "duck",
                    "dxh",
                    "fear",
                    "hulk",
                    "love",
                    "nini",
                    "rabbit",
                    "red",
                    "rico",
                    "smcat",
                    "sockman",
                    "sockman2",
                    "wanzi",
                    "wildman"
            };
            final ArrayList<EffectItem> effects = new ArrayList<>();
            for (String name : names) {
                effects.add(new EffectItem(context, name, gt));
            }
            synchronized (FilterListRequest.class) {
                if (filterCache == null) {
                    filterCache = new HashMap<>();
                    filterCache.put(gt, effects);
                }
            }
            callback.onUpdate(0, effects);
        } else {
            // Server types require the connectivity checks to pass; if they fail, the method
            // returns here without queuing any work.
            if (!ConnectionChecker.checkPreconditions(context, callback)) {
                return;
            }
            // Runs off the caller's thread. The listener is called from the executor thread, so
            // listeners that touch views must hand off to the main thread.
            ChatService.executor.execute(() -> {
                try {
                    final FilterListRequest listRequest = new FilterListRequest(context, gt);
                    final int status = listRequest.execute();
                    if (status == 0) {
                        final ArrayList list = listRequest.parseFilters();
                        // Creates the map if needed and stores or replaces the list for gt, so a
                        // later call for the same type is answered from memory.
                        synchronized (FilterListRequest.class) {
                            if (filterCache == null) {
                                filterCache = new HashMap<>();
                            }
                            filterCache.put(gt, list);
                        }
                        callback.onUpdate(status, list);
                    } else {
                        // A non-zero status reports a null list and caches nothing, so the next
                        // call goes to the server again.
                        callback.onUpdate(status, null);
                    }
                } catch (Exception e) {
                    // Exceptions from building, executing or parsing are printed only, and the
                    // listener gets no call.
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.example/api/getfilter";
    }
}
