/*
 * Fetches events newer than a shared timestamp and collects them into items. The constructor sends
 * l, and sends ts once a positive timestamp is known. A successful execute stores the response's
 * ts, so the next request built asks only for later events. The timestamp is static, so every
 * instance shares it, and setLastTimestamp can overwrite it directly.
 */
package app.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import app.chat.Event;
import app.log.Logger;

public final class EventListRequest extends ApiJsonRequest {

    private static long lastTimestamp;
    private final String basePath;

    public EventListRequest(final String hiNo, final String apiPath) {
        basePath = apiPath;

        deviceInfo.putString("l", hiNo);
        // Zero, the initial value, means no ts is sent.
        final long ts = lastTimestamp;
        if (ts > 0L) deviceInfo.putLong(ts, "ts");
    }

    @Override
    protected String getPath() {
        return basePath + "e";
    }

    @Override
    public int execute() {
        try {
            // Returns 103 without a network call when a session is required but absent. Returns
            // 888 when anything throws or no iterator is available. Otherwise it returns the
            // server's r code.
            if (ConnectionChecker.sessionId == null && sessionRequired) {
                return 103;
            }
            setResponse(deviceInfo.fetchJson(getPath(), true));
            final int res = response.getInt("r");
            if (res == 0) {
                if (response.has("ts")) {
                    lastTimestamp = response.getLong("ts");
                }

                // Non-null events are appended after whatever items already holds; null entries
                // are skipped.
                final ArrayList<Event> list= items;
                final Iterator<Event> iterator = iterator();
                if (iterator == null) {
                    return 888;
                }
                while (iterator.hasNext()) {
                    final Event e = iterator.next();
                    if ( e != null ) list.add(e);
                }
                return 0;
            }
            return res;
        } catch (Exception e) {
            Logger.error(EventListRequest.class, "ERROR in getJSONResult()",e);
        }
        return 888;
    }

    @Override
    protected Object parseItem(final JSONObject json) throws Exception {
        return Event.fromJson(json);
    }

    public static void setLastTimestamp(final long ts) {
        lastTimestamp = ts;
    }
}
