/*
 * Builds an AlertDialog whose content is one inflated layout holding a header title and a single
 * EditText, and reads the typed text back through getText. The constructor inflates the layout,
 * hands it to setView and keeps it in mTotalView, so the title, icon, sub-title and message
 * setters write into that view instead of the platform dialog fields. show creates the dialog,
 * gives it the shake window animation for type 1, and lets a touch outside cancel it.
 */
package common.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import theme.ThemeHelper;

import live.brainbattle.R;

public class CustomAlertBuilderEt extends AlertDialog.Builder {

    /**
     * Public, so callers can read or change the EditText directly as well as through getText and
     * setMessage.
     */
    public EditText mMessage;
    private View mTotalView;
    private Context mContext;
    private final int mAnimationType;

    public CustomAlertBuilderEt(Activity context, int animationType, String hint) {
        super(context);
        mAnimationType = animationType;
        mContext = context;
        View messageView = context.getLayoutInflater().inflate(R.layout.custom_alert_builder_et, null, false);
        mMessage = (EditText) messageView.findViewById(R.id.et);
        setView(messageView);
        mTotalView = messageView;
        // Header colours are applied once here at construction; setTitle in this class changes
        // only the text and visibility.
        ThemeHelper.applyHeaderColors((TextView) mTotalView.findViewById(R.id.title));
        mMessage.setHint(hint);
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
     * The message becomes the EditText's starting content rather than a fixed label, so the user
     * can edit it and getText returns the edited value.
     */
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {

        mMessage.setText(message);

        return this;
    }

    /**
     * Does nothing if mTotalView is null; otherwise fills the sub_title view of the inflated
     * layout and makes it visible.
     */
    public void setSubTitle(CharSequence message) {
        if (mTotalView != null) {
            TextView textView = (TextView) mTotalView.findViewById(R.id.sub_title);
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView titleText = (TextView) mTotalView.findViewById(R.id.title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.create();

        int currentapiVersion = 3; // cupcake to be default
        try {
            currentapiVersion = android.os.Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            currentapiVersion = 3;
        }

        // The shake animation is applied only when the SDK level is above 11 and the animation
        // type is 1; for example SDK 30 with type 0 keeps the default window animation.
        if (currentapiVersion > 11) {
            if (mAnimationType == 1) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
            }
        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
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

    public String getText() {
        return mMessage.getText().toString();
    }
}
