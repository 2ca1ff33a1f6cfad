/*
 * Turns the Graph profile answer into the full IMWrapper login call for a Facebook account. It
 * reads the JSON fields and queues a download of the profile photo unless the photo is a
 * silhouette. It then calls IMWrapper.login with type 2 and the stored ITaskCallback, so the
 * result goes back to FacebookAuthCallback. Exceptions are printed, and no login is made.
 */
package live.brainbattle;

import android.app.Activity;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;

import app.billing.AppUtil;
import app.billing.RegistrationStore;
import app.tasks.LoadTask;

import org.json.JSONObject;

final class FacebookProfileCallback implements GraphRequest.Callback {
    final FacebookAuthCallback owner;
    final Activity activity;
    final String name;
    final String nodeId;
    final String email;
    final ITaskCallback.Stub callback;

    @Override
    public final void onCompleted(GraphResponse response) {
        try {
            JSONObject json = response.getJSONObject();
            String link = json.has("link")
                    ? json.getString("link")
                    : "";
            // Gender code: "male" gives 0, any other value such as "female" gives 1, and a missing
            // field gives 3.
            int iGender = json.has("gender")
                    ? json.getString("gender").equals("male") ? 0 : 1
                    : 3;
            // name is required: if it is absent, getString throws, the catch prints the exception
            // and no login call happens.
            String profileName = json.getString("name");
            String profileEmail = json.has("email") ? json.getString("email") : null;
            String photoUrl = "";
            if (json.has("picture")) {
                final JSONObject data = json.getJSONObject("picture").getJSONObject("data");
                // Silhouette pictures leave photoUrl empty, so no LoadTask is queued.
                if (!data.getBoolean("is_silhouette")) {
                    photoUrl = data.getString("url");
                }
            }
            final FirstTimeLoginActivity loginActivity = this.owner.owner.owner;
            if (photoUrl != null && photoUrl.length() != 0) {
                ChatService.executor.execute(new LoadTask(loginActivity, 9, photoUrl));
            }
            IMWrapper.getInstance();
            Activity a = this.activity;
            String name = this.name;
            String nodeId = this.nodeId;

            String bigId = RegistrationStore.getRegistrationId(a);
            String email = this.email;
            ITaskCallback.Stub callback = this.callback;
            String locationCode = this.owner.owner.owner.location;
            String secondNodeId = this.nodeId;
            String locName = AppUtil.getLanguageCode();
            // Argument order matters. nodeId and profileName each appear twice, and the email slot
            // carries what FacebookAuthCallback passed as email (its access token). profileEmail
            // is null when Graph returned none.
            IMWrapper.login(a, 2, name, nodeId, bigId, email, callback, profileName, iGender, locationCode, link, secondNodeId, profileName, locName, profileEmail, 0L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    FacebookProfileCallback(FacebookAuthCallback owner, Activity activity, String name, String nodeId, String email, ITaskCallback.Stub callback) {
        this.owner = owner;
        this.activity = activity;
        this.name = name;
        this.nodeId = nodeId;
        this.email = email;
        this.callback = callback;
    }
}
