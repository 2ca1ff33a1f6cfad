// Stand-in for the Google Mobile Ads SDK's client singleton (not served): c() is the instance, a()
// the request configuration and h(context) the SDK start.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import ads.config.SdkConfiguration;

public final class g0 {
    private static final g0 instance = new g0();

    private final SdkConfiguration configuration = new SdkConfiguration();

    public static g0 c() {
        return instance;
    }

    public SdkConfiguration a() {
        return configuration;
    }

    /** The stand-in has nothing to start. */
    public void h(Context context) {
    }
}
