package live.brainbattle;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BinaryFetcher;

/**
 * Downloads url into the cache folder under fileName, then reports 0 with fileName, or 195 on
 * failure. The url leaves pendingKeys either way, so a failed download can be queued again.
 */
public final class CacheFileFetcher implements Runnable {

    public final String url;
    public final String fileName;
    public final UpdateListener listener;

    public CacheFileFetcher(String url, String fileName, UpdateListener listener) {
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int code = 0;
        try {
            BinaryFetcher.downloadToFile(CdnConfig.fallbackBaseUrl, fileName, url);
        } catch (Exception e) {
            code = 195;
        }
        TrackingInstant.pendingKeys.remove(url);
        if (listener != null) {
            listener.onUpdate(code, code == 0 ? fileName : null);
        }
    }
}
