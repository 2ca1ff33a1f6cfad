package com.renlevik.view.arcmenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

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

    private final ArrayList<ImageView> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    private Activity activity;

    /** Drops the items of an earlier build. */
    public void reset() {
        removeAllViews();
        items.clear();
    }

    public void attachTo(final Activity activity) {
        this.activity = activity;
    }

    /** An item with the given icon; its click reports a view whose id is itemId. */
    public void addItem(final int iconRes, final int itemId, final String label) {
        final ImageView iv = new ImageView(getContext());
        iv.setId(itemId);
        iv.setImageResource(iconRes);
        iv.setContentDescription(label);
        items.add(iv);
    }

    public void setOnItemClickListener(final View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Adds the items in a row from the bottom-right corner. */
    public void buildItems() {
        final int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final ImageView iv = items.get(i);
            final LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            lp.rightMargin = i * size;
            iv.setOnClickListener(itemClickListener);
            addView(iv, lp);
        }
    }

    /** The flat menu shows its items in one row all the time, so there is nothing to fold. */
    public void collapse(final int startDelay, final int duration) {
    }
}
