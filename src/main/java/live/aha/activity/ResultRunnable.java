/*
 * Turns a non-zero result code from the username update into UI feedback on the activity. The
 * three outcomes are a duplicate-name toast, accepting a name sent by the server and then closing
 * the screen, or a generic error toast. SetMyUsernameActivity creates it and posts it with
 * runOnUiThread.
 */
package live.aha.activity;

import android.app.Activity;

import com.velbetro.sayhi.ChatService;

import live.brainbattle.R;

import org.json.JSONObject;

import app.billing.AppUtil;
import app.billing.ActivityNavigator;

final class ResultRunnable implements Runnable {
    private final int code;
    private final Activity activity;
    private final Object obj;

    ResultRunnable(int code, SetMyUsernameActivity activity, Object obj) {
        this.code = code;
        this.activity = activity;
        this.obj = obj;
    }

    @Override
    public final void run() {
        try {
            // 167: username already taken
            if (code == 167) {
                AppUtil.showLongToast(activity, R.string.error_duplicate_username);
                return;
            }
            // 168: the server returns the username in effect
            if (code == 168) {
                // Code 168 with any other payload type does nothing; a JSONObject lacking "d"
                // throws JSONException, caught below, so the screen stays open.
                if (obj instanceof JSONObject jobj) {
                    ChatService.smsText = jobj.getString("d");
                    ActivityNavigator.finishWithTransition(activity);
                }
            } else {
                AppUtil.showShortToast(activity, "ERROR:" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
