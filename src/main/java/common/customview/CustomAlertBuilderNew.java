/*
 * Builds an androidx AlertDialog from an inflated message layout, by default custom_alert_dialog,
 * with a title, message text, banner, top icon and action and cancel buttons that the caller wires
 * to View click listeners. The three constructors all end in the four-argument one; with
 * isListView true nothing is inflated, mTotalView and mMessage stay null, and setTitle and setIcon
 * fall back to the platform builder. show creates and shows the dialog, applies the shake
 * animation for type 1, clears the window background, and only in list mode sets outside-touch
 * cancelling from mCancelable.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import theme.ThemeHelper;

import live.brainbattle.R;

public class CustomAlertBuilderNew extends AlertDialog.Builder {

    public static final int ANIM_TYPE_SHAKE = 1;
    public static final int ANIM_TYPE_NONE = 0;
    protected View mTotalView;
    private final boolean mIsListView;
    private Context mContext;
    private TextView mMessage;
    private final int mAnimationType;
    private boolean mCancelable = true;

    public CustomAlertBuilderNew(Activity context, int animationType) {
        this(context, animationType, false, R.layout.custom_alert_dialog);
    }

    public CustomAlertBuilderNew(Activity context, int animationType, int layoutId) {
        this(context, animationType, false, layoutId);
    }

    /**
     * layoutId is used only when isListView is false; a layout passed here needs the ids the
     * setters look up, such as R.id.message and R.id.title.
     */
    public CustomAlertBuilderNew(Activity context, int animationType, boolean isListView, int layoutId) {
        super(context);
        mAnimationType = animationType;
        mIsListView = isListView;
        mContext = context;
        if (!isListView) {
            View messageView = context.getLayoutInflater().inflate(layoutId, null, false);
            mMessage = (TextView) messageView.findViewById(R.id.message);
            setView(messageView);
            mTotalView = messageView;
        }
    }

    public CustomAlertBuilderNew setBanner(int drawable, int img) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(drawable);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(img);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        if (mTotalView != null) {
            TextView titleText = (TextView) mTotalView.findViewById(R.id.title);
            titleText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        } else {
            return super.setIcon(icon);
        }
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * Sets the label from a string resource, makes bt_cancel visible and attaches the listener;
     * nothing here dismisses the dialog on click, so the listener has to call dismiss on the shown
     * dialog itself.
     */
    public CustomAlertBuilderNew setOnActionCancelListener(int resId, View.OnClickListener listener) {
        Button bt_cancel = (Button) mTotalView.findViewById(R.id.bt_cancel);
        bt_cancel.setText(resId);
        bt_cancel.setVisibility(View.VISIBLE);
        bt_cancel.setOnClickListener(listener);
        return this;
    }

    public CustomAlertBuilderNew setOnActionListener(int resId, View.OnClickListener listener) {
        return setOnActionListener(mContext.getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView titleText = (TextView) mTotalView.findViewById(R.id.title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            ThemeHelper.applyHeaderColors(titleText);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    @Override
    public AlertDialog show() {
        try {
            AlertDialog dialog = super.create();

            if (mAnimationType == 1) {
                dialog.getWindow().setWindowAnimations(R.style.anim_shake);
            }

            dialog.show();
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

            // Outside-touch cancelling is set only in list mode; with the inflated layout the
            // dialog keeps the platform default.
            if (mIsListView) {
                if (mCancelable) {
                    dialog.setCanceledOnTouchOutside(true);
                } else {
                    dialog.setCanceledOnTouchOutside(false);
                }
            }

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the cancel flag read by show, which only has an effect when the builder was built with
     * isListView true. The background is cleared again on the returned dialog, and a null from a
     * failed show is passed through.
     */
    public AlertDialog showList(boolean cancelable) {
        mCancelable = cancelable;
        AlertDialog alertDialog = show();
        if (alertDialog != null) {
            alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        return alertDialog;
    }

    public CustomAlertBuilderNew setTopIcon(int resId) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(resId);
        return this;
    }

    public CustomAlertBuilderNew setTopIcon(Drawable resId) {
        ((ImageView) mTotalView.findViewById(R.id.iv_icon)).setImageDrawable(resId);
        return this;
    }

    /**
     * Unlike setOnActionCancelListener this does not change the button's visibility, so bt_action
     * shows as the layout declares it.
     */
    public CustomAlertBuilderNew setOnActionListener(String text, View.OnClickListener listener) {
        Button bt_action = (Button) mTotalView.findViewById(R.id.bt_action);
        bt_action.setText(text);
        bt_action.setOnClickListener(listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    @Override
    public AlertDialog.Builder setIcon(int resId) {
        return setIcon(mContext.getDrawable(resId));
    }

    @Override
    public AlertDialog.Builder setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

}
