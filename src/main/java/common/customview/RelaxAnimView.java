/*
 * Plays a looping frame animation inside a view. RelaxAnimView redraws itself on every frame and
 * hands the canvas and the uptime clock to an attached Animator. An Animator keeps its images in a
 * SparseArray keyed by small integers, sets their bounds in onSizeChange and picks and draws
 * frames in onDraw. RelaxAnimator5 centres a square background at 80% of the view's shorter side
 * and places six overlay layers at fixed offsets from it. Each layer cycles through its frames
 * once every second. Bounds are set only in onSizeChange, which both setAnimator and onSizeChanged
 * call.
 */
package common.customview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import live.brainbattle.R;


public class RelaxAnimView extends android.view.View {

    /**
     * The animation currently shown. Null means the view draws nothing of its own and stops asking
     * for new frames.
     */
    private Animator mAnimator = null;

    public RelaxAnimView(android.content.Context context) {
        this(context, null);
    }

    public RelaxAnimView(android.content.Context context, android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelaxAnimView(android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator != null) {
            mAnimator.onDraw(canvas, getCurrentTime());
            // Invalidating inside onDraw schedules the next frame, so an attached animator is
            // redrawn continuously for as long as it stays set. Passing null to setAnimator ends
            // the loop after the current frame.
            invalidate();
        }
    }

    /**
     * Passes every size change on, so the animator can recompute all drawable bounds from the new
     * width and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mAnimator != null) {
            mAnimator.onSizeChange(w, h);
        }
    }

    /**
     * Replaces the animator. If the view is already laid out, the new animator is sized now and a
     * redraw starts the loop. Otherwise sizing waits for onSizeChanged, which runs once the view
     * gets a size.
     */
    public void setAnimator(Animator animator) {
        mAnimator = animator;
        if (mAnimator != null) {
            if (getWidth() > 0 && getHeight() > 0) {
                mAnimator.onSizeChange(getWidth(), getHeight());
                invalidate();
            }
        }
    }

    /**
     * Milliseconds since boot, not counting deep sleep and unaffected by wall-clock changes.
     * Animators measure elapsed time against it.
     */
    private static long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Base for the frame animations. Subclasses load images with putDrawable, set their bounds in
     * onSizeChange and draw them in onDraw.
     */
    public static abstract class Animator {

        /**
         * Images keyed by integers that each subclass chooses. Putting an existing key replaces
         * the earlier image.
         */
        protected final android.util.SparseArray<android.graphics.drawable.Drawable> mDrawables = new android.util.SparseArray<>();

        /**
         * The context is not stored here.
         */
        public Animator(android.content.Context context) {
        }

        /**
         * Loads the resource through ContextCompat and stores it under index, replacing any image
         * already there.
         */
        protected void putDrawable(android.content.Context context, int index, int drawableRes) {
            android.graphics.drawable.Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableRes);
            mDrawables.put(index, drawable);
        }

        /**
         * Produces a triangle wave. Up to and including delayTime it returns 0, not endValue.
         * After that it rises from endValue to startValue over the first half of each repeatTime
         * period and falls back over the second half. Example with delay 0, period 1000, start 10,
         * end 0: at time 250 the phase 0.25 doubles to 0.5, giving 5; at 500 it gives 10; at 750
         * the phase folds back to 0.25 and gives 5 again. A repeatTime of 0 throws
         * ArithmeticException from the long remainder.
         */
        protected static float getValue(long time, long delayTime, int repeatTime, float startValue, float endValue) {
            if (time <= delayTime) {
                return 0;
            } else {
                float value = ((float) ((time - delayTime) % repeatTime)) / ((float) repeatTime);
                if (value > 0.5f) {
                    value = 1.0f - value;
                }
                value = value / 0.5f;
                return (startValue - endValue) * value + endValue;
            }
        }

        /**
         * Called with the view's size in pixels. Implementations set every drawable's bounds here.
         */
        public abstract void onSizeChange(int width, int height);

