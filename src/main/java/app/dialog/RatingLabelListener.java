/*
 * Rating bar listener that shows the text label for the chosen star count, forcing the rating up
 * to at least one star. Changes that do not come from the user are ignored.
 */
package app.dialog;

import android.widget.RatingBar;
import android.widget.TextView;

final class RatingLabelListener implements RatingBar.OnRatingBarChangeListener {

    final TextView label;
    final String[] labels;


    @Override
    public final void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
        if (fromUser) {
            if (rating < 1) {
                rb.setRating(1);
                rating = 1;
            }
            // The rating is rounded to the nearest star, so 3.5 rounds to 4 and shows labels[3].
            label.setText(labels[Math.round(rating) - 1]);
        }
    }


    /**
     * Each entry of arr maps to one star, so arr needs at least as many entries as the bar's star
     * count.
     */
    RatingLabelListener(TextView label, String[] arr) {
        this.label = label;
        this.labels = arr;
    }


}
