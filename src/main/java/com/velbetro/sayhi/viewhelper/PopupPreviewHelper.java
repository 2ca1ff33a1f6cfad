/*
 * Shows a press-and-hold preview above a touched view. On ACTION_DOWN it computes a position
 * inside a container, places one ImageView there and starts the owning SmileyItem's animation on
 * it. On ACTION_UP or ACTION_CANCEL it removes the preview, stops the animation and keeps the
 * ImageView for reuse. Only one preview exists at a time: popupView tracks it and owner tracks its
 * animating item. The caller feeds every touch event of each previewable view into handleTouch.
 */
package com.velbetro.sayhi.viewhelper;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import live.brainbattle.R;

import app.billing.AppUtil;

public final class PopupPreviewHelper {

    public interface PreviewHolder {}

    /**
     * Parent that receives the preview. Touched views must be its descendants, because the offset
     * walk stops only on reaching it.
     */
    private final ViewGroup container;
    private final int popupHeight;
    private final int margin;
    private final int popupWidth;

    /**
     * Preview currently shown, or null when none. cachedView holds the removed preview between
     * gestures, so every press after the first reuses one ImageView.
     */
    private View popupView = null;
    private View cachedView = null;
    /**
     * SmileyItem whose animation runs in popupView, kept so that the same animation can be stopped
     * when the preview is moved or removed.
     */
    private Object owner = null;

    public PopupPreviewHelper(Context context, ViewGroup container,
            int popupWidth, int popupHeight) {
        this.container = container;
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
        this.margin = AppUtil.dpToPx(context, 12);
    }

    /**
     * owner must be a SmileyPanel.SmileyItem and holder a SmileyPreviewHolder, because both are
     * cast below.
     */
    public final void handleTouch(View view, MotionEvent event, Object owner, PreviewHolder holder) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // y starts at minus the 12dp margin, so the gap is already subtracted. For example, a
            // view top of 200 px, a 36 px margin and a 120 px popup give y = 200 - 36 - 120 = 44.
            int x = 0, y = -margin;

            // Each step adds the view's left and top and removes its scroll offset, giving the
            // position in the container's coordinates.
            for (View current = view; current != container; current = (View) current.getParent()) {
                x += current.getLeft() - current.getScrollX();
                y += current.getTop() - current.getScrollY();
            }
            // Center the popup above the view and keep it inside the container
            x += (view.getWidth() - popupWidth) / 2 ;
            y -= popupHeight;

            // Only x is clamped. A view at x 100 and 48 px wide with a 120 px popup gives 100 +
            // (48 - 120) / 2 = 64. In a 300 px container, x = 250 would end at 370, so it becomes
            // 180.
            if(x < 0) {
                x = 0;
            } else if(x + popupWidth > container.getWidth()) {
                x = container.getWidth() - popupWidth;
            }
            // Each container type gets its own LayoutParams, so leftMargin and topMargin act as
            // offsets from its top-left corner.
            ViewGroup.MarginLayoutParams lp;
            if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp = rlp;
                lp.leftMargin = x;
                lp.topMargin = y;
            } else if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(popupWidth, popupHeight);
                flp.gravity = Gravity.TOP | Gravity.START;
                lp = flp;
                lp.leftMargin = x;
                lp.topMargin = y;
            } else {
                lp = new ViewGroup.MarginLayoutParams(popupWidth, popupHeight);
                lp.topMargin = y;
                lp.leftMargin = x;
            }

            // A new ImageView is built only when nothing is shown or cached. Its look follows the
            // adapter's smiley mode at that moment: padded on a popup background in smiley mode,
            // center-cropped otherwise.
            if (popupView == null) {
                if (cachedView != null) {
                    // Reuse the previously cached view
                    popupView = cachedView;
                    cachedView = null;
                } else {
                    // Create a new popup preview ImageView
                    final SmileyPanel.SmileyGridAdapter adapter = ((SmileyPreviewHolder) holder).owner;
                    final FragmentActivity activity = SmileyPanel.SmileyGridAdapter.getActivity(adapter);
                    if(SmileyPanel.SmileyGridAdapter.isSmileyMode(adapter)) {
                        popupView = new ImageView(activity);
                        int padding = AppUtil.dpToPx(activity, 10);
                        // Top padding is half the side and bottom padding; at a density of 3, 10dp
                        // gives 30 px on the sides and bottom and 15 px on top.
                        int halfPadding = padding >> 1;
                        ((ImageView)popupView).setPadding(padding,halfPadding,padding,padding);
                        popupView.setBackgroundResource(R.drawable.smiley_bkg_popup);
                    }
                    else {
                        popupView = new ImageView(activity);
                        ((ImageView)popupView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            } else {
                // Remove the current popup and stop its animation
                container.removeView(popupView);
                ((SmileyPanel.SmileyItem)this.owner).stopAnimation((ImageView)popupView);
            }

            // Every branch reaches this point with popupView detached from the container, so
            // addView never adds it twice.
            this.owner = owner;
            ((SmileyPanel.SmileyItem)owner).startAnimation((ImageView)popupView);
            container.addView(popupView, lp);
            popupView.setTag(view); // Store view as tag for identity check during UP
        } else if ((action == MotionEvent.ACTION_UP) ||
                (action == MotionEvent.ACTION_CANCEL)) {

            // Only perform click if the popup belongs to this view
            if (action == MotionEvent.ACTION_UP && popupView != null && popupView.getTag() == view) {
                view.performClick();
            }

            // Cache instead of destroying
            if (popupView != null) {
                container.removeView(popupView);
                ((SmileyPanel.SmileyItem)this.owner).stopAnimation((ImageView)popupView);
                // One ImageView lives on across gestures. owner is cleared, so an UP or CANCEL
                // without a preceding DOWN does nothing.
                cachedView = popupView;
                popupView = null;
                this.owner = null;
            }

            
        }
        
    }


}
