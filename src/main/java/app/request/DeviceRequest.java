/*
 * Builds a request for the b endpoint. Its u parameter is the lowercase hex MD5 of the session id
 * followed by #1, or empty when there is no session. The type is sent as d and decides how message
 * travels: as t for type 0, as k for types 3 and 4, and not at all for other types.
 */
package app.request;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.buddy.CdnConfig;

public final class DeviceRequest extends BaseRequest {

    public DeviceRequest(final int type, final String message) {
        super(true, false);
        String fallBackSession = ConnectionChecker.sessionId;
        if (fallBackSession == null) {
            fallBackSession = "";
        } else {
            try {
                final MessageDigest md5 = MessageDigest.getInstance("MD5");
                final StringBuilder sessionId = new StringBuilder();
                sessionId.append(fallBackSession);
                sessionId.append("#1");
                md5.update(sessionId.toString().getBytes());
                final byte[] sig = md5.digest();
                final StringBuffer signature = new StringBuffer("");
                // Each signed byte is made unsigned and padded to two hex digits, so -1 becomes
                // 255 and then ff, and 5 becomes 05. The 16-byte digest therefore always yields 32
                // characters.
                for (int i = 0; i < sig.length; i++) {
                    int halfOctet = sig[i];
                    if (halfOctet < 0) {
                        halfOctet += 256;
                    }
                    if (halfOctet < 16) {
                        final String sStr = "0";
                        signature.append(sStr);
                    }
                    final String sigStr = Integer.toHexString(halfOctet);
                    signature.append(sigStr);
                }
                fallBackSession = signature.toString();
            } catch (final NoSuchAlgorithmException nsae) {
                fallBackSession = "";
                Log.e("Util", "ERROR");
                nsae.printStackTrace();
            }
        }
        deviceInfo.putString("u", fallBackSession);
        deviceInfo.putInt(type, "d");
        if (type == 0) {
            deviceInfo.putString("t", message);
        } else if (type == 3 || type == 4) {
            deviceInfo.putString("k", message);
            // When there is no session, types 3 and 4 also send s set to placeholder.
            if (ConnectionChecker.sessionId == null) {
                deviceInfo.putString("s", "placeholder");
            }
        }

    }

    @Override
    protected String getPath() {
        return CdnConfig.cdnBaseUrl + "b";
    }
}
