/*
 * Mutable holder for a group of ImageView references; callers assign the array.
 */
package app.call.ui;

import android.widget.ImageView;

public final class IconSet {
    public ImageView[] icons;
}
