package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The chat screen's arc menu. menuHighlightColor is the theme's highlight for its items
 * (0: none), set by the theme loader.
 */
public class ArcMenuFlat extends FrameLayout {
    public static int menuHighlightColor;

    public ArcMenuFlat(final Context context) {
        super(context);
    }

    public ArcMenuFlat(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
