// Stand-in for the Pangle ads SDK's PAGConfig (not served): the settings the app passes to init,
// which the stand-in SDK does not need.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGConfig {

    public static final class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder setChildDirected(int childDirected) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
