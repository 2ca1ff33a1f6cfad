package app.request;

import java.net.UnknownHostException;

import org.json.JSONObject;

import app.buddy.CdnConfig;
import app.util.Logger;

public abstract class BaseRequest extends ConnectionChecker {
    private final boolean cacheEnabled;
    public JSONObject result;

    public BaseRequest(final boolean sessionRequired, final boolean cacheEnabled) {
        super(sessionRequired);
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Returns 103 when a required session is missing, 128 for no response, 888 on an exception,
     * and otherwise the server's "r" code.
     */
    public int fetch() {
        try {
            if(sessionRequired && sessionId == null) {
                return 103;
            }

            result = requestJson();

            if(result == null) {
                return 128;
            } else {
                return result.getInt("r");
            }
        } catch (Exception e) {
            Logger.logError(getClass(), "ERROR in getJSONResult()", e);
        }
        return 888;
    }

    /**
     * The default fetch honours cacheEnabled.
     */
    protected JSONObject requestJson() {
        return api.fetchJson(getEndpoint(), cacheEnabled);
    }

    public int fetchWithFallback(final int cachePolicy) {
        try {
            if(sessionRequired && sessionId == null) {
                return 103;
            }
            result = api.fetchJsonWithPolicy(getEndpoint(), cachePolicy, cacheEnabled);
            return result.getInt("r");
        } catch (UnknownHostException e) {
            // The fallback applies only to CDN endpoints. The base URL is changed globally, so
            // later requests also use it, and getEndpoint() is called again so the single retry
            // can pick up the new base.
            if(getEndpoint().startsWith(CdnConfig.cdnBaseUrl)){
                //retry with fallback URL
                CdnConfig.cdnBaseUrl = "https://api.example/";
                try {
                    result = api.fetchJsonWithPolicy(getEndpoint(), cachePolicy, cacheEnabled);
                    return result.getInt("r");
                } catch (Exception e2) {
                    Logger.logException("IRequest", e2);
                }

            }
        } catch (Exception e) {
            Logger.logError(getClass(), "ERROR in getJSONResult()", e);
        }
        return 888;
    }
}
