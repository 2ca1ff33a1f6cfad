/*
 * Requests the contact list from the sop endpoint. gt is sent in clear, and the other fields
 * travel encrypted as ed. h, an optional debug flag d=1 and the system parameters are joined into
 * one query string, then encrypted with LoginRequest.encryptWithSessionKey. getResultCode only
 * fetches the response and returns its r value. parseItem turns each JSON object into a Contact
 * for the execute path.
 */
package app.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.chat.Contact;
import app.log.Logger;

public final class GetContactsRequest extends ApiJsonRequest {

    public GetContactsRequest(final Context c, final boolean isDebug, final String myHiNo) {
        deviceInfo.putString("gt", "get_contacts");
        final StringBuilder builder = new StringBuilder();
        // For example, myHiNo 42 with isDebug set gives h=42&d=1& before the system parameters are
        // appended.
        builder.append("h").append("=").append(myHiNo);
        if (isDebug) {
            builder.append("&").append("d").append("=").append("1");
        }

        builder.append("&");
        AppUtil.appendSystemParams(c, builder);
        StringBuilder mResult = new StringBuilder();
        String encryptWithSessionKey = LoginRequest.encryptWithSessionKey(builder.toString());
        mResult.append(encryptWithSessionKey);
        deviceInfo.putString("ed", mResult.toString());
    }

    @Override
    protected String getPath() {
        return CdnConfig.cdnBaseUrl + "sop";
    }

    public int getResultCode() {
        try {
            // Returns 103 before any network call when a session is required but missing, and 888
            // when the fetch or reading r throws.
            if (ConnectionChecker.sessionId == null && sessionRequired) {
                return 103;
            }
            setResponse(deviceInfo.fetchJson(getPath(), true));
            return response.getInt("r");

        } catch (Exception e) {
            Logger.error(GetContactsRequest.class, "ERROR in getJSONResult()",e);
        }
        return 888;
    }

    /**
     * Fetches and also parses the contacts in "d" into getContacts().
     */
    public int getFullResultCode() {
        return execute();
    }

    /**
     * Returns the inherited items list itself, not a copy.
     */
    public ArrayList getContacts() {
        return items;
    }

    @Override
    protected Object parseItem(final JSONObject json) throws Exception {
        return Contact.fromJson(json);
    }
}
