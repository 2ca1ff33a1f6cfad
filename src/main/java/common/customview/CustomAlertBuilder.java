/*
 * Builds AlertDialogs that put the title, icon and message into an inflated layout instead of the
 * standard dialog parts, unless the builder is in list mode. In list mode nothing is inflated:
 * title and icon calls go to the base builder, and showList controls touch-outside cancelling.
 * show creates the dialog and can set a shake window animation before showing it. Any failure in
 * show returns null instead of a dialog.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import theme.ThemeHelper;

import live.brainbattle.R;

import app.billing.AppUtil;

public class CustomAlertBuilder extends AlertDialog.Builder {

    public final static int ANIM_TYPE_NONE = 0;
    public final static int ANIM_TYPE_SHAKE = 1;
    protected View mTotalView;
    private final boolean mIsListView;
    private final int mAnimationType;
    private TextView mMessage;
    private Context mContext;
    private boolean mCancelable = true;

    public CustomAlertBuilder(Activity context, int nAnimType) {
        this(context, nAnimType, false);
    }

    public CustomAlertBuilder(Activity context, int nAnimType, boolean isListView) {
        super(context);
        this.mAnimationType = nAnimType;
        this.mIsListView = isListView;
        this.mContext = context;
        // List builders keep the standard dialog content so that list items can fill it. Other
        // builders get the inflated layout with the themed background.
        if (!mIsListView) {
            final LayoutInflater inflater = context.getLayoutInflater();
            View vMessage = inflater.inflate(R.layout.custom_alert_builder, null, false);
            mMessage = vMessage.findViewById(R.id.message);
            super.setView(vMessage);
            ThemeHelper.applyBackground(vMessage);
            mTotalView = vMessage;
        }
    }

    /**
     * The layout should contain views with ids message and title if setMessage, setTitle or
     * setIcon are used. Unlike the public constructor, this one applies no theme background.
     */
    protected CustomAlertBuilder(Activity context, int nAnimType, int layout) {
        super(context);
        this.mAnimationType = nAnimType;
        this.mIsListView = false;
        this.mContext = context;
        final LayoutInflater inflater = context.getLayoutInflater();
        View vMessage = inflater.inflate(layout, null, false);
        mMessage = vMessage.findViewById(R.id.message);
        super.setView(vMessage);
        mTotalView = vMessage;
    }

    @Override
    public AlertDialog.Builder setMessage(int message) {
        // Resolving the string first sends it through the CharSequence override, which writes into
        // the inflated view.
        return setMessage(mContext.getString(message));
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIcon(mContext.getDrawable(iconId));
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable iconDrawable) {
        // The icon becomes the left compound drawable of the layout's title view, rather than the
        // dialog's own icon.
        if (mTotalView != null) {
            TextView titleTextView = mTotalView.findViewById(R.id.title);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
            return this;
        } else {
            return super.setIcon(iconDrawable);
        }
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // This writes into the inflated message view, which exists only for builders created
        // outside list mode.
        mMessage.setText(message);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView titleTextView = mTotalView.findViewById(R.id.title);
            // The title view is made visible here, so a layout can leave it hidden until a title
            // is set.
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
            ThemeHelper.applyHeaderColors(titleTextView);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    public AlertDialog.Builder setCustomTitle(int titleId) {
        return setCustomTitle(mContext.getString(titleId));
    }

    /**
     * Builds a white-text header view with the title background and theme colours, and hands it to
     * the base builder as the custom title.
     */
    public AlertDialog.Builder setCustomTitle(CharSequence title) {
        TextView titleView = new TextView(mContext);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundResource(R.drawable.alert_dialog_title_header);
        ThemeHelper.applyHeaderColors(titleView);
        titleView.setText(title);
        super.setCustomTitle(titleView);
        // Padding is set after the background because assigning a background can replace the
        // view's padding with the drawable's own.
        int padding8dp = AppUtil.dpToPx(mContext, 8);
        titleView.setPadding(padding8dp, padding8dp, padding8dp, padding8dp);
        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            // The dialog is created rather than shown directly, so its window animation and cancel
            // behaviour can be set before it appears.
            AlertDialog dlg = super.create();
            int sdkVersion = 3;
            try {
                sdkVersion = Build.VERSION.SDK_INT;
            } catch (NumberFormatException nfe) {
            }
            // The shake window animation applies only when it was requested at construction.
            if (sdkVersion > 11 && mAnimationType == ANIM_TYPE_SHAKE) {
                dlg.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
            }
            // Touch-outside cancelling is set only in list mode, following the flag stored by
            // showList; other builders keep the dialog default.
            if (mIsListView) {
                if (mCancelable) {
                    dlg.setCanceledOnTouchOutside(true);
                } else {
                    dlg.setCanceledOnTouchOutside(false);
                }
            }
            dlg.show();
            return dlg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AlertDialog showList(boolean cancelable) {
        // The stored flag affects only list-mode builders when show runs.
        this.mCancelable = cancelable;
        return this.show();
    }
}
