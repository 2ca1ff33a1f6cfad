/*
 * Immutable record of one received gift parsed from JSON: sender f, name n, count num, icon id d,
 * timestamp ts, optional code c1 (default -1) and type gt (default 0). Its GiftIcon resolves the
 * price at construction. Two gifts are equal when sender, timestamp and icon id match.
 */
package app.chat;

import android.content.Context;

import org.json.JSONObject;

public final class Gift {
    public final long timestamp;
    public final int num;
    public final GiftIcon icon;
    public final String name;
    public final int type;
    public final String from;
    public final int code;

    private Gift(Context context, String from, String name, int num, int code, String id, long timestamp, int type) {
        icon = new GiftIcon(context, id);
        this.num = num;
        this.name = name;
        this.from = from;
        this.timestamp = timestamp;
        this.type = type;
        this.code = code;
    }

    public static Gift fromJson(Context context, final JSONObject json) throws Exception {
        String iconId = json.getString("d");
        // A bare id gets the g-st_ prefix, e.g. d "7" becomes "g-st_7"; GiftIcon.priceOf still
        // parses 7 after the underscore.
        if (iconId.indexOf('_') == -1) {
            iconId = "g-st_" + iconId;
        }
        int code = json.optInt("c1", -1);

        return new Gift(context, json.getString("f"), json.optString("n")
                , json.getInt("num")
                , code
                , iconId, json.getLong("ts"), json.optInt("gt", 0));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Gift)) {
            return false;
        }
        Gift g = (Gift) o;
        return g.from.equals(from) && g.timestamp == timestamp && g.icon.getGiftId().equals(icon.getGiftId());
    }

    @Override
    public int hashCode() {
        int h = from.hashCode();
        h = 31 * h + (int) (timestamp ^ (timestamp >>> 32));
        h = 31 * h + icon.getGiftId().hashCode();
        return h;
    }
}
