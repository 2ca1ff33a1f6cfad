/*
 * Receives the PAGSdk initialisation result and does nothing on either success or failure.
 */
package live.brainbattle;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

final class SdkInitCallback implements PAGSdk.PAGInitCallback {


    @Override
    public final void fail(final int code, final String msg) {
    }

    @Override
    public final void success() {
    }
}
