/*
 * Loads a named animation on whatever thread runs it, then posts the view work to the UI thread.
 * On the UI thread an AnimHolder pairs the animation set, the frame drawable and the target view
 * and starts them. When the set ends, the view is hidden and, if requested, the activity is
 * finished. A missing drawable is reported through the UpdateListener, and an exception is
 * reported with a toast.
 */
package app.billing;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import app.call.ui.UpdateListener;

import live.brainbattle.R;

import log.Logger;

final class AnimationRunnable implements Runnable {
    final String animationName;
    final String animationFile;
    final UpdateListener callback;
    final Activity activity;
    final View view;
    /**
     * When true, the activity is finished after the animation ends, or right after an exception
     * while loading.
     */
    final boolean finishOnEnd;
    final ShareTask owner;
    AnimationRunnable(ShareTask owner, String animationName, String animationFile,
                      UpdateListener c, Activity activity,
                      View view, boolean fin) {
        this.owner = owner;
        this.animationName = animationName;
        this.animationFile = animationFile;
        this.callback = c;
        this.activity = activity;
        this.view = view;
        finishOnEnd = fin;
    }

    @Override
    public void run() {
        try {
            // The loader is built from the owner's activity, which need not be the activity field
            // used for the UI work below.
            AnimItem mgr = new AnimItem(ShareTask.getActivity(owner), animationName);
            mgr.load();
            final AnimationSet animationSet;
            final AnimationDrawable animation;
            // A missing frame drawable stops here before anything is posted: the listener gets
            // code 195 with no payload, and the activity is left open.
            if ((animation = mgr.getAnimationDrawable(animationFile)) == null) {
                Log.e("AnimMgr", "ERROR in start animation!!!");
                callback.onUpdate(195, null);
                return;
            }
            animationSet = mgr.loadAnimationSet(animationFile);

            // Exceptions thrown inside this posted runnable happen later on the UI thread, so the
            // surrounding try does not catch them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ShareTask.AnimHolder h = new ShareTask.AnimHolder(animationSet, animation, view);
                    ShareTask.AnimHolder.getAnimSet(h).setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation a) {
                        }
                        @Override
                        public void onAnimationEnd(Animation a) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // INVISIBLE keeps the view's layout space; the view stays
                                    // attached to its parent.
                                    view.setVisibility(View.INVISIBLE);
                                    if (finishOnEnd) {
                                        activity.finish();
                                    }
                                }
                            });
                        }
                        @Override
                        public void onAnimationRepeat(Animation a) {
                        }
                    });
                    ShareTask.AnimHolder.start2(h);
                }
            });
        } catch (Exception e) {
            Logger.error("AnimMgr", "ERROR show animation", e);
            ShareTask.getActivity(owner).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showLongToast(activity, R.string.error_invalid);
                }
            });
            // This finish runs on the calling thread, while the toast above is queued for the UI
            // thread.
            if (finishOnEnd) {
                activity.finish();
            }
        }
    }
}
