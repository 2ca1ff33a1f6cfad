// Stand-in for the Pangle ads SDK's PAGSdk (not served): init reports success to the callback
// straight away, as there is no ad network to reach.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public final class PAGSdk {

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    private PAGSdk() {
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        callback.success();
    }
}
