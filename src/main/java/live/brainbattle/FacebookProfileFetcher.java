/*
 * Builds and starts the Graph request for a Facebook profile; FacebookAuthCallback posts it to the
 * UI thread. The request is a GET on "/" plus the node id, for example "/12345", using the SDK's
 * current AccessToken and the fields in the given Bundle. The answer arrives asynchronously in a
 * FacebookProfileCallback, which carries every stored value on to the next login call.
 */
package live.brainbattle;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.velbetro.sayhi.ITaskCallback;

public final class FacebookProfileFetcher implements Runnable {
    public final FacebookAuthCallback owner;
    public final String nodeId;
    public final Bundle parameters;
    public final Activity activity;
    public final String name;
    public final String email;
    public final ITaskCallback.Stub callback;

    @Override
    public final void run() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String path = "/" + this.nodeId;
        HttpMethod method = HttpMethod.GET;
        final FacebookProfileCallback profileCallback = new FacebookProfileCallback(this.owner, this.activity, this.name, this.nodeId, this.email, this.callback);
        new GraphRequest(token, path, this.parameters, method, profileCallback).executeAsync();
    }

    public FacebookProfileFetcher(FacebookAuthCallback owner, String nodeId, Bundle parameters, Activity activity, String name, String email, ITaskCallback.Stub callback) {
        this.owner = owner;
        this.nodeId = nodeId;
        this.parameters = parameters;
        this.activity = activity;
        this.name = name;
        this.email = email;
        this.callback = callback;
    }
}
