/*
 * Handles a tap that records the rating as declined, saves that choice before opening
 * RateListActivity with extra value 3, and then dismisses the dialog, ignoring any dismiss error.
 */
package app.billing;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.velbetro.sayhi.RateListActivity;

final class RateListClickListener implements View.OnClickListener {

    final AppRater owner;
    final Dialog d;


    RateListClickListener(final AppRater owner, final Dialog d) {
        super();
        this.owner = owner;
        this.d = d;
    }

    @Override
    public final void onClick(final View view) {
        AppRater.declineRating(owner);
        AppRater.savePreferences(owner);
        final Intent theIntent = new Intent(AppRater.getActivity(owner), RateListActivity.class);
        theIntent.putExtra("live.10.dt", 3);
        AppRater.getActivity(owner).startActivity(theIntent);
        try {
            d.dismiss();
        } catch (final Exception ignored) {
        }

    }
}
