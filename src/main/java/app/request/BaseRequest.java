package app.request;

import java.net.UnknownHostException;

import org.json.JSONObject;

import app.buddy.CdnConfig;
import app.util.Logger;

public abstract class BaseRequest extends ConnectionChecker {
    private final boolean cacheEnabled;

    public BaseRequest(final boolean sessionRequired, final boolean cacheEnabled) {
        super(sessionRequired);
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Returns 103 when a required session is missing, 128 for no response, 888 on an exception,
     * and otherwise the server's "r" code.
     */
    @Override
    public int execute() {
        try {
            if(sessionRequired && sessionId == null) {
                return 103;
            }

            setResponse(fetchResponse());

            if(response == null) {
                return 128;
            } else {
                return response.getInt("r");
            }
        } catch (Exception e) {
            Logger.logError(getClass(), "ERROR in getJSONResult()", e);
        }
        return 888;
    }

    /**
     * Runs execute() with the given read timeout in milliseconds.
     */
    public int getTimeout(final int timeout) {
        api.setTimeout(timeout);
        return execute();
    }

    public int execute(final int timeout) {
        return getTimeout(timeout);
    }

    public int send(final int timeout) {
        return getTimeout(timeout);
    }

    protected JSONObject fetchResponse() {
        return fetch();
    }

    /**
     * The default fetch honours cacheEnabled.
     */
    protected JSONObject fetch() {
        return api.fetchJson(getUrl(), cacheEnabled);
    }

    public int fetchWithFallback(final int cachePolicy) {
        try {
            if(sessionRequired && sessionId == null) {
                return 103;
            }
            setResponse(api.fetchJsonWithPolicy(getUrl(), cachePolicy, cacheEnabled));
            return response.getInt("r");
        } catch (UnknownHostException e) {
            // The fallback applies only to CDN endpoints. The base URL is changed globally, so
            // later requests also use it, and getUrl() is called again so the single retry
            // can pick up the new base.
            if(getUrl().startsWith(CdnConfig.cdnBaseUrl)){
                //retry with fallback URL
                CdnConfig.cdnBaseUrl = "https://api.example/";
                try {
                    setResponse(api.fetchJsonWithPolicy(getUrl(), cachePolicy, cacheEnabled));
                    return response.getInt("r");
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
