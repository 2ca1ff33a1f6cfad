/*
 * Fetches a JSON reply, checks its result code under "r" and, when that code is 0, turns each
 * object of the "d" array into an item through the subclass's parseItem. execute() fills items by
 * draining iterator(), skipping nulls, and returns the server code, 103 when a needed session is
 * missing, or 888 on any failure. The iterator keeps its position in the instance fields cursor
 * and lastIndex, so every call to iterator() resets the position of any iterator handed out
 * before.
 */
package app.request;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.Logger;

public abstract class ApiJsonRequest<T> extends ConnectionChecker implements Iterable<T> {
    protected final ArrayList<T> items = new ArrayList<>();
    protected int cursor = -1;
    protected int lastIndex;

    public ApiJsonRequest() {
        super(true);
    }

    @Override
    public final Iterator<T> iterator() {
        try{
            final JSONArray array = response.getJSONArray("d");
            if(array == null) {
                return null;
            }
            // With three objects in "d", lastIndex is 2 and cursor starts at -1, so hasNext()
            // holds for cursor -1, 0 and 1, and next() reads indices 0, 1 and 2.
            lastIndex = array.length() - 1;
            cursor = -1;
            return new Iterator<T>() {
                @Override
                public final boolean hasNext() {
                    return cursor < lastIndex;
                }

                @Override
                public final T next() {
                    try{
                        // The cursor is advanced before parsing, so a failed parse yields null but
                        // still moves on, and execute() skips that item.
                        final JSONObject json = array.getJSONObject(++cursor);
                        return parseItem(json);
                    }catch (Exception e){
                        Logger.logTagged("IRequestIter", "ERROR in Event.next!!!()", e);
                    }
                    return null;
                }

                @Override
                public final void remove() {

                }
            };
        } catch (Exception e){
            Logger.logError(getClass(), "ERROR in iterator()", e);
        }
        return null;
    }

    protected abstract T parseItem(JSONObject json) throws Exception;

    @Override
    public int execute() {
        try {
            // Returns before any network call when the session is needed but absent.
            if(ConnectionChecker.sessionId == null && sessionRequired) {
                return 103;
            }

            setResponse(api.fetchJson(getUrl(), true));
            final int code = response.getInt("r");

            if(code == 0) {
                // items is never cleared, so each further execute() appends another copy of the
                // parsed results.
                final ArrayList<T> list = this.items;
                final Iterator<T> it = iterator();
                if(it != null) {
                    while (it.hasNext()) {
                        final T item = it.next();
                        if(item != null){
                            list.add(item);
                        }
                    }
                }else{
                    Log.e("IRequestIter", "server should return more than 1 result here but 0 is returned!!!!");
                    // Any failure to read "d" makes iterator() return null, which ends here.
                    return 888;
                }
            }

            return code;
        } catch (Exception e) {
            Logger.logError(getClass(), "ERROR in getJSONResult()", e);
        }
        return 888;
    }

    public final ArrayList<T> getItems() {
        return items;
    }

    public final ArrayList<T> getList() {
        return items;
    }

    public final ArrayList<T> getResults() {
        return items;
    }

    public final ArrayList<T> getEvents() {
        return items;
    }

    public final ArrayList<T> getResult() {
        return items;
    }

    public final int getCode() {
        // Runs the whole request again rather than returning a stored code.
        return execute();
    }
}
