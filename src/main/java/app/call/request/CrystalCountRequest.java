package app.call.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * crystals, the user's crystal balance.
 * <p>
 * The reply carries c - the crystals left, t - the crystals earned in total
 */
public final class CrystalCountRequest extends BaseRequest {

    public CrystalCountRequest(Context context) {
        super(true, false);
        StringBuilder sb = new StringBuilder();
        AppUtil.appendSystemParams(context, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "crystals";
    }
}