        /**
         * Draws one frame. currentTime is the uptime clock in milliseconds.
         */
        public abstract void onDraw(Canvas canvas, long currentTime);

    }


    /**
     * Animates a composed picture: a square background plus six layers, each switching between two
     * and five frames within a one-second cycle. The light and bubble layers are blank at the
     * start of each cycle.
     */
    public static class RelaxAnimator5 extends Animator {

        /**
         * Keys into mDrawables. Each layer's frames use consecutive keys, and the first frame of
         * each layer sets the bounds that its other frames copy.
         */
        private static final int KEY_BASE = 1;

        private static final int KEY_MEI1 = 2;
        private static final int KEY_MEI2 = 3;
        private static final int KEY_BULB1 = 4;
        private static final int KEY_BULB2 = 5;
        private static final int KEY_LIGHT1 = 6;
        private static final int KEY_LIGHT2 = 7;
        private static final int KEY_LIGHT3 = 8;
        private static final int KEY_LIGHT4 = 9;
        private static final int KEY_LIGHT5 = 10;
        private static final int KEY_EQU1 = 11;
        private static final int KEY_EQU2 = 12;
        private static final int KEY_EQU3 = 13;
        private static final int KEY_EQU4 = 14;
        private static final int KEY_WATCH1 = 15;
        private static final int KEY_WATCH2 = 16;
        private static final int KEY_BUBBLE1 = 17;
        private static final int KEY_BUBBLE2 = 18;
        private static final int KEY_BUBBLE3 = 19;


        /**
         * Length of one animation cycle in milliseconds. Every layer's choice of frame repeats
         * with this period.
         */
        private static final int DURATION = 1000;

        /**
         * Transparent drawable returned for the blank phases of the light and bubble layers. This
         * lets onDraw draw whatever the frame pickers return without checking for null.
         */
        private final Drawable mEmptyDrawable = new ColorDrawable(0);

        /**
         * The first frame of each layer, kept after onSizeChange. Their bounds are the reference
         * that the other frames copy.
         */
        private Drawable base;
        private Drawable mei1;
        private Drawable bulb1;
        private Drawable light1;
        private Drawable equ1;
        private Drawable watch1;
        private Drawable bubble1;

        /**
         * Working rectangles for each layer's placement, rebuilt on every size change.
         */
        private Rect basetmp;
        private Rect meitmp;
        private Rect bulbtmp;
        private Rect lighttmp;
        private Rect equtmp;
        private Rect watchtmp;
        private Rect bubbletmp;


        /**
         * Uptime of the first drawn frame, and -1 until then, so the first draw always starts the
         * cycle at progress 0.
         */
        private long startTime = -1;

        public RelaxAnimator5(android.content.Context context) {
            super(context);

            putDrawable(context, KEY_BASE, R.drawable.guess_e_bkg);
            putDrawable(context, KEY_MEI1, R.drawable.guess_mei_1);
            putDrawable(context, KEY_MEI2, R.drawable.guess_mei_2);
            putDrawable(context, KEY_BULB1, R.drawable.guess_bulb_1);
            putDrawable(context, KEY_BULB2, R.drawable.guess_bulb_2);
            putDrawable(context, KEY_LIGHT1, R.drawable.guess_light_1);
            putDrawable(context, KEY_LIGHT2, R.drawable.guess_light_2);
            putDrawable(context, KEY_LIGHT3, R.drawable.guess_light_3);
            putDrawable(context, KEY_LIGHT4, R.drawable.guess_light_4);
            putDrawable(context, KEY_LIGHT5, R.drawable.guess_light_5);
            putDrawable(context, KEY_EQU1, R.drawable.guess_equ_1);
            putDrawable(context, KEY_EQU2, R.drawable.guess_equ_2);
            putDrawable(context, KEY_EQU3, R.drawable.guess_equ_3);
            putDrawable(context, KEY_EQU4, R.drawable.guess_equ_4);
            putDrawable(context, KEY_WATCH1, R.drawable.guess_watch_1);
            putDrawable(context, KEY_WATCH2, R.drawable.guess_watch_2);
            putDrawable(context, KEY_BUBBLE1, R.drawable.guess_bubble_1);
            putDrawable(context, KEY_BUBBLE2, R.drawable.guess_bubble_2);
            putDrawable(context, KEY_BUBBLE3, R.drawable.guess_bubble_3);
        }

        /**
         * Progress lies in [0,1). Above one half the second frame shows, so each frame covers
         * about 500 ms of the cycle. The bulb and watch layers use the same split.
         */
        private Drawable getCurrentMeiDrawable(float progress) {
            if (progress * 2 > 1) {
                return mDrawables.get(KEY_MEI2, null);
            }

            return mDrawables.get(KEY_MEI1, null);
        }

        private Drawable getCurrentBulbDrawable(float progress) {
            if (progress * 2 > 1) {
                return mDrawables.get(KEY_BULB2, null);
            }
            return mDrawables.get(KEY_BULB1, null);
        }

        /**
         * Splits the cycle into six parts: the first sixth is blank and each later sixth shows the
         * next frame. Example: progress 0.1 gives step 0.6, blank; 0.4 gives 2.4, the second
         * frame; 0.9 gives 5.4, the fifth frame. A step of exactly 1 is still blank because the
         * tests use strict comparisons.
         */
        private Drawable getCurrentLightDrawable(float progress) {
            float step = progress * 6;
            if (step > 5) {
                return mDrawables.get(KEY_LIGHT5, null);
            } else if (step > 4) {
                return mDrawables.get(KEY_LIGHT4, null);
            } else if (step > 3) {
                return mDrawables.get(KEY_LIGHT3, null);
            } else if (step > 2) {
                return mDrawables.get(KEY_LIGHT2, null);
            } else if (step > 1) {
                return mDrawables.get(KEY_LIGHT1, null);
            } else {
                return mEmptyDrawable;
            }
        }

        /**
         * Four equal quarters, one frame each. For example, progress 0.3 gives step 1.2 and the
         * second frame.
         */
        private Drawable getCurrentEquDrawable(float progress) {
            float step = progress * 4;
            if (step > 3) {
                return mDrawables.get(KEY_EQU4, null);
            } else if (step > 2) {
                return mDrawables.get(KEY_EQU3, null);
            } else if (step > 1) {
                return mDrawables.get(KEY_EQU2, null);
            } else {
                return mDrawables.get(KEY_EQU1, null);
            }
        }

        private Drawable getCurrentWatchDrawable(float progress) {
            if (progress * 2 > 1) {
                return mDrawables.get(KEY_WATCH2, null);
            }
            return mDrawables.get(KEY_WATCH1, null);
        }

        /**
         * Uses quarters like the equ layer, but the first quarter is blank and the frames fill the
         * last three. For example, progress 0.6 gives step 2.4 and the second bubble frame.
         */
        private Drawable getCurrentBubbleDrawable(float progress) {
            float step = progress * 4;
            if (step > 3) {
                return mDrawables.get(KEY_BUBBLE3, null);
            } else if (step > 2) {
                return mDrawables.get(KEY_BUBBLE2, null);
            } else if (step > 1) {
                return mDrawables.get(KEY_BUBBLE1, null);
            } else {
                return mEmptyDrawable;
            }
        }

        @Override
        public void onSizeChange(int width, int height) {
            //base e
            base = mDrawables.get(KEY_BASE, null);
            // The background's intrinsic size is the reference scale. Each layer is sized by the
            // ratio of its own intrinsic size to these values, so layers keep their place relative
            // to the background at any view size. An intrinsic width or height of 0 here throws
            // ArithmeticException in the integer size calculations below.
            int srcWidth = base.getIntrinsicWidth();
            int srcHeight = base.getIntrinsicHeight();

            int finalwdith = (int) (width * 0.8);//计算最短边
            int finalheight = (int) (height * 0.8);
            // Only the 80% value of the shorter side is used, as the edge of the background
            // square. Example: a 1000x600 view gives finalheight 480 and a 480x480 square. When
            // width equals height, the width branch is taken.
            if (width > height) {
                basetmp = new Rect(0, 0, finalheight, finalheight);
            } else {
                basetmp = new Rect(0, 0, finalwdith, finalwdith);
            }

            // The integer division happens before the float conversion. Continuing the example, x
            // = (1000 - 480) / 2 = 260 and y = (600 - 480) / 2 = 60, which centres the square.
            float x = (width - basetmp.width()) / 2;
            float y = (height - basetmp.height()) / 2;
            basetmp.offset((int) x, (int) y);
            base.setBounds(new Rect(basetmp));

            //眉毛
            mei1 = mDrawables.get(KEY_MEI1, null);
            int meiSrcWidth = mei1.getIntrinsicWidth();
            int meiSrcHeight = mei1.getIntrinsicHeight();
            if (width > height) {
                // Layer size is the square edge times the layer's intrinsic size over the
                // background's, multiplied first and then integer-divided. Example: edge 480,
                // background intrinsic width 400 and layer intrinsic width 200 give 480 * 200 /
                // 400 = 240.
                meitmp = new Rect(0, 0, finalheight * meiSrcWidth / srcWidth, finalheight * meiSrcHeight / srcHeight);
            } else {
                meitmp = new Rect(0, 0, finalwdith * meiSrcWidth / srcWidth, finalwdith * meiSrcHeight / srcHeight);
            }

            // Each layer starts centred in the view like the background, then is shifted by a
            // fraction of the square edge.
            float x1 = (width - meitmp.width()) / 2;
            float y1 = (height - meitmp.height()) / 2;

            float rx1 = 0.01f;
            if (width > height) {
                rx1 *= finalheight;
            } else {
                rx1 *= finalwdith;
            }
            // Multiplying by the edge, dividing by srcWidth and then multiplying by srcWidth again
            // in the offset reduces to 1% of the edge. With an edge of 480 the layer moves 4.8 px
            // right, truncated together with x1.
            rx1 /= srcWidth;

            meitmp.offset((int) (rx1 * srcWidth + x1), (int) y1);
            mei1.setBounds(new Rect(meitmp));
            // The second frame copies the first frame's bounds, so the two frames swap in exactly
            // the same place whatever the second frame's own intrinsic size.
            mDrawables.get(KEY_MEI2, null).setBounds(mei1.copyBounds());

            //灯泡
            bulb1 = mDrawables.get(KEY_BULB1, null);
            int bulbSrcWidth = bulb1.getIntrinsicWidth();
            int bulbSrcHeight = bulb1.getIntrinsicHeight();
            if (width > height) {
                bulbtmp = new Rect(0, 0, finalheight * bulbSrcWidth / srcWidth, finalheight * bulbSrcHeight / srcHeight);
            } else {
                bulbtmp = new Rect(0, 0, finalwdith * bulbSrcWidth / srcWidth, finalwdith * bulbSrcHeight / srcHeight);
            }

            float x2 = (width - bulbtmp.width()) / 2;
            float y2 = (height - bulbtmp.height()) / 2;

            float rx2 = 0.25f;
            float ry2 = 0.41f;

            if (width > height) {
                rx2 *= finalheight;
                ry2 *= finalheight;
            } else {
                rx2 *= finalwdith;
                ry2 *= finalwdith;
            }
            rx2 /= srcWidth;
            // Both fractions are divided by srcWidth, so the vertical shift below, ry2 *
            // srcHeight, is 41% of the edge times srcHeight / srcWidth. It equals 41% of the edge
            // only when the background image is square.
            ry2 /= srcWidth;

            // Moves the bulb right by 25% of the edge and up by the vertical shift. With a square
            // background and an edge of 480, that is 120 px right and 196.8 px up before
            // truncation.
            bulbtmp.offset((int) (rx2 * srcWidth + x2), (int) (y2 - ry2 * srcHeight));
            bulb1.setBounds(new Rect(bulbtmp));
            mDrawables.get(KEY_BULB2, null).setBounds(bulb1.copyBounds());

            // 灯光
            light1 = mDrawables.get(KEY_LIGHT1, null);
            int lightSrcWdith = light1.getIntrinsicWidth();
            int lightSrcHeight = light1.getIntrinsicHeight();
            if (width > height) {
                lighttmp = new Rect(0, 0, finalheight * lightSrcWdith / srcWidth, finalheight * lightSrcHeight / srcHeight);
            } else {
                lighttmp = new Rect(0, 0, finalwdith * lightSrcWdith / srcWidth, finalwdith * lightSrcHeight / srcHeight);
            }
            float x3 = (width - lighttmp.width()) / 2;
            float y3 = (height - lighttmp.height()) / 2;

            float rx3 = 0.25f;
            float ry3 = 0.51f;

            if (width > height) {
                rx3 *= finalheight;
                ry3 *= finalheight;
            } else {
                rx3 *= finalwdith;
                ry3 *= finalwdith;
            }
            rx3 /= srcWidth;
            ry3 /= srcWidth;

            // Same placement rule as the bulb: 25% of the edge to the right but 51% up. All five
            // light frames share the result.
            lighttmp.offset((int) (rx3 * srcWidth + x3), (int) (y3 - ry3 * srcHeight));
            light1.setBounds(new Rect(lighttmp));
            mDrawables.get(KEY_LIGHT2, null).setBounds(light1.copyBounds());
            mDrawables.get(KEY_LIGHT3, null).setBounds(light1.copyBounds());
            mDrawables.get(KEY_LIGHT4, null).setBounds(light1.copyBounds());
            mDrawables.get(KEY_LIGHT5, null).setBounds(light1.copyBounds());
            //equ
            equ1 = mDrawables.get(KEY_EQU1, null);
            int equSrcWidth = equ1.getIntrinsicWidth();
            int equSrcHeight = equ1.getIntrinsicHeight();
            if (width > height) {
                equtmp = new Rect(0, 0, finalheight * equSrcWidth / srcWidth, finalheight * equSrcHeight / srcHeight);
            } else {
                equtmp = new Rect(0, 0, finalwdith * equSrcWidth / srcWidth, finalwdith * equSrcHeight / srcHeight);
            }
            float x4 = (width - equtmp.width()) / 2;
            float y4 = (height - equtmp.height()) / 2;

            float rx4 = 0.35f;
            float ry4 = 0.4f;

            if (width > height) {
                rx4 *= finalheight;
                ry4 *= finalheight;
            } else {
                rx4 *= finalwdith;
                ry4 *= finalwdith;
            }
            rx4 /= srcWidth;
            ry4 /= srcWidth;

            // The offset signs differ per layer. Subtracting the horizontal shift moves the equ
            // layer left by 35% of the edge, and it also moves up.
            equtmp.offset((int) (x4 - rx4 * srcWidth), (int) (y4 - ry4 * srcHeight));
            equ1.setBounds(new Rect(equtmp));
            mDrawables.get(KEY_EQU2, null).setBounds(equ1.copyBounds());
            mDrawables.get(KEY_EQU3, null).setBounds(equ1.copyBounds());
            mDrawables.get(KEY_EQU4, null).setBounds(equ1.copyBounds());

            //watch
            watch1 = mDrawables.get(KEY_WATCH1, null);
            int watchSrcWidth = watch1.getIntrinsicWidth();
            int watchSrcHeight = watch1.getIntrinsicHeight();

            if (width > height) {
                watchtmp = new Rect(0, 0, finalheight * watchSrcWidth / srcWidth, finalheight * watchSrcHeight / srcHeight);
            } else {
                watchtmp = new Rect(0, 0, finalwdith * watchSrcWidth / srcWidth, finalwdith * watchSrcHeight / srcHeight);
            }
            float x5 = (width - watchtmp.width()) / 2;
            float y5 = (height - watchtmp.height()) / 2;

            float rx5 = 0.32f;
            float ry5 = 0.38f;
            if (width > height) {
                rx5 *= finalheight;
                ry5 *= finalheight;
            } else {
                rx5 *= finalwdith;
                ry5 *= finalwdith;
            }
            rx5 /= srcWidth;
            ry5 /= srcWidth;

            // Adding the vertical shift moves the watch layer down rather than up, while it still
            // moves left, by 32% of the edge.
            watchtmp.offset((int) (x5 - rx5 * srcWidth), (int) (ry5 * srcHeight + y5));
            watch1.setBounds(new Rect(watchtmp));
            mDrawables.get(KEY_WATCH2, null).setBounds(watch1.copyBounds());

            //bubble
            bubble1 = mDrawables.get(KEY_BUBBLE1, null);
            int bubbleSrcWidth = bubble1.getIntrinsicWidth();
            int bubbleSrcHeight = bubble1.getIntrinsicHeight();
            if (width > height) {
                bubbletmp = new Rect(0, 0, finalheight * bubbleSrcWidth / srcWidth, finalheight * bubbleSrcHeight / srcHeight);
            } else {
                bubbletmp = new Rect(0, 0, finalwdith * bubbleSrcWidth / srcWidth, finalwdith * bubbleSrcHeight / srcHeight);
            }

            float x6 = (width - bubbletmp.width()) / 2;
            float y6 = (height - bubbletmp.height()) / 2;

            float rx6 = 0.44f;
            float ry6 = 0.24f;
            if (width > height) {
                rx6 *= finalheight;
                ry6 *= finalheight;
            } else {
                rx6 *= finalwdith;
                ry6 *= finalwdith;
            }
            rx6 /= srcWidth;
            ry6 /= srcWidth;

            // The bubble layer moves left by 44% of the edge and down. Bubble frames 2 and 3 reuse
            // these bounds, while the blank phase draws the empty drawable, whose bounds are never
            // set.
            bubbletmp.offset((int) (x6 - srcWidth * rx6), (int) (srcHeight * ry6 + y6));
            bubble1.setBounds(new Rect(bubbletmp));
            mDrawables.get(KEY_BUBBLE2, null).setBounds(bubble1.copyBounds());
            mDrawables.get(KEY_BUBBLE3, null).setBounds(bubble1.copyBounds());
        }

        @Override
        public void onDraw(Canvas canvas, long currentTime) {
            // The background is drawn first, so every layer paints over it. The layers follow in a
            // fixed order, each drawn over the ones before it.
            mDrawables.get(KEY_BASE, null).draw(canvas);

            if (startTime < 0) {
                startTime = currentTime;
            }

            // Elapsed time modulo DURATION gives the phase. Example: 2350 ms after the first
            // frame, progress is 0.35. That selects the first mei, bulb and watch frames, the
            // second light frame (step 2.1), the second equ frame (step 1.4) and the first bubble
            // frame (step 1.4).
            long spain = currentTime - startTime;
            float progress = (float) (spain % DURATION) / DURATION;
            getCurrentMeiDrawable(progress).draw(canvas);
            getCurrentBulbDrawable(progress).draw(canvas);
            getCurrentLightDrawable(progress).draw(canvas);
            getCurrentEquDrawable(progress).draw(canvas);
            getCurrentWatchDrawable(progress).draw(canvas);
            getCurrentBubbleDrawable(progress).draw(canvas);

        }
    }
}
