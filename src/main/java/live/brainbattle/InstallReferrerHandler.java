package live.brainbattle;

import app.call.ui.UpdateListener;

/**
 * Receives the install referrer: 0 with the utm_source string, 195 when there is none, 159 with
 * the exception on failure.
 */
public interface InstallReferrerHandler extends UpdateListener {
}
