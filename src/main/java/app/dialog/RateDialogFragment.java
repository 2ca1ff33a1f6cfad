/*
 * Builds a rating dialog with a star bar, a label for each star value, title and description
 * fields, and a commit button. newInstance stores the inputs in an arguments Bundle, which
 * onCreateDialog reads back to fill the inflated layout. RatingLabelListener keeps the label in
 * step with the bar, and RatingSubmitListener sends the rating and closes the dialog. The
 * UpdateListener is kept in a field and reached by the submit path through getCallback.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.call.ui.UpdateListener;

import live.brainbattle.R;

public class RateDialogFragment extends DialogFragment {

    /**
     * Set only by newInstance; it is not part of the arguments Bundle.
     */
    private UpdateListener callback;

    public static RateDialogFragment newInstance(int rate, UpdateListener callback, String title) {
        RateDialogFragment frag = new RateDialogFragment();
        frag.callback = callback;


        Bundle args = new Bundle();
        args.putString("icon", "");
        args.putString("usr", title);
        args.putInt("rate", rate);
        // newInstance always writes edit as false, so dialogs made through it hide the delete
        // button and never read the title and desc keys.
        args.putBoolean("edit", false);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate, null);

        Bundle b = getArguments();
        boolean edit = b.getBoolean("edit");
        // The icon string is read but not used; head_icon is looked up but never set.
        b.getString("icon");
        String title = b.getString("usr");
        int rate = b.getInt("rate");


        ImageView head_icon = convertView.findViewById(R.id.iv_head_icon);
        ((TextView) convertView.findViewById(R.id.tv_head_title)).setText(title);

        RatingBar ratingBar = convertView.findViewById(R.id.ratingbar);
        ratingBar.setRating(rate);

        TextView tvRateTitle = convertView.findViewById(R.id.tv_rate_text);
        String[] rateTexts = getResources().getStringArray(R.array.rate_title);
        // The rating indexes rate_title at rate - 1, so it must lie between 1 and the array
        // length. For example, rate 3 shows the third label, while rate 0 would throw
        // ArrayIndexOutOfBoundsException.
        tvRateTitle.setText(rateTexts[rate - 1]);
        ratingBar.setOnRatingBarChangeListener(new RatingLabelListener(tvRateTitle, rateTexts));


        Button submit_btn = convertView.findViewById(R.id.btn_commit);
        Button btnDelete = convertView.findViewById(R.id.btn_delete);
        EditText editTitle = convertView.findViewById(R.id.et_rate_title);
        EditText editContent = convertView.findViewById(R.id.et_rate_desc);


        // Edit mode pre-fills both fields from the title and desc arguments and wires delete to
        // CancelClickListener; otherwise the delete button is removed from the layout.
        if (edit) {
            String etitle = b.getString("title");
            String econtent = b.getString("desc");


            editTitle.setText(etitle);
            editContent.setText(econtent);


            btnDelete.setOnClickListener(new CancelClickListener(this));
        } else {
            btnDelete.setVisibility(View.GONE);
        }
        // The submit listener reads the fields and the bar at click time, not their values now.
        submit_btn.setOnClickListener(new RatingSubmitListener(this, editTitle, editContent, ratingBar));

        AlertDialog.Builder b2 = new AlertDialog.Builder(getActivity());
        b2.setView(convertView);

        Dialog d = b2.create();

        Window window = d.getWindow();
        // Clearing the window background leaves the inflated layout as the only visible
        // background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return d;
    }

    /**
     * Static accessor that lets other classes in the package read the private callback.
     */
    static UpdateListener getCallback(RateDialogFragment fragment) {
        return fragment.callback;
    }

}
