/*
 * Callback that receives a MediaViewWrapper together with an error message.
 */
package app.ui;

import ads.binder.MediaViewWrapper;

public interface ErrorCallback {
    void onError(MediaViewWrapper delegate, String message);
}
