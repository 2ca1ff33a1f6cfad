/*
 * Fills the parameters for the apz endpoint from the current session, the given name and local id,
 * and the device hash. A missing session id is replaced with the literal nullSessionId, so s is
 * always present.
 */
package app.request;

import android.content.Context;

import java.math.BigInteger;

import app.billing.ByteUtils;
import app.buddy.CdnConfig;
import app.buddy.DeviceUtils;

public final class AppInitRequest extends BaseRequest {

    public AppInitRequest(final Context context, final String name, final String localId) {
        super(false, false);
        String s = ConnectionChecker.sessionId;
        if (s == null) {
            s = "nullSessionId";
        }
        deviceInfo.putString("s", s);
        deviceInfo.putInt(0, "type");

        // The name's bytes are read as one signed big-endian integer and sent in decimal, so bytes
        // 0x01 0x02 become 258; an empty name makes BigInteger throw NumberFormatException.
        deviceInfo.putString("d", new BigInteger(name.getBytes()).toString());
        byte[] bytes1 = localId.getBytes();
        deviceInfo.putString("u", new BigInteger(ByteUtils.encode(bytes1.length, bytes1)).toString());

        deviceInfo.putInt(1, "PKG");
        deviceInfo.putInt(1, "n");

        final String deviceHash = DeviceUtils.getDeviceHash(context);
        // h is added only for a non-empty device hash.
        if (deviceHash != null && deviceHash.length() > 0) {
            deviceInfo.putString("h", deviceHash);
        }
    }

    @Override
    protected String getPath() {
        return CdnConfig.cdnBaseUrl + "apz";
    }
}
