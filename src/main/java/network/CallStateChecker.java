package network;

import android.content.Context;
import android.security.NetworkSecurityPolicy;

/**
 * Tells whether plain HTTP may be used.
 */
public final class CallStateChecker {

    /**
     * True when the network security policy forbids cleartext traffic.
     */
    public static boolean useHttpsOnly(final Context context) {
        return !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }
}
