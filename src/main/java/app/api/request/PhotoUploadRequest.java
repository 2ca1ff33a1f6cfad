/*
 * Uploads a photo and its scaled copy, both taken from local files, to the photo endpoint and
 * parses the reply as JSON. The constructor resolves both files from a single name. getPath builds
 * an encrypted query carrying the session, user id and type. fetch posts both files to that URL
 * and returns the parsed reply, or null on failure.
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

public final class PhotoUploadRequest extends BaseRequest {

    private final String type;
    private final File sourceFile;
    private final File scaledFile;
    private final Context context;
    private final long userId;

    public PhotoUploadRequest(final Context ctx, final String type, final String s, long userId) {
        super(false, true);
        this.type = type;
        // CdnConfig.fallbackBaseUrl is used as the parent path. With s = "p1" the two files are
        // "p1" and "p1_s" in that directory.
        this.sourceFile = new File(CdnConfig.fallbackBaseUrl, s);
        this.scaledFile = new File(CdnConfig.fallbackBaseUrl, s + "_s");
        this.context = ctx;
        this.userId = userId;
    }

    @Override
    protected final String getPath() {
        final String base = CdnConfig.cdnBaseUrl;
        final StringBuilder query = new StringBuilder();
        // The query carries three pairs, s, m and t, and the system parameters follow them, before
        // the whole string is encrypted into ed.
        query.append("s").append("=").append(ConnectionChecker.sessionId).append("&")
                .append("m").append("=").append(userId).append("&")
                .append("t").append("=").append(type).append("&");
        AppUtil.appendSystemParams(context, query);
        return new StringBuilder()
                .append(base)
                .append("10seconds/sp?ed=")
                .append(LoginRequest.encryptWithSessionKey(query.toString()))
                .toString();
    }

    @Override
    protected final JSONObject fetch() {
        try {
            final FileUtil uploader = new FileUtil(new URL(getPath()));
            // The source file goes under part name "i" and the scaled file under "p".
            uploader.addFile(sourceFile, "i");
            uploader.addFile(scaledFile, "p");
            return new JSONObject(uploader.upload());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
