/*
 * Builds an androidx AlertDialog around one inflated layout with a header title, banner images, a
 * top icon and an EditText, so a caller can collect a line of text. The constructor keeps the
 * inflated view in mTotalView; the hint, input type, message, title and icon setters all write
 * into that view, and each returns the builder for chaining. show creates and shows the dialog,
 * adds the shake animation for ANIM_TYPE_SHAKE and clears the window background, returning null if
 * any step throws.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import theme.ThemeHelper;

import live.brainbattle.R;

public class CustomAlertBuilderEtNew extends AlertDialog.Builder {

    public static final int ANIM_TYPE_SHAKE = 1;
    public static final int ANIM_TYPE_NONE = 0;
    protected View mTotalView;
    private Context mContext;
    private final int mAnimationType;
    private boolean mCancelable = true;
    private EditText mEditText;

    public CustomAlertBuilderEtNew(Activity context, int animationType) {
        super(context);
        mAnimationType = animationType;
        mContext = context;
        View messageView = context.getLayoutInflater().inflate(R.layout.custom_alert_builder_et, null, false);
        mEditText = (EditText) messageView.findViewById(R.id.et);
        setView(messageView);
        mTotalView = messageView;
    }

    /**
     * Both arguments are drawable resource ids, set as the backgrounds of iv_banner and
     * iv_banner_img respectively.
     */
    public CustomAlertBuilderEtNew setBanner(int drawable, int img) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(drawable);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(img);
        return this;
    }

    public AlertDialog.Builder setHint(CharSequence msg) {
        mEditText.setHint(msg);
        return this;
    }

    public AlertDialog.Builder setHint(int resId) {
        mEditText.setHint(resId);
        return this;
    }

    /**
     * type takes the android.text.InputType flags accepted by EditText.setInputType, for example a
     * number or password variant.
     */
    public CustomAlertBuilderEtNew setInputType(int type) {
        mEditText.setInputType(type);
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

    /**
     * The message fills the EditText as editable starting text rather than appearing as a fixed
     * label.
     */
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        mEditText.setText(message);
        return this;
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

            // Only type 1 (ANIM_TYPE_SHAKE) changes the animation. It is set before show().
            if (mAnimationType == 1) {
                dialog.getWindow().setWindowAnimations(R.style.anim_shake);
            }

            dialog.show();
            // The background is cleared only after show(), once the dialog's window and decor view
            // exist, so the default window background does not draw behind the inflated layout.
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            return dialog;
        } catch (Exception e) {
            // Any failure while creating or showing is printed and the method returns null, so
            // callers must check the result before using it.
            e.printStackTrace();
        }
        return null;
    }

    public AlertDialog showList(boolean cancelable) {
        mCancelable = cancelable;
        return show();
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


    public CustomAlertBuilderEtNew setTopIcon(int resId) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(resId);
        return this;
    }

}
