package app.request;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;

/**
 * The offer wall's list. The reply holds the parallel arrays "d" (ids), "d2" (points) and "d3"
 * (titles).
 */
public final class OfferListRequest extends BaseRequest {

    private OfferListRequest() {
        super(true, false);
    }

    /**
     * Runs on the calling thread and passes the code with the reply, whatever the code.
     * Exceptions are printed and the callback is skipped.
     */
    public static void loadOffers(UpdateListener callback) {
        try {
            final OfferListRequest request = new OfferListRequest();
            final int code = request.execute();
            callback.onUpdate(code, request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getPath() {
        return CdnConfig.cdnBaseUrl + "offers";
    }
}
