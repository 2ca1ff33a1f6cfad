/*
 * Shows the signed-in user's avatar, heart rating and level details in given views. Each avatar
 * loader tries the in-memory bitmap cache first, then a file under CdnConfig.fallbackBaseUrl. When
 * the file is absent, it shows a placeholder and queues a fetch whose listener loads again once
 * the file arrives. Decoded files are put into the cache, so later calls stop at the cache step.
 * Both loaders share the loading flag, so at most one fetch is ever queued per instance.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.billing.AppUtil;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import common.customview.HPHeartsView;
import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;

import live.brainbattle.LevelActivity;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import log.Logger;
import theme.ThemeHelper;

public final class AvatarLoader {

    /**
     * Set just before either loader queues a fetch and checked first, so later misses in either
     * method queue nothing. Nothing in this class sets it back to false.
     */
    private boolean loading = false;

    /**
     * Returns at once without a session or a view. A heart view runs its own timer. Any other
     * ImageView gets a strip of five full and empty hearts built here.
     */
    public static void showHeartRating(Context context, ImageView ivHeart) {
        ExecutorService executor = ChatService.executor;
        if (!TrackingInstant.hasSession() || ivHeart == null) {
            return;
        }

        if (ivHeart instanceof HPHeartsView) {
            ((HPHeartsView) ivHeart).setUpdateTimer(10000);
        } else {
            // The ratio is cut to an int: 3.7 gives three full hearts, followed by two empty ones.
            final int fillCount = (int) BuddyStore.getProgressRatio();

            final Drawable[] drawables = new Drawable[5];

            for (int i = 0; i < fillCount; i++) {
                drawables[i] = context.getDrawable(R.drawable.like_full);
            }

            for (int i = fillCount; i < 5; i++) {
                drawables[i] = context.getDrawable(R.drawable.like_empty);
            }

            // The insets place each layer in its own slot of a strip five icons wide, using the
            // first icon's width for all of them. With w = 10 and total = 50, layer 2 is inset 20
            // on the left and 20 on the right, so it covers 20 to 30.
            final LayerDrawable ld = new LayerDrawable(drawables);
            final int w = drawables[0].getIntrinsicWidth();
            final int total = w * 5;
            for (int i = 0; i < 5; i++) {
                if (i < 4) {
                    ld.setLayerInset(i, i * w, 0, total - (i + 1) * w, 0);
                } else {
                    // For the last layer i is 4, so the left inset is 4 * w and the right inset is
                    // 0. It covers the last slot, 40 to 50 when w = 10.
                    final int offset = Math.max(i, 1) * w;
                    ld.setLayerInset(i, offset, 0, 0, 0);
                }
            }
            ivHeart.setImageDrawable(ld);
        }
    }

    /**
     * Fills the level label, star count and level badge inside v, and returns if there is no
     * session or no view. Any exception, such as a missing child view, is printed and stops the
     * steps after it.
     */
    public static void bindLevelInfo(Activity activity, View v) {

        ExecutorService executor = ChatService.executor;
        if (!TrackingInstant.hasSession() || v == null) {
            return;
        }

        try {
            TextView levelText = v.findViewById(R.id.tv_level);
            levelText.setText("Lv " + BuddyStore.getLatestSubIndexLabel());

            TextView stars = v.findViewById(R.id.tv_star_count);
            final Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.star_full);
            // The star icon becomes a 20 dp square in pixels. Its bounds must be set because
            // setCompoundDrawablesRelative uses the drawable's bounds as they are.
            final int wh = Math.round(AppUtil.dpToPx(activity, 20));
            drawable.setBounds(0, 0, wh, wh);
            stars.setCompoundDrawablesRelative(drawable, null, null, null);
            // right-to-left layout puts the space after the count
            if (ViewCompat.getLayoutDirection(v) == 1) {
                stars.setText(BuddyStore.getLatestPosition() + " ");
            } else {
                stars.setText(" " + BuddyStore.getLatestPosition());
            }
            final ImageView badge = v.findViewById(R.id.iv_level_badge);
            // The badge resource comes from LevelActivity.getLevelLimit for the latest sub-index.
            badge.setImageResource(LevelActivity.getLevelLimit(BuddyStore.getLatestSubIndex()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows the small avatar. The id comes from IMWrapper, or else from saved prefs; with neither,
     * the view is left untouched. Any exception is logged under the tag "ReqViewWrap".
     */
    public final void loadAvatar(Activity activity, ImageView avatar, boolean useRoundImage) {
        try {

            String hiNo = IMWrapper.getMyHiNo();
            if (hiNo == null || hiNo.length() == 0) {
                hiNo = AppPrefs.getHiNo(activity);
                if (hiNo == null || hiNo.length() == 0) {
                    return;
                }
            }

            ExecutorService executor = ChatService.executor;
            // A bitmap cached under the user's id wins over everything else. The decode branch
            // below stores under this same key.
            Bitmap b = TrackingInstant.getBitmap(hiNo);

            if (b != null) {
                // Round or plain, the bitmap is wrapped in MyBackgroundDrawable, as in every
                // branch that shows a decoded bitmap.
                Drawable d = new MyBackgroundDrawable(useRoundImage ? new RoundDrawable(activity, b) : new BitmapDrawable(activity.getResources(), b));
                avatar.setImageDrawable(d);
                return;
            }

            String iconLink = IMWrapper.getMyIconLink();
            // With no icon link, the bundled default is decoded and shown in the requested shape,
            // and nothing is fetched.
            if (iconLink == null || iconLink.length() == 0) {
                b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_unknown_default);
                avatar.setImageDrawable(new MyBackgroundDrawable(useRoundImage ? new RoundDrawable(activity, b) : new BitmapDrawable(activity.getResources(), b)));

            } else {
                // The icon file is the link resolved under CdnConfig.fallbackBaseUrl.
                File f = new File(CdnConfig.fallbackBaseUrl, iconLink);
                if (!f.exists()) {
                    Drawable d = ThemeHelper.getDrawableOrNull(activity, R.drawable.avatar_unknown_default);
                    // The placeholder is shown on every miss, even when a fetch is already queued.
                    avatar.setImageDrawable(new MyBackgroundDrawable(d));
                    if (!loading) {
                        loading = true;

                        IMWrapper imWrapper = IMWrapper.getInstance();
                        // On success, the listener posts an ActionRunnable on the UI thread with
                        // this same activity, view and shape.
                        AvatarLoadListener listener = new AvatarLoadListener(this, activity, avatar, useRoundImage);
                        TrackingInstant.queueFetch(activity, iconLink, listener);

                    }

                    return;
                }
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));

                b = BitmapFactory.decodeStream(bis);
                // Cached under the user's id, not the link, so the next call returns at the cache
                // check.
                ChatService.cacheIcon(hiNo, b);
                try {
                    // Close errors are ignored because the bitmap is already decoded.
                    bis.close();
                } catch (Exception ignore) {
                }

                if (b != null) {
                    avatar.setImageDrawable(new MyBackgroundDrawable(useRoundImage ? new RoundDrawable(activity, b) : new BitmapDrawable(activity.getResources(), b)));
                } else {
                    // A file that fails to decode gets the themed default instead.
                    Drawable d = ThemeHelper.getDrawableOrNull(activity, R.drawable.avatar_unknown_default);
                    avatar.setImageDrawable(new MyBackgroundDrawable(d));
                }
            }

        } catch (Exception e) {
            Logger.logException("ReqViewWrap", e);
        }

    }

    /**
     * Shows the large avatar. Unlike loadAvatar, useRoundImage rounds nothing here. It only
     * decides whether the small cached bitmap is shown first while the large one is looked up.
     */
    public final void loadLargeAvatar(Activity activity, ImageView avatar, boolean useRoundImage) {


        try {

            String hiNo = IMWrapper.getMyHiNo();
            if (hiNo == null || hiNo.length() == 0) {
                hiNo = AppPrefs.getHiNo(activity);
                if (hiNo == null || hiNo.length() == 0) {
                    return;
                }
            }

            boolean icon = false;

            if (useRoundImage) {

                final Bitmap b = TrackingInstant.getBitmap(hiNo);
                if (b != null) {
                    avatar.setImageBitmap(b);
                    icon = true;
                }
            }

            final String getIconLink = IMWrapper.getMyIconLink();
            // Continues when an icon link exists. Otherwise the large default image is used, unless
            // a small bitmap is already shown.
            if (!(getIconLink == null || getIconLink.length() == 0) ) {

                // The large image uses the icon link plus "_l" as its cache key and file name. For
                // example, link abc gives abc_l.
                final String largeIcon = getIconLink + "_l";
                final Bitmap b = TrackingInstant.getBitmap(largeIcon);
                if (b != null) {
                    avatar.setImageBitmap(b);
                } else {

                    final File file = new File(CdnConfig.fallbackBaseUrl, largeIcon);
                    if (!file.exists()) {
                        // Once a fetch is queued, later misses change nothing and the view keeps
                        // whatever it shows.
                        if (!loading) {
                            loading = true;

                            // The large default is set only when no small bitmap was shown above,
                            // so a real picture is not replaced by a placeholder.
                            if (!icon) {
                                avatar.setImageResource(R.drawable.avatar_unknown_default_large);
                            }

                            IMWrapper imWrapper = IMWrapper.getInstance();
                            // Kind 0 makes the listener call loadLargeAvatar again on the UI
                            // thread with useRoundImage false. That call then finds the file on
                            // disk.
                            AvatarUpdateListener listener = new AvatarUpdateListener(this, activity, avatar, 0);
                            TrackingInstant.queueFetch(activity, largeIcon, listener);
                        }
                    } else {
                        final BufferedInputStream bis = new BufferedInputStream((new FileInputStream(file)));
                        final Bitmap dBitmap = BitmapFactory.decodeStream(bis);
                        // Cached under the large key, so the next call stops at the large cache
                        // check.
                        ChatService.cacheIcon(largeIcon, dBitmap);
                        try {
                            bis.close();
                        } catch (Exception ignore) {
                        }
                        if (dBitmap != null) {
                            avatar.setImageBitmap(dBitmap);
                        } else {
                            avatar.setImageResource(R.drawable.avatar_unknown_default_large);
                        }
                    }
                }

            } else if (!icon) {

                // No icon link and no small bitmap shown, so the large default fills the view.
                avatar.setImageResource(R.drawable.avatar_unknown_default_large);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
