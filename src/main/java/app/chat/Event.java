/*
 * Wraps a JSONObject of short-keyed fields as a chat event, built either from a string map or from
 * an existing JSONObject. The JSON text is captured once at construction, and its hash backs
 * equals and hashCode, so two events are equal when their serialized JSON matches. The field
 * accessors never throw: each catches the failure and returns a default such as an empty string,
 * -1, 1 or the current time.
 */
package app.chat;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

public final class Event {
    /**
     * hash and text are fixed at construction, so later edits made through getJson change toString
     * but not equals or hashCode.
     */
    private final int hash;
    private final String text;
    private JSONObject json;

    private Event(JSONObject json) {
        this.json = json;
        text = json.toString();
        hash = text.hashCode();
    }

    /**
     * Copies each map entry into a new JSONObject as a string value; any failure, such as a null
     * map, is logged and yields null instead of an exception.
     */
    public static Event fromMap(Map<String, String> data) {
        try {
            final JSONObject j = new JSONObject();
            for (String key : data.keySet()) {
                j.put(key, data.get(key));
            }
            Event event = new Event(j);
            event.json = j;
            return event;
        } catch (Exception ex) {
            Logger.error("Event", "ERROR in creatFromBundle", ex);
            return null;
        }
    }

    /**
     * Wraps the given object without copying it, so the caller's later changes to j show through
     * getJson and toString.
     */
    public static Event fromJson(JSONObject j) throws JSONException {
        return new Event(j);
    }

    public String getFrom2() {
        try {
            return json.getString("f");
        } catch (Exception e) {
            Log.e("Event", "ERROR in getFrom() no from field found");
        }
        return "";
    }

    public String getImage() {
        try {
            return json.getString("img");
        } catch (Exception e) {
            return "";
        }
    }

    public String getName2() {
        try {
            return json.getString("n");
        } catch (Exception e) {
            Log.e("Event", "ERROR in getName() no from field found");
        }
        return "";
    }

    /**
     * A missing or non-numeric g yields 1.
     */
    public int getGender2() {
        try {
            return json.getInt("g");
        } catch (Exception e) {
            Log.e("Event", "ERROR in getGender() no from field found");
        }
        return 1;
    }

    public String getCode() {
        try {
            return json.getString("e");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getDescription() {
        try {
            return json.getString("d");
        } catch (Exception e) {
            return "";
        }
    }

    public String getDesc() {
        try {
            return json.getString("d");
        } catch (Exception e) {
            return "";
        }
    }

    public boolean hasField(String key) {
        return json.has(key);
    }

    /**
     * -1 is the missing-field result, so a stored -1 can't be told apart from an absent field;
     * call hasField first when that matters.
     */
    public int getInt2(String name) {
        try {
            return json.getInt(name);
        } catch (Exception e) {
            Logger.error("Event", "ERROR in getInt() no field found:" + name, e);
        }
        return -1;
    }

    public String getString2(String name) {
        try {
            return json.getString(name);

        } catch (Exception e) {

            Logger.error("Event", "ERROR in getString() no field found:" + name, e);
        }
        return "";
    }
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Event)) {
            return false;
        }
        Event other = (Event) o;
        // Comparing the cached hash first skips the string comparison for most unequal events.
        return other.hash == hash && other.text.equals(text);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // Serializes the current json, which may differ from the text captured for equality.
        return json.toString();
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * A missing ts is checked up front and gives the current time; a ts that is present but not a
     * number also gives the current time through the catch.
     */
    public long getTimestamp() {
        try {
            if (json.has("ts")) {
                return json.getLong("ts");
            } else {// default now
                return System.currentTimeMillis();
            }
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Same result as getTimestamp, but a missing ts reaches the fallback only through the
     * exception path.
     */
    public long getTime() {
        try {
            return json.getLong("ts");
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
