/*
 * Looks up contacts for a set of ids. The constructor joins the ids with commas, adds the elapsed
 * time as vts and encrypts both into "ed". parseItem turns each returned JSON object into a
 * Contact.
 */
package app.request;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

import com.velbetro.sayhi.IMWrapper;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.chat.Contact;

public final class IdSetRequest extends ApiJsonRequest {
    public IdSetRequest(HashSet set) {
        StringBuilder buddies = new StringBuilder();
        int size = set.size();
        int index = 0;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            buddies.append((String) it.next());
            index++;
            // A comma follows every id except the last, so {"a","b"} gives "a,b" in the set's
            // iteration order. An empty set gives an empty d value. Elements must be Strings, or
            // the cast above throws.
            if (index != size) {
                buddies.append(",");
            }
        }
        StringBuilder p = new StringBuilder("d").append("=").append(buddies.toString()).append("&vts=");
        IMWrapper.getInstance();
        params.putString("ed", LoginRequest.encryptWithSessionKey(p.append(BuddyStore.getElapsedTime()).toString()));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "guh";
    }

    @Override
    protected final Object parseItem(JSONObject jsonObject) throws Exception {
        return Contact.fromJson(jsonObject);
    }
}
