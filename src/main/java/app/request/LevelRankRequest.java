/*
 * Loads the level ranking into the static rankList, sending rankVersion as "k". showLevelRank
 * checks preconditions and queues a LevelRankTask of type 1 on BuddyStore.executor. loadLevelRank
 * executes the request, joins the user records in "u" with the rank rows in "d" and reports the
 * status.
 */
package app.request;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.call.ui.UpdateListener;
import com.velbetro.sayhi.UpdateResultCallback;
import app.buddy.BuddyStore;
import jobs.LevelRankTask;
import app.chat.Contact;

public final class LevelRankRequest extends BaseRequest {
    /**
     * Starts at 0. It holds the "k" value of the last non-empty ranking, or -1 once an answer came
     * back with no rows.
     */
    private static long rankVersion;
    public static final ArrayList rankList = new ArrayList();

    private LevelRankRequest() {
        super(false, true);
        params.putLong(rankVersion, "k");
    }

    public static void loadLevelRank(UpdateListener listener) {
        try {
            BaseRequest r = new LevelRankRequest();
            int code = r.execute();
            if (code == 0) {
                JSONArray l = r.response.getJSONArray("u");
                HashMap hashMap = new HashMap();
                int length = l.length();
                // Indexes the users by hiNo so each rank row can find its user. A later duplicate
                // hiNo replaces an earlier one.
                for (int i = 0; i < length; i++) {
                    Contact contact = Contact.fromJson(l.getJSONObject(i));
                    hashMap.put(contact.hiNo, contact);
                }
                JSONArray jsonArray2 = r.response.getJSONArray("d");
                ArrayList page = new ArrayList();
                int length2 = jsonArray2.length();
                // Keeps the order of "d". For example, a row with h "7", lv 3 and star 2 appends
                // the contact whose hiNo is "7", with level 3 and stars 2.
                for (int i2 = 0; i2 < length2; i2++) {
                    JSONObject jSONObject2 = jsonArray2.getJSONObject(i2);
                    Contact contact2 = (Contact) hashMap.get(jSONObject2.getString("h"));
                    contact2.level = jSONObject2.getInt("lv");
                    contact2.stars = jSONObject2.getInt("star");
                    page.add(contact2);
                }
                // A non-empty "d" is the whole ranking and replaces the one held. An empty "d" sets
                // rankVersion to -1, after which showLevelRank answers 0 without a request.
                if (length2 > 0) {
                    rankVersion = r.response.getLong("k");
                    rankList.clear();
                    rankList.addAll(page);
                } else {
                    rankVersion = -1;
                }
            }
            // Reached for every status, with null data, so callers read the ranking from rankList.
            // Any exception is reported as status 159 instead.
            listener.onUpdate(code, null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onUpdate(159, null);
        }
    }

    public static void showLevelRank(Activity activity, UpdateResultCallback callback) {
        if (!ConnectionChecker.checkPreconditions(activity, callback)) {
            return;
        }
        if (rankVersion == -1) {
            callback.onUpdate(0, null);
        } else {
            BuddyStore.executor.execute(new LevelRankTask(activity, 1, callback));
        }
    }

    @Override
    protected final String getUrl() {
        return "https://cdn-rank.example/10seconds/lvrank";
    }
}
