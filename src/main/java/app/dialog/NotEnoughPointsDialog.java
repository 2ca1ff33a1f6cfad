/*
 * Dialog that tells the user they lack points and offers two buttons. The first opens the
 * buy-points screen and the second only closes the dialog. It can be dismissed by back or by an
 * outside touch.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import live.brainbattle.R;

import app.billing.AppUtil;
import app.call.AvatarHelper;

public final class NotEnoughPointsDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;

    public NotEnoughPointsDialog(Activity activity) {
        super(activity, R.style.dialog);
        AppUtil.setDialogDimAmount(this, 0.65f);
        this.activity = activity;
        setContentView(R.layout.dialog_not_enough_points);
        ((Button) findViewById(android.R.id.button1)).setText(activity.getString(R.string.user_points));
        ((Button) findViewById(android.R.id.button1)).setOnClickListener(this);
        ((Button) findViewById(android.R.id.button2)).setText(activity.getString(R.string.become_vip));
        ((Button) findViewById(android.R.id.button2)).setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        // Opens the buy-points screen first, then dismisses. Any exception from dismiss is
        // swallowed.
        case android.R.id.button1:
            AvatarHelper.openBuyPoints(activity);
            try {
                dismiss();
            } catch (Exception igone) {
            }
            break;
        case android.R.id.button2:
            try {
                dismiss();
            } catch (Exception igone) {
            }
            break;
        }
    }


    @Override
    protected final void onStart() {
        super.onStart();
        final TextView tv = (TextView) findViewById(android.R.id.text1);
        final TextView tv2 = (TextView) findViewById(android.R.id.text2);
        tv.setText(activity.getString(R.string.fever_ask_to_add_points));
        // The secondary text is cleared each time the dialog starts.
        tv2.setText("");
        ((Button) findViewById(android.R.id.button1)).setText(getContext().getString(R.string.ok));
        ((Button) findViewById(android.R.id.button2)).setText(getContext().getString(R.string.cancel));
    }
}
