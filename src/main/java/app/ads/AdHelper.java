package app.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.g0;

/**
 * Starts the ads SDK for the application.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void init(Context context) {
        g0.c().h(context);
    }
}
