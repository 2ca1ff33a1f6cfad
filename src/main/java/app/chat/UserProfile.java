/*
 * Parses a user profile from JSON. The contact details go through Contact.fromJson, and optional
 * keys fill last-seen time, online flag, status, hobby, timezone, boost and level, each left at
 * its default when absent. On success the contact is stored in TrackingInstant.userCache under its
 * hiNo. Any parse failure returns null instead of throwing.
 */
package app.chat;

import live.brainbattle.TrackingInstant;

import org.json.JSONObject;

public final class UserProfile {

    private final Contact info;
    public final String raw;

    private int status;

    public long lastSeen;
    public int level;
    public String hobby;
    public boolean online;
    public int timezone;
    private int boost;

    private UserProfile(Contact contact, String raw) {
        info = contact;
        this.raw = raw;
    }

    public static UserProfile parse(JSONObject json) {
        final UserProfile result;
        try {
            result = new UserProfile(Contact.fromJson(json), json.toString());
            if (json.has("zc")) {// LastOnline
                result.lastSeen = json.getLong("zc");
            }

            if (json.has("z")) {// online flag
                // Only z equal to 1 counts as online; any other value sets it false.
                result.online = json.getInt("z") == 1;
            }


            if (json.has("st")) {// user status
                result.status = json.getInt("st");
            }



            if (json.has("hob")) {// hobby
                result.hobby = json.getString("hob");
            }
            if (json.has("tz")) {// timezone
                result.timezone = json.getInt("tz");
            }

            if (json.has("bst")) {// is boost
                result.boost = json.getInt("bst");
            }
            if (json.has("lv")) {// level
                result.level = json.getInt("lv");
            }

            if (json.has("star")) {
                int test = json.getInt("star");
            }
            // Reached only after every field has parsed, so a failure earlier returns null without
            // touching the cache.
            TrackingInstant.userCache.put(result.info.hiNo, result.info);


        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }

    public void setActive(boolean active) {
        // Active maps to boost 2 and inactive to 0; isActive tests boost > 1, so a parsed bst of 1
        // reads as inactive.
        boost = active ? 2 : 0;
    }

    public Contact getInfo() {
        return info;
    }

    public boolean isActive() {
        return boost > 1;
    }

    public boolean isVip() {// status
        // Status 1 and 3 count as VIP; 0, the value when st is missing, does not.
        return status == 1 || status == 3;
    }
}
