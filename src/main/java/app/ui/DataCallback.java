/*
 * Callback that receives a MediaViewWrapper once its data arrives.
 */
package app.ui;

import ads.binder.MediaViewWrapper;

public interface DataCallback {
    void onData(MediaViewWrapper delegate);
}
