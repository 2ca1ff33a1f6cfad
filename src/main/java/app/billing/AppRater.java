/*
 * Decides when to show a rate-this-app dialog and keeps its counters in the app's private
 * preferences, which are named after the package. The constructor loads the saved state once. Each
 * promptToRate call raises the use count, saves, and tests the thresholds. Other classes in the
 * package change the decline and rated flags through the static helpers, but those changes only
 * reach storage when savePreferences or a later promptToRate writes them.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import live.brainbattle.MainActivity;
import live.brainbattle.R;
import theme.ThemeHelper;

@SuppressLint("CommitPrefEdits")
public final class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;

    private final static int USES_UNTIL_PROMPT = 10;

    /**
     * At -1 the event test passes for any count of zero or more, so the default of 0 significant
     * events never holds the prompt back.
     */
    private final static int EVENTS_UNTIL_PROMPT = -1;

    private final static int DAYS_BEFORE_REMINDING = 1;

    private AppCompatActivity act;

    /**
     * Null until the first promptToRate call unless a saved value exists; a null date is stored as
     * -1 and read back as null.
     */
    private Date firstUseDate;

    private Date reminderRequestDate;

    private int useCount;

    private int sigEventCount;

    private int currentVersion;

    private boolean ratedCurrentVersion;

    private boolean declinedToRate;

    /**
     * Loads saved state only when the first-use key exists; otherwise every field keeps its Java
     * default: null dates, zero counts, false flags.
     */
    public AppRater(MainActivity activity) {
        act = activity;

        SharedPreferences pmp = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
        if (pmp.contains("APPIRATER_FIRST_USE_DATE")) {
            long fudTime = pmp.getLong("APPIRATER_FIRST_USE_DATE", -1L);
            if (-1L != fudTime) {
                firstUseDate = new Date(fudTime);
            }

            long rrdTime = pmp.getLong("APPIRATER_REMINDER_REQUEST_DATE", -1L);
            if (-1L != rrdTime) {
                reminderRequestDate = new Date(rrdTime);
            }

            useCount = pmp.getInt("APPIRATER_USE_COUNT", 0);

            sigEventCount = pmp.getInt("APPIRATER_SIG_EVENT_COUNT", 0);

            currentVersion = pmp.getInt("APPIRATER_CURRENT_VERSION", 0);

            ratedCurrentVersion = pmp.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false);

            declinedToRate = pmp.getBoolean("APPIRATER_DECLINED_TO_RATE", false);
        }
    }

    private void writePreferences() {
        SharedPreferences pmp = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor pbe = pmp.edit();

        pbe.putLong("APPIRATER_FIRST_USE_DATE", firstUseDate != null ? firstUseDate.getTime() : -1L);

        pbe.putLong("APPIRATER_REMINDER_REQUEST_DATE", reminderRequestDate != null ? reminderRequestDate.getTime() : -1L);

        pbe.putInt("APPIRATER_USE_COUNT", useCount);

        pbe.putInt("APPIRATER_SIG_EVENT_COUNT", sigEventCount);

        pbe.putInt("APPIRATER_CURRENT_VERSION", currentVersion);

        pbe.putBoolean("APPIRATER_RATED_CURRENT_VERSION", ratedCurrentVersion);

        pbe.putBoolean("APPIRATER_DECLINED_TO_RATE", declinedToRate);

        pbe.apply();
    }

    public final void promptToRate() {
        // Falls back to -1 when the package manager cannot find this app's own package.
        int relevantVersion = -1;
        try {
            PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            int appVersionCode = pi.versionCode;
            relevantVersion = appVersionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // version stays -1
        }
        currentVersion = relevantVersion;

        if (firstUseDate == null) {
            firstUseDate = new Date();
        }

        // The count is saved before the checks run, so every call is recorded whether or not the
        // dialog appears.
        ++useCount;

        writePreferences();

        Date now = new Date();

        boolean promptForRating = false;
        // Three days is 3 × 86,400,000 = 259,200,000 ms, which still fits in an int. The reminder
        // test is reached only when all of these hold: three days since first use, at least ten
        // uses, enough events, and neither declined nor rated.
        if (now.getTime() - firstUseDate.getTime() >= DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
            if (useCount >= USES_UNTIL_PROMPT) {
                if (sigEventCount >= EVENTS_UNTIL_PROMPT) {
                    if (!declinedToRate && !ratedCurrentVersion) {
                        if (null != reminderRequestDate) {
                            // The difference is reminder time minus now, so the prompt shows only
                            // when the stored reminder lies at least 86,400,000 ms (one day) after
                            // the current time.
                            promptForRating = reminderRequestDate.getTime() - now.getTime() >= DAYS_BEFORE_REMINDING * 24 * 60 * 60 * 1000;
                        } else {
                            promptForRating = true;
                        }
                    }
                }
            }
        }

        if (promptForRating) {
            Dialog rateDialog = new Dialog(act, R.style.dialog_special);
            AppUtil.setDialogDimAmount(rateDialog, 0.75f);

            rateDialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;

            Resources res = act.getResources();

            rateDialog.setContentView(R.layout.zappirater);

            TextView titl = (TextView) rateDialog.findViewById(R.id.appirater_title);
            ThemeHelper.applyHeaderColors(titl);
            TextView tl = (TextView) rateDialog.findViewById(R.id.appirater_message_area);
            tl.setText(res.getString(R.string.APPIRATER_MESSAGE));

            Button b = (Button) rateDialog.findViewById(R.id.appirater_rate_button);
            ThemeHelper.applyViewColor(b);
            b.setText(res.getString(R.string.APPIRATER_RATE_BUTTON));

            Button b1 = (Button) rateDialog.findViewById(R.id.appirater_cancel_button);
            ThemeHelper.applyViewColor(b1);

            // Taps outside do not dismiss the dialog, but a back press still cancels it and
            // reaches the cancel listener set below.
            rateDialog.setCanceledOnTouchOutside(false);

            b.setOnClickListener(new MarketClickListener(this, rateDialog));
            b1.setOnClickListener(new RateListClickListener(this, rateDialog));

            rateDialog.setOnCancelListener(new DialogCancelListener(this));

            rateDialog.show();
        }
        return;
    }

    /**
     * Changes only the in-memory flag; it is lost unless savePreferences or a later promptToRate
     * writes it.
     */
    public static void declineRating(AppRater rater) {
        rater.declinedToRate = true;
    }

    /**
     * Package-level accessors let other classes in this package reach the activity and set state
     * without the fields being public.
     */
    static AppCompatActivity getActivity(AppRater rater) {
        return rater.act;
    }

    static void setDeclinedToRate(AppRater rater) {
        rater.declinedToRate = true;
    }

    static void setRatedCurrentVersion(AppRater rater) {
        rater.ratedCurrentVersion = true;
    }

    /**
     * Persists whatever flags the setters above have changed; apply() writes asynchronously.
     */
    static void savePreferences(AppRater rater) {
        rater.writePreferences();
    }
}
