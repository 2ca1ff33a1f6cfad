/*
 * Lays out a fan-shaped menu anchored near the bottom-right corner of the view, inset by margin
 * plus half an item. Main items sit on an arc from startAngle to endAngle at distance radius when
 * expanded, or stacked at the corner when collapsed. Each item's label sits centred above it.
 * layoutWithAnimation places items at their target state and then calls animateIn or animateOut,
 * which use animateChild to build a staggered per-item animation. addAllChildViews sets the arc
 * angles from the item count, so it must run before layout.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;

import anim.OffsetAnimation;
import app.billing.AppUtil;

public final class ArcMenuAnimated extends ArcMenuBase {

	public ArcMenuAnimated(final Context context) {
		super(context);
		startAngle = 180f;
		endAngle = 270f;
		labelSpacing = AppUtil.dpToPx(context, 4);
	}

	@Override
	protected final void animateChild(final View child, final int index) {

		boolean toExpand = expanded;
		
		// The corner anchor is inset by margin plus half an item, so a collapsed item's edge sits
		// margin pixels from the right and bottom.
		final int offset = (margin+0);
		final int x = getWidth() - (offset + itemSize / 2);
		final int y = getHeight() - (offset + itemSize / 2);

		Animation animation;
		// By the time this runs, layoutWithAnimation has already placed the child at its new
		// state. This targets the opposite state: the corner when expanding, the full radius when
		// collapsing. The result is dx/dy pointing back to where the item came from.
		final int offset2 = toExpand ? 0 : radius;
		child.setVisibility(VISIBLE);
		final int v = mainItems.size();

		// With one item the step term is skipped, which avoids dividing by zero. Every item's
		// angle is then startAngle.
		final Rect rr = ArcMenuBase.computeRect((v > 1 ? ((endAngle - startAngle) / (v-1)) * index : 0f) + startAngle, x, y, offset2, itemSize);
		
		final int dx = (rr.left - child.getLeft());
		final int dy = (rr.top - child.getTop());

		final BaseInterpolator interpolator = toExpand ? new AccelerateInterpolator() : new OvershootInterpolator(1.5f);

		// Items are staggered; when collapsing the order is reversed
		final int pos = toExpand ? (v-1) - index : index;
		final float basePer = 300L * 0.1f;
		final float totalTime = basePer * v;
		final long delay = (long) (interpolator.getInterpolation((long) (pos * basePer) / totalTime) * totalTime);
		
		if(expanded) animation = ArcMenuBase.createTranslate(dx, dy, delay, interpolator);
		else {
			animation = new OffsetAnimation(dx, dy, 0);
			animation.setStartOffset(delay);
			animation.setDuration(300L);
			animation.setInterpolator(interpolator);
			animation.setFillAfter(true);
		}

		// The last item to start is the one flagged. When expanding that is index 0; when
		// collapsing it is index v-1.
		final int actualIndex = toExpand ? (v-1) - index : index;
		final boolean lastItem = (actualIndex == (v-1));

		animation.setAnimationListener(new ArcAnimationListener(this, lastItem));
		child.setAnimation(animation);
	}

	@Override
	final void addAllChildViews() {

		int i;
		for (i = 0; i < labels.size(); ++i) {
			addView(labels.get(i));
		}
		
		for (i = 0; i < subItems.size(); ++i) {
			addView(subItems.get(i));
		}

		for (i = 0; i < mainItems.size(); ++i) {
			addView(mainItems.get(i));
		}
		// With two or fewer items the arc is narrowed from 90 to 66 degrees, centred on the same
		// middle angle of 225.
		if(mainItems.size() <= 2){
			startAngle = 192;
			endAngle = 258;
		}else{
			startAngle = 180;
			endAngle = 270;
		}
	}

	@Override
	final int[] getCenter(){
		// Built from getRight/getBottom, so the point is in the parent's coordinates, unlike the
		// local coordinates used by the layout methods.
		return new int[]{this.getRight() - (itemSize / 2) - 0 - margin, this.getBottom() - (itemSize / 2) - 0 - margin};
	}
	
	@Override
	protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

		final int offset = (margin+0);

		final int x = r - l - (offset + itemSize / 2);
		final int y = b - t - (offset + itemSize / 2);

		final int offset2 = expanded ? radius : 0;
		final int v = mainItems.size();
		
		float angle = this.startAngle;
		// This is float division. A single item gives an infinite step, but it is only added after
		// the one item is placed, so no harm is done. The labels list must hold at least as many
		// views as mainItems.
		final float step = (endAngle - angle) / (v-1);
		for (int i = 0; i < v; i++) {

			final Rect rr = ArcMenuBase.computeRect(angle, x, y, offset2, itemSize);
			angle += step;

			mainItems.get(i).layout(rr.left, rr.top, rr.right, rr.bottom);
			
			final View vvv = labels.get(i);

			// While an animation runs, labels are left untouched, so they neither jump nor flash
			// mid-move.
			if (showLabels && !animating) {
				
				if (expanded) {
					
					// measure(0,0) passes UNSPECIFIED specs, so the label takes its natural size
					// before being centred labelGap pixels above the item.
					vvv.measure(0,0);
					
					final int labelX = rr.left + (rr.width() / 2) - vvv.getMeasuredWidth() / 2;
					labels.get(i).layout(labelX, rr.top - vvv.getMeasuredHeight() - labelGap, labelX + vvv.getMeasuredWidth(), rr.top - labelGap);

					vvv.setVisibility(VISIBLE);
				}
				else{
					
					vvv.setVisibility(INVISIBLE);
				}
			}
		}

		layoutSubMenus();
	}

	@Override
	protected final void layoutSubMenus() {

		final int offset = (margin+0);
		int l, t;

		l = getWidth() - (offset + itemSize / 2);
		t = getHeight() - (itemSize / 2) - 0 - margin;

		// Every sub-item is centred on the collapsed corner point. Integer halving means an odd
		// subItemSize of 25 yields a 24-pixel box.
		for (int i = 0; i < subItems.size(); i++) {
			
			final View v = subItems.get(i);
			v.setVisibility(VISIBLE);
			v.layout(l - subItemSize / 2, t - subItemSize / 2, l + subItemSize / 2, t + subItemSize / 2);
		}

		// Sub-items are first made visible for layout, then hidden again when the menu is
		// collapsed.
		if (!expanded) {
			for (final View v : subItems) {
				v.setVisibility(INVISIBLE);
			}
		}

	}
	
	
	@Override
	protected final void layoutWithAnimation() {

		final int offset2 = expanded ? radius : 0;

		final int v = mainItems.size();
		float angle = startAngle;
		final float step = (endAngle - startAngle) / (v-1);
		
		final int x = getWidth() - (margin+0) - (itemSize / 2);
		final int y = getHeight()  - (margin+0) - (itemSize / 2);

		if (expanded) { // animate in
			
			// The fade animation is created once, lazily, and then shared by every label on every
			// later expansion.
			if(fadeAnimation == null) {
				fadeAnimation = new AlphaAnimation(0, 1);
				fadeAnimation.setDuration(300L);
			}
			
			for (int i = 0; i < v; i++) {

				final Rect rr = ArcMenuBase.computeRect(angle, x, y, offset2, itemSize);
				angle += step;

				mainItems.get(i).layout(rr.left, rr.top, rr.right, rr.bottom);

				if (showLabels && !animating) {
					final View vvv = labels.get(i);
					vvv.measure(0,0);
					final int labelX = rr.left + (rr.width() / 2) - vvv.getMeasuredWidth() / 2;
					labels.get(i).layout(labelX, rr.top - vvv.getMeasuredHeight() - labelGap, labelX + vvv.getMeasuredWidth(), rr.top - labelGap);
					vvv.setVisibility(VISIBLE);
					vvv.startAnimation(fadeAnimation);
				}
			}
			animateIn(listener);
		}
		else { // animate out
			// When collapsing, items are laid out at offset 0, so all of them land on the corner
			// point before animateOut runs.
			for (int i = 0; i < v; i++) {

				final Rect rr = ArcMenuBase.computeRect(angle, x, y, offset2, itemSize);
				angle += step;

				mainItems.get(i).layout(rr.left, rr.top, rr.right, rr.bottom);

				if (showLabels && !animating) {
					labels.get(i).setVisibility(View.INVISIBLE);
				}
			}
			animateOut(listener);
		}
	}

}
