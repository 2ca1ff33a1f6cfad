/*
 * Sends the given phone hash as parameter d to the cdbn endpoint, with no other parameters set
 * here.
 */
package app.request;

import app.buddy.CdnConfig;

public final class CdbnRequest extends BaseRequest {

    public CdbnRequest(final String phoneHash) {
        super(true, true);
        deviceInfo.putString("d", phoneHash);
    }

    @Override
    protected String getPath() {
        return CdnConfig.cdnBaseUrl + "cdbn";
    }
}
