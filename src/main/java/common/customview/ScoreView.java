/*
 * Shows a score as an image that fills the view from the bottom up to score / mMaxScore of its
 * height, and animates between scores. startScoreAnim captures the displayed score and a start
 * time. draw then interpolates toward the target and invalidates each frame until mDuration has
 * elapsed. setCurrentScore jumps to a value without animating.
 */
package common.customview;

import android.os.SystemClock;
import android.view.View;

import live.brainbattle.R;

public class ScoreView extends View {
    private final android.graphics.drawable.Drawable mDrawable;

    private int mMaxScore = 10000;

    private int mDuration = 200;  //动画时间

    private int mStartScore = 0;
    private int mCurrentScore = 0;  // 当前分数
    private int mTargetScore = 0;

    /**
     * The initial -1 puts start plus duration already in the past, so nothing animates before
     * startScoreAnim is called.
     */
    private long mStartTimer = -1;// 开始时间戳

    private android.animation.TimeInterpolator mInterpolator = new android.view.animation.LinearInterpolator();

    public ScoreView(android.content.Context context) {
        this(context, null);
    }

    public ScoreView(android.content.Context context, android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDrawable = context.getDrawable(R.drawable.img_score);
    }

    private void drawScore(android.graphics.Canvas canvas, float rate) {
        // Example: a height of 400 and a rate of 0.25 put the top edge at round(0.75 * 400) = 300,
        // so the image fills the lowest 100 px.
        int bottomToTop = java.lang.Math.round((1 - rate) * getHeight());

        mDrawable.setBounds(0, bottomToTop, getWidth(), getHeight());
        mDrawable.draw(canvas);
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        super.draw(canvas);

        long currentTimer = android.os.SystemClock.uptimeMillis();
        if (currentTimer < mStartTimer + mDuration) {

            // analysis score change
            float scoreChanage = mTargetScore - mStartScore;

            // Example with the linear interpolator: going from 1000 to 3000 over 200 ms, 50 ms in
            // gives 0.25 * 2000 = 500, so the current score is 1500.
            final float factor = java.lang.Math.round(scoreChanage * mInterpolator.getInterpolation((currentTimer - mStartTimer) / (float) mDuration));
            mCurrentScore = java.lang.Math.round(factor) + mStartScore;

            float rate = mCurrentScore / (float) mMaxScore;
            drawScore(canvas, rate);

            invalidate();
        } else {
            mCurrentScore = mTargetScore;
            drawScore(canvas, mCurrentScore / (float) mMaxScore);
        }
    }

    public boolean isAnimating() {
        long currentTimer = SystemClock.uptimeMillis();
        if (currentTimer < mStartTimer + mDuration) {
            return true;
        }

        return false;
    }

    public void setCurrentScore(int scoreNow) {
        mCurrentScore = scoreNow;

        mTargetScore = scoreNow;
        mStartScore = scoreNow;
        invalidate();
    }

    public int getCurrentScore() {
        return mCurrentScore;
    }

    public int getCurrentTargetScore() {
        return mTargetScore;
    }

    public void startScoreAnim(int score, int duration) {
        // Starting from the displayed score lets a new animation continue from the in-between
        // value of one still running.
        mStartScore = mCurrentScore;
        mTargetScore = score;

        mStartTimer = android.os.SystemClock.uptimeMillis();
        // A duration of 0 or less keeps the previous duration.
        if (duration > 0) {
            mDuration = duration;
        }

        invalidate();
    }


    public void setInterpolator(android.animation.TimeInterpolator interpolator) {
        if (interpolator != null) {
            mInterpolator = interpolator;
        }
    }

    public void setMaxScore(int maxScore) {
        if (maxScore > 0) {
            mMaxScore = maxScore;
        }
    }
}
