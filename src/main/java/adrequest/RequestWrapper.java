package adrequest;

import ads.client.AdRequestBuilder2;
import ads.client.AdRequestOptions;

/**
 * An ad request. It keeps a snapshot of the builder's settings, which unwrap() hands to a loader.
 */
public final class RequestWrapper {
    private final AdRequestOptions options;

    public RequestWrapper(AdRequestBuilder2 builder) {
        this.options = new AdRequestOptions(builder);
    }

    public final AdRequestOptions unwrap() {
        return options;
    }
}
