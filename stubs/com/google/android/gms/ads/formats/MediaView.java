// Stand-in for the Google Mobile Ads SDK's MediaView (not served): the view a native ad shows its
// image or video in. The stand-in ads have no media, so it stays an empty frame.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
