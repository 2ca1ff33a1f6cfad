/*
 * Builds one of two requests that share one endpoint, chosen by constructor. The two-argument
 * constructor sets delete_account parameters with an optional reason. The one-argument constructor
 * sets u_t parameters with an encoded key. Each constructor records its choice in mode, which
 * getPath reads.
 */
package app.request;

import java.net.URLEncoder;

import app.log.Logger;

import app.billing.AppUtil;
import app.buddy.CdnConfig;

public final class AccountRequest extends BaseRequest {

    /**
     * 0 for the two-argument constructor and 1 for the key constructor; read only by getPath.
     */
    public final int mode;
    public AccountRequest(String hiNo, final String reason) {
        super(true, true);
        mode = 0;
        try {
            deviceInfo.putString("gt", "delete_account");
            deviceInfo.putString("h", hiNo);
            // The language is sent only alongside a non-empty reason, so a null or empty reason
            // leaves out both d and lan.
            if (reason != null && reason.length() > 0) {
                deviceInfo.putString("d", URLEncoder.encode(reason, "UTF-8"));

                String lan = AppUtil.getLanguageCode();
                // Falls back to EN when no language code is available.
                if(lan == null){lan="EN";}
                deviceInfo.putString("lan", lan);
            }
        } catch (Exception e) {
            Logger.error("DeleteAccReq","ERROR in deleteAcc",e);
        }
    }
    public AccountRequest(String key) {
        super(true, true);
        mode = 1;
        deviceInfo.putString("gt", "u_t");
        deviceInfo.putInt(0,"type");

        try {
            // Both values are UTF-8 URL-encoded; any exception here is swallowed, which leaves gt
            // and type set but k or lan missing.
            deviceInfo.putString("k", URLEncoder.encode(key, "UTF-8"));
            deviceInfo.putString("lan", URLEncoder.encode(AppUtil.getLanguageCode(), "UTF-8"));
        } catch (Exception e) {
        }
    }



    @Override
    protected String getPath() {
        switch (mode) {
            case 0: return CdnConfig.cdnBaseUrl + "sop";
            case 1: return CdnConfig.cdnBaseUrl + "sop";
        }
        return CdnConfig.cdnBaseUrl + "sop";
    }
}
