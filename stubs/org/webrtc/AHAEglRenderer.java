// Stand-in for the app's fork org.webrtc.AHAEglRenderer: only its frame-listener callback type is used.
package org.webrtc;

import android.graphics.Bitmap;

public class AHAEglRenderer {

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
