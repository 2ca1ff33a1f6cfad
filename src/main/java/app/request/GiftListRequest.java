/*
 * Pages through the gift list. The static gifts list collects every page loaded so far, and the
 * timestamp of its last gift is sent as the "of" offset for the next request. refreshGifts checks
 * preconditions and queues an ActionTask of type 0 on BuddyStore.executor. That task calls
 * loadGifts, which executes the request, appends the page and reports it.
 */
package app.request;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import app.call.ui.UpdateListener;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.chat.Gift;
import app.billing.AppUtil;

public final class GiftListRequest extends ApiJsonRequest {
    public static ArrayList<Gift> gifts = new ArrayList<>();
    private final Context context;

    private GiftListRequest(Context context, long firstItemId) {
        this.context = context;
        StringBuilder p = new StringBuilder("s").append("=");
        p.append(ConnectionChecker.sessionId);
        p.append("&");
        // Zero means the first page, so no offset is sent. For example, an empty gifts list gives
        // 0, and the request carries only s and the system parameters.
        if (firstItemId > 0) {
            p.append("of").append("=").append(firstItemId).append("&");
        }
        AppUtil.appendSystemParams(context, p);
        params.putString("ed", LoginRequest.encryptWithSessionKey(p.toString()));
    }

    public static void loadGifts(Activity activity, UpdateListener listener) {
        try {
            long j;
            if (gifts.size() == 0) {
                j = 0;
            } else {
                ArrayList<Gift> arrayList = gifts;
                j = arrayList.get(arrayList.size() - 1).timestamp;
            }
            GiftListRequest giftListRequest = new GiftListRequest(activity, j);
            int execute = giftListRequest.execute();
            if (execute == 0) {
                ArrayList arrayList2 = giftListRequest.items;
                gifts.addAll(arrayList2);
                ArrayList arrayList3 = null;
                // An empty page is reported as null, so the listener can tell that no further
                // gifts came back.
                if (arrayList2.size() != 0) {
                    arrayList3 = arrayList2;
                }
                listener.onUpdate(execute, arrayList3);
                return;
            }
            listener.onUpdate(execute, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refreshGifts(Activity activity, boolean clear, UpdateListener listener) {
        if (!ConnectionChecker.checkPreconditions(activity, listener)) {
            return;
        }
        // With clear set and gifts already held, the listener is answered at once with status 0
        // and null, and nothing is fetched. Otherwise the page after the last held gift is loaded.
        if (clear && gifts.size() > 0) {
            listener.onUpdate(0, null);
        } else {
            BuddyStore.executor.execute(new ActionTask(activity, 0, listener));
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "app.example/get_gift";
    }

    @Override
    protected final Object parseItem(JSONObject jsonObject) throws Exception {
        return Gift.fromJson(context, jsonObject);
    }
}
