package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.buddy.BuddyStore;

import live.brainbattle.R;

/**
 * Five hearts side by side, as many full as BuddyStore's HP ratio; with an update timer set it
 * redraws itself at that interval, so the hearts fill up while it is shown.
 */
public class HPHeartsView extends AppCompatImageView {
    private int updateInterval;
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (updateInterval > 0) {
                postDelayed(this, updateInterval);
            }
        }
    };

    public HPHeartsView(final Context context) {
        super(context);
    }

    public HPHeartsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateTimer(final int intervalMs) {
        updateInterval = intervalMs;
        removeCallbacks(updater);
        updater.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updater);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int fillCount = (int) BuddyStore.getProgressRatio();
        final Drawable full = getContext().getDrawable(R.drawable.like_full);
        final Drawable empty = getContext().getDrawable(R.drawable.like_empty);
        final int w = getWidth() / 5;
        final int h = getHeight();
        for (int i = 0; i < 5; i++) {
            final Drawable d = i < fillCount ? full : empty;
            d.setBounds(i * w, 0, (i + 1) * w, h);
            d.draw(canvas);
        }
    }
}
