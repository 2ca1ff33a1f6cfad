package app.recycler;

import android.content.Context;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import live.brainbattle.TrackingInstant;

/**
 * Where the small images of rows come from: country flags by lower-case code, and the country
 * list file that the flags' labels are read from.
 */
public final class ImageConfig {

    public static String flagUrlPrefix = CdnConfig.cdnBaseUrl + "flag/";
    public static String pathPrefix = flagUrlPrefix;
    public static String cdnHost = CdnConfig.cdnBaseUrl;
    public static String cdnPath = "config/";
    public static String cdnKey = "countries.json";

    /**
     * Downloads host + path + key into the cache once; the listener gets 0 with the cache file
     * name, or 195.
     */
    public static void fetchConfig(Context context, String host, String path, String key, UpdateListener listener) {
        TrackingInstant.queueFetchOnce(context, host + path + key, listener);
    }
}
