/*
 * Runnable that submits one user rating to the server and reports success back to the rate dialog.
 * It builds a query containing the session id and an encrypted payload of category, title,
 * description, language, icon link, display name and app/device version. It then reads a one-line
 * JSON reply. An "r" value of 0 creates a RatingItem and passes it to the fragment's callback. Any
 * failure is printed and no callback is made.
 */
package app.dialog;

import android.os.Build;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.RateListActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public final class RateSubmitTask implements Runnable {

    public final RatingSubmitListener host;
    public final int category;
    public final String title;
    public final String description;

    
    @Override
    public final void run() {
        final RatingSubmitListener context = this.host;
        final int category = this.category;
        final String title = this.title;
        final String description = this.description;
        try {

            // Only the part before the first hyphen is kept, e.g. "pt-BR" becomes "pt".
            String lan = Locale.getDefault().getLanguage();
            int brk = lan.indexOf("-");
            if (brk != -1) {
                lan = lan.substring(0, brk);
            }

            String vnString;
            try {
                String manufacturer = android.os.Build.MANUFACTURER;
                vnString = android.os.Build.MODEL;
                // The manufacturer is prefixed unless the model already starts with it. For
                // example, manufacturer "Acme" and model "X1" give "Acme X1", while model "Acme
                // X1" stays unchanged.
                if (!vnString.startsWith(manufacturer)) {
                    vnString = manufacturer + " " + vnString;
                }
            } catch (Exception igore) {
                vnString = "";
            }

            final StringBuilder sb = new StringBuilder(CdnConfig.cdnBaseUrl + "sop?gt=rating&").append("s").append("=").append(ConnectionChecker.sessionId);
            String title2 = URLEncoder.encode(title, "UTF-8");
            String desc = URLEncoder.encode(description, "UTF-8");
            // Each free-text value is URL-encoded before joining. The whole string is then
            // encrypted with the session key and sent as the ed parameter.
            String s = "c=" + category+"&t=" + title2 + "&d=" + desc + "&lan=" + lan+"&img="+IMWrapper.getInstance().getMyIconLink()+"&n="+URLEncoder.encode(ChatService.displayName, "UTF-8")
                    + "&type=0" + "&vn=" + AppUtil.getVersionCode(context.rateDialogFragment.getContext()) + "_" + (URLEncoder.encode(vnString, "UTF-8"));

            s = LoginRequest.encryptWithSessionKey(s);
            sb.append("&ed=").append(s);

            // Blocking network I/O, so this must run off the main thread. Only the first line of
            // the response is read and parsed as JSON.
            URLConnection c = new URL(sb.toString()).openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
            final String result;
            try {
                result = br.readLine();
            } finally {
                try {
                    br.close();
                } catch (Exception igonre) {
                    //we're ok
                }
            }
            JSONObject json = new JSONObject(result);
            int r = json.getInt("r");
            // Only r == 0 counts as success. The local RatingItem uses the current time and
            // display name so the list can show the entry without reloading.
            if (r == 0) {
                RateListActivity.RatingItem rl = new RateListActivity.RatingItem();
                rl.category = category;
                rl.title = title;
                rl.description = description;
                rl.nickname = ChatService.displayName;
                rl.time = System.currentTimeMillis();
                RateDialogFragment.getCallback(context.rateDialogFragment).onUpdate(0, rl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public RateSubmitTask(RatingSubmitListener owner, int category, String title, String description) {
        this.host = owner;
        this.category = category;
        this.title = title;
        this.description = description;
    }
}
