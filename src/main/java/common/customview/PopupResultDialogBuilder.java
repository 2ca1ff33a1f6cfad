/*
 * Builds a result popup from an inflated layout. It fills three rows with the match, like and
 * crystal counts, starts a pulsing background and a fade-in icon, and then shows the dialog. The
 * dialog is created from the builder through runOnUiThread. If showResultDialog is called before
 * that dialog exists, the showAfterLoad flag makes createDialog show it once it has been built. A
 * video-reward button is shown only if the ad manager reports a loaded ad when the dialog is
 * created.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import live.brainbattle.R;

import app.renlarel.InterstitialAdManager;

import app.billing.AppUtil;

/**
 * Support watch video to get value option.
 */
public class PopupResultDialogBuilder extends AlertDialog.Builder {

    private static final int SHOW_TYPE_FAN = 0;
    private static final int SHOW_TYPE_ADMOB_REWARDS = 1;
    private static final String TAG = "PopupResultDiag";

    /**
     * mTotalView is inflated once, so the dialog and every later showResultDialog call update this
     * same view tree.
     */
    private final Activity mContext;
    private final View mTotalView;
    private final InterstitialAdManager mBannerHelper;

    /**
     * Stays null until createDialog runs. showDialogInternal checks it to decide whether to show
     * now or later.
     */
    private Dialog mDialog = null;

    private int mMatchCount, mLikeCount, mCrystalCount;

    public PopupResultDialogBuilder(final Activity context, final InterstitialAdManager bannerHelper) {
        super(context, 0);
        mContext = context;
        mBannerHelper = bannerHelper;

        mTotalView = LayoutInflater.from(mContext).inflate(R.layout.custom_popup_result_dialog, null, false);
        setView(mTotalView);

        ////create the rewards dialog when an ad is available.
        _loadAdmobRewardVideoAd();

        setCancelable(true);
    }

    /**
     * Field initializers run before the constructor body, so this is false before the constructor
     * starts dialog creation.
     */
    private boolean showAfterLoad = false;


    ////create the Admob rewards video dialog if an AD is available
    private void _loadAdmobRewardVideoAd() {
        // If no ad is loaded at construction, the dialog is still created, without the video
        // button, so later showResultDialog calls still show the results.
        if (!mBannerHelper.isAdLoaded()) {
            // When the constructor runs on the UI thread, runOnUiThread runs createDialog at once,
            // before the constructor returns.
            mContext.runOnUiThread(() -> createDialog(SHOW_TYPE_ADMOB_REWARDS));
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createDialog(SHOW_TYPE_ADMOB_REWARDS);
            }
        });
    }

    private void createDialog(final int showType) {
        // create() builds the dialog from the builder's current settings, including the view set
        // in the constructor.
        AlertDialog diag = create();
        final Dialog dialog = diag;
        try {
            // A transparent window background lets the inflated layout draw its own shape. A
            // failure here is only logged.
            diag.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ////dismiss dialog when click closeButton
        mTotalView.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView iv = (ImageView) mTotalView.findViewById(android.R.id.icon);
        Button button1 = (Button) mTotalView.findViewById(android.R.id.button1);

        // This branch hides the native-ad header and moves the results list 30 dp down in its
        // place.
        if (showType == SHOW_TYPE_ADMOB_REWARDS) {
            mTotalView.findViewById(R.id.nativeAdTitle).setVisibility(View.GONE);
            mTotalView.findViewById(R.id.layout_sponsored).setVisibility(View.GONE);
            LinearLayout customView = (LinearLayout) mTotalView.findViewById(android.R.id.custom);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customView.getLayoutParams();
            final int evenPadding = AppUtil.dpToPx(mContext, 30);
            params.topMargin += evenPadding;
            customView.setLayoutParams(params);

            // The button text depends on the stored "gender" value in the "rxs" preferences. It is
            // treated as 0 when no value is stored.
            if (mContext.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("gender", 0) == 0) {
                button1.setText(R.string.watch_video_get_free_pts);
            } else {
                button1.setText(R.string.watch_video_get_free_crystals);
            }


            // The button is made visible only if an ad is loaded at creation time.
            if (mBannerHelper.isAdLoaded()) {
                button1.setVisibility(View.VISIBLE);
                button1.setOnClickListener(v -> {});
            }

            dialog.setOnCancelListener(dialog1 -> {});
            dialog.setOnDismissListener(dialog12 -> {});
        }

        mDialog = dialog;
        // Shows the dialog here if a result arrived before the dialog existed.
        if (showAfterLoad) {
            showDialogInternal();
        }
    }

    ////show dialog
    private void showDialogInternal() {
        try {
            // No dialog yet: the flag is set and the counts already stored in the fields are
            // applied when createDialog calls back here.
            if (mDialog == null) {
                showAfterLoad = true;
                return;
            }
            // The first three children of the custom container must each hold a text1 view, in the
            // order match, like, crystal. If they do not, the exception is logged and the dialog
            // is not shown.
            ViewGroup listView = (ViewGroup) mTotalView.findViewById(android.R.id.custom);

            View v1 = listView.getChildAt(0);
            ((TextView) (v1.findViewById(android.R.id.text1))).setText(String.valueOf(mMatchCount));

            View v2 = listView.getChildAt(1);
            ((TextView) (v2.findViewById(android.R.id.text1))).setText(String.valueOf(mLikeCount));

            View v3 = listView.getChildAt(2);
            ((TextView) (v3.findViewById(android.R.id.text1))).setText(String.valueOf(mCrystalCount));

            startBgAnim();

            ImageView idImageView = (ImageView) mTotalView.findViewById(android.R.id.icon);
            Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            idImageView.startAnimation(anim);

            mDialog.show();
        } catch (Exception e) { e.printStackTrace(); }
    }

    ////start the animation of background
    private void startBgAnim() {
        View bgView = (View) mTotalView.findViewById(android.R.id.background);

        // Fades from transparent to opaque over 500 ms and back again, with no end. Each full
        // pulse takes one second.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        long delay = 500;
        animation.setDuration(delay);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());

        bgView.startAnimation(animation);
    }

    ////show result dialog
    public void showResultDialog(final int matchCount, final int likeCount, final int crystalCount) {
        // The counts are kept in fields so that a show that is deferred until the dialog is
        // created still uses them.
        mMatchCount = matchCount;
        mLikeCount = likeCount;
        mCrystalCount = crystalCount;
        showDialogInternal();
    }
}
