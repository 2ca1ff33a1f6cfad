package app.call.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import live.brainbattle.R;

import theme.ThemeHelper;

/**
 * Draws a splitter drawable between list items. Orientation decides whether it goes below each
 * child or to its right.
 */
public final class SplitterDecoration extends RecyclerView.ItemDecoration {
	  private final int dividerSize;
	  private Drawable divider;
	  // 1 = vertical list, anything else = horizontal list
	  private int orientation;

	  public SplitterDecoration(Context context) {
	    super();
	    this.divider = context.getDrawable(R.drawable.splitter);
	    this.orientation = 1;
	    this.dividerSize = ThemeHelper.getSpinnerColor(context, this.divider);
	  }

	  @Override
	  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	    // Vertical lists reserve the divider's intrinsic height under each item; other lists
	    // reserve its intrinsic width on the right. This leaves room for the drawing done in onDraw.
	    if (this.orientation == 1) {
	      outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
	    }
	    else {
	      outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
	    }
	  }

	  @Override
	  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
	    int left;
	    int right;
	    int top;
	    int bottom;

	    // Vertical list: a divider below each child
	    if (this.orientation == 1) {
	      // The divider spans the parent's width minus its left and right padding.
	      left = parent.getPaddingLeft();
	      right = parent.getWidth() - parent.getPaddingRight();

	      final int childCount = parent.getChildCount();

	      for (int i = 0; i < childCount; ++i) {
	        View child = parent.getChildAt(i);
	        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
	        // Starts below the child's bottom margin so the divider does not cover the margin
	        // area.
	        top = child.getBottom() + params.bottomMargin;
	        bottom = top + this.dividerSize;
	        this.divider.setBounds(left, top, right, bottom);
	        this.divider.draw(c);
	      }
	    }
	    // Horizontal list: a divider right of each child
	    else {
	      top = parent.getPaddingTop();
	      bottom = parent.getHeight() - parent.getPaddingBottom();

	      final int childCount = parent.getChildCount();

	      for (int i = 0; i < childCount; ++i) {
	        View child = parent.getChildAt(i);
	        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
	        left = child.getRight() + params.rightMargin;
	        right = left + this.divider.getIntrinsicHeight();
	        this.divider.setBounds(left, top, right, bottom);
	        this.divider.draw(c);
	      }
	    }
	  }
}
