/*
 * Sends a user report. send checks preconditions, then on BuddyStore.executor executes a
 * ReportRequest, reports only its status and deletes both files. All parameters travel in the
 * query string, which getUrl builds and encrypts into ed. fetchResponse either uses the base fetch
 * or, when the second file is present, uploads the files through FileUtil to that same URL.
 */
package app.api.request;

import android.app.Activity;

import app.billing.AppUtil;
import app.billing.FileUtil;
import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sends a report; the parameters go encrypted in the URL and the files are uploaded
 * when the second file is present.
 */
public final class ReportRequest extends BaseRequest {

    private final File photo;
    private final File avatar;
    private final String target;
    private final String detail;
    private final int category;

    ReportRequest(int category, String target, String detail, File photo, File avatar) {
        super(false, false);
        this.photo = photo;
        this.avatar = avatar;
        this.target = target;
        this.detail = detail;
        this.category = category;
    }

    public static void send(Activity self, final int category, final String target, final String detail, File imgPath, File meImgPath, UpdateListener callback) {
        if (!ConnectionChecker.checkPreconditions(self, callback)) {
            return;
        }
        BuddyStore.executor.execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // The listener gets only the status, with null data, and is called
                            // before the files are deleted. An exception from execute skips both
                            // the callback and the deletion.
                            int ret = new ReportRequest(category, target, detail, imgPath, meImgPath).execute();
                            callback.onUpdate(ret, null);
                            // delete files
                            if (imgPath != null) {
                                imgPath.delete();
                            }
                            if (meImgPath != null) {
                                meImgPath.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    protected final String getUrl() {
        final StringBuilder buffer = new StringBuilder("https://cdn.example/api/");
        buffer.append("report");
        buffer.append("?");
        final StringBuilder sb = new StringBuilder();
        // s
        sb.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        // t
        int loc = target.indexOf(":");
        // A target with a colon is split at the first colon: "123:45" sends t=123 and l=45.
        // Without a colon the whole target becomes t and no l is sent.
        if (loc >= 0) {
            sb.append("t").append("=").append(target.substring(0, loc)).append("&");
            sb.append("l").append("=").append(target.substring(loc + 1)).append("&");
        } else {
            sb.append("t").append("=").append(target).append("&");
        }
        // d
        if (detail != null && detail.length() > 0) {
            // Only non-empty detail is encoded. A null or empty detail, or an encoding failure,
            // sends an empty d field.
            try {
                sb.append("d").append("=").append(URLEncoder.encode(detail, "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                sb.append("d=&");
            }
        } else {
            sb.append("d=&");
        }
        // gt
        sb.append("gt").append("=").append(category).append("&");
        // lan
        sb.append("lan").append("=").append(AppUtil.getLanguageCode()).append("&");
        // The class holds no Context, so the system params are built with null.
        AppUtil.appendSystemParams(null, sb);

        String ts = sb.toString();
        // This value is computed fresh each time getUrl runs, including the call inside
        // fetchResponse.
        buffer.append("ed").append("=").append(LoginRequest.encryptWithSessionKey(ts));
        return buffer.toString();
    }

    @Override
    protected final JSONObject fetchResponse() {
        // Without the second file the base fetch is used, and photo is never sent even when it is
        // present.
        if (avatar == null) {
            // no upload without the second file.
            return super.fetchResponse();
        }
        FileUtil fileUtil;
        try {
            // Posts to the same encrypted URL as the plain path, with photo under the name "img"
            // and avatar under "me".
            fileUtil = new FileUtil(new URL(getUrl()));
            if (photo != null) {
                fileUtil.addFile(photo, "img");
            }
            if (avatar != null) {
                fileUtil.addFile(avatar, "me");
            }
            // The upload result must parse as a JSON object. Any failure here is printed, and null
            // is returned.
            String body = fileUtil.upload();
            return new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
