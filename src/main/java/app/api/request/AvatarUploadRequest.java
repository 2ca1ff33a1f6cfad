/*
 * Sends an avatar image and its thumbnail in one upload request and parses the reply as JSON.
 * getPath builds the target URL, and its query, which includes the session id, is encrypted with
 * the session key. fetch then uses that URL, attaches both files and returns the parsed reply, or
 * null on any failure.
 */
package app.api.request;

import android.content.Context;

import app.billing.AppUtil;
import app.billing.FileUtil;
import app.buddy.CdnConfig;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;

public final class AvatarUploadRequest extends BaseRequest {

    /**
     * File sent under the part name "ori".
     */
    private final File originalFile;
    /**
     * File sent under the part name "tmb".
     */
    private final File thumbnailFile;
    private final Context context;
    /**
     * When true, getPath adds the b=1 pair to the query before it is encrypted.
     */
    private final boolean withBonus;

    public AvatarUploadRequest(final Context ctx, final File ori, final File tmb, boolean withBonus) {
        super(false, true);
        this.originalFile = ori;
        this.thumbnailFile = tmb;
        this.context = ctx;
        this.withBonus = withBonus;
    }

    @Override
    protected final String getPath() {
        final StringBuilder url = new StringBuilder()
                .append(CdnConfig.cdnBaseUrl)
                .append("10seconds/")
                .append("ua");
        final StringBuilder query = new StringBuilder();
        query.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        if (withBonus) {
            query.append("&b=1&");
        }
        // System parameters are appended after the request's own pairs, so they end up inside the
        // encrypted text.
        AppUtil.appendSystemParams(context, query);
        // The plain query never appears in the URL; only its encrypted form is sent, as the single
        // ed parameter.
        return url.append("?ed=").append(LoginRequest.encryptWithSessionKey(query.toString()))
                .toString();
    }

    @Override
    protected final JSONObject fetch() {
        try {
            // getPath is called here, so the session id and encryption key must already be set up
            // when fetch runs.
            final FileUtil uploader = new FileUtil(new URL(getPath()));
            uploader.addFile(originalFile, "ori");
            uploader.addFile(thumbnailFile, "tmb");
            return new JSONObject(uploader.upload());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
