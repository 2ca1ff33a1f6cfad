package common.customview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wraps one drawable as layer 0, so the image can be got back with getDrawable(0).
 */
public class MyBackgroundDrawable extends LayerDrawable {

    public MyBackgroundDrawable(final Drawable drawable) {
        super(new Drawable[]{drawable});
    }
}
