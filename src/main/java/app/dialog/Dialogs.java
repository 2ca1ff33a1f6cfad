/*
 * Builds and shows several of the app's dialogs, and the report-abuse dialog carries the most
 * logic. Its target comes from a static field that setReportTarget must fill first. On submit, the
 * dialog reads the latest stored chat rows for that target, formats them as history and sends the
 * target and the history on BuddyStore.executor. The notification hint fragment registers its
 * permission launcher with a CallbackAdapter, which handles the result.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.billing.AppUtil;
import app.billing.BillingManager;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.chat.Contact;
import app.provider.AimPadNotes;
import app.request.ReportRequest;

import logging.Logger;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.points.BuyPointsActivity;

import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;

import live.aha.activity.MatchFlipActivity;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

public final class Dialogs {
    /**
     * Empty until setReportTarget is called. It is shared by all report dialogs, so the last value
     * set wins.
     */
    private static String reportTarget = "";

    public static Dialog createReportAbuseDialog(Activity activity){
        return new ReportAbuseDialog(activity);
    }

    private static final class ReportAbuseDialog extends Dialog implements View.OnClickListener {
        private final Activity activity;

        public ReportAbuseDialog(Activity activity) {
            super(activity, R.style.dialog);
            // The layout must supply button1 for submit, button2 for cancel and an EditText with
            // id et, which onClick reads.
            AppUtil.setDialogDimAmount(this, 0.65f);
            this.activity = activity;
            setContentView(R.layout.z_dialog_report_abuse);

            findViewById(android.R.id.button1).setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        /**
         * Runs on BuddyStore.executor. A non-zero result from send is only logged, and the user
         * sees no error.
         */
        public static void sendReport(ReportAbuseDialog dialog, String reportTarget, String history) {
            final ReportRequest reportRequest = new ReportRequest(dialog.activity, reportTarget, history);
            if (reportRequest.send() != 0) {
                Log.e("DlgFctry", "ERROR in report abuse!!");
                return;
            }
        }

        /**
         * Runs through runOnUiThread without waiting for sendReport, so the toast reports
         * submission, not delivery. The toast appears only if the network is still up, and any
         * failure to dismiss is swallowed.
         */
        public static void finishSubmit(ReportAbuseDialog dialog) {
            try {
                if (AppUtil.isNetworkConnected(dialog.activity)) {
                    AppUtil.showLongToast(dialog.activity, R.string.abuse_submitted);
                }
                try {
                    dialog.dismiss();
                } catch (Exception ignore) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onClick(View v) {
            switch(v.getId()) {
            case android.R.id.button1:
                final String desc = ((EditText) findViewById(R.id.et)).getText().toString().trim();
                final String reportTarget = Dialogs.getReportTarget();
                // An empty or all-space description shows a toast and leaves the dialog open, and
                // nothing is sent.
                if(desc==null || desc.length()<=0) {
                    AppUtil.showShortToast(activity, R.string.group_error_should_not_be_empty);
                    break;
                }

                String history = "";
                try {
                    String authorName = "";
                    // The contact's display name labels the other side's lines; if no contact is
                    // found, the raw report target is used instead.
                    final Contact contact = TrackingInstant.getUserOrLoad(activity, reportTarget);
                    if(contact==null) {
                        authorName = reportTarget;
                    } else {
                        authorName = contact.getDisplayName(activity);
                    }
                    // 加入 history 為對方與自己的最近聊天記錄
                    Cursor historyCur = activity.getContentResolver().query(AimPadNotes.CONTENT_URI,
                            ChatActivity.projection, "title=" + reportTarget.hashCode()
                            , null, "_id ASC");
                    try {


                    // Only the newest 20 rows are kept. With 35 rows the cursor starts at 15 and
                    // reads rows 15 to 34; with 8 rows it starts at 0 and reads all 8.
                    final int historyCount = historyCur.getCount();
                    if (historyCount > 0) {
                        final int len = 20;
                        historyCur.moveToPosition(Math.max(0, historyCount-len));
                        final StringBuilder buf = new StringBuilder();
                        final long now = System.currentTimeMillis();
                        for (int counter = 0; (counter < len) && !historyCur.isAfterLast(); ++counter) {
                            String chat = historyCur.getString(1);
                            if (chat.length() > 5
                                    && chat.charAt(1) == ':'
                                    && chat.charAt(2) == '/'
                                    && chat.charAt(3) == '/') {
                                try {
                                    chat = chat.substring(4);
                                } catch (Exception  ignored) {
                                }
                            }
                            chat = chat.replace(":", "");
                            // Rows whose column 2 value is above 2 are labelled "Me", and other
                            // rows get the author name. The time follows in brackets, then the
                            // text and a blank line.
                            final boolean sent = historyCur.getShort(2) > 2;

                            final CharSequence time = AppUtil.formatSameDayTime(
                                    historyCur.getLong(3), now);
                            if (sent) {
                                buf.append("Me: ");
                            } else {
                                buf.append(authorName).append(": ");
                            }
                            buf.append("[").append(time).append("]\n");
                            buf.append(chat).append("\n\n");

                            historyCur.moveToNext();
                        }
                        history = buf.toString();
                    }
                    } finally {
                        historyCur.close();
                    }
                }
                catch (Exception e) {
                    // A failure while reading history is only logged. history stays empty because
                    // it is assigned only after the loop, and the report still goes out.
                    Logger.error("Util", "ERROR in getAbuseChtHis",  e);
                }

                // When offline, the click does nothing more: no report is sent, no toast is shown,
                // and the dialog stays open.
                if (!AppUtil.isNetworkConnected(activity)) {
                    break;
                }
                String historyText = history;
                // history is reassigned above, so a separate final copy is needed for the lambda
                // to capture it.
                BuddyStore.executor.execute(() -> sendReport(ReportAbuseDialog.this, reportTarget, historyText));
                activity.runOnUiThread(() -> finishSubmit(ReportAbuseDialog.this));
                break;
            case android.R.id.button2:
                try {
                    dismiss();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    static String getReportTarget() {
        return reportTarget;
    }

    public static void setReportTarget(String str) {
        reportTarget = str;
    }

    /**
     * Shows the buy-points dialog with a RecyclerView.
     */
    public static void showBuyPoints(Activity activity, BillingManager billingManager) {
        // Build the dialog with top icon, banner and title “Buy points”
        CustomAlertBuilderRecyclerView builder =
                new CustomAlertBuilderRecyclerView(activity, 0)
                        .setTopIcon(R.drawable.img_points_big).setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        // The dialog is shown before the adapter is set, and the billing manager keeps it as its
        // progress dialog.
        final AlertDialog dlg = builder.setTitle(R.string.buy_points).show();
        billingManager.setProgressDialog(dlg);
        builder.setAdapter(new BuyPointsActivity.PointsAdapter(activity, billingManager, false));
    }

    /**
     * Shows a confirmation dialog asking the user if they want to quit the current game.
     * If the user confirms, the call is hung up and the activity is finished.
     */
    public static void showQuitConfirm(final MatchFlipActivity activity) {
        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 0)
                .setTopIcon(R.drawable.img_add_request_big).setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        final AlertDialog dialog = builder.setTitle(R.string.notice)
                .setCancelable(true)
                .setMessage(R.string.quit_game_confirm)
                .show();
        // This constructor form selects action 0 in ActionClickListener. Cancel uses a
        // DismissClickListener on the same dialog.
        builder.setOnActionListener(R.string.ok, new ActionClickListener(dialog, activity));
        builder.setOnActionCancelListener(R.string.cancel, new DismissClickListener(dialog));
    }

    public static class NotificationHintFragment extends DialogFragment {
        public static final int REQUEST_CODE = 0;
        private ActivityResultLauncher<String> permissionLauncher;

        /**
         * Requests the POST_NOTIFICATIONS permission and dismisses this dialog.
         */
        public static void requestNotificationPermission(final NotificationHintFragment fragment) {
            // The permission prompt is launched first. Then false is stored under "notify_perm"
            // plus the AppPrefs.getHiNo value in the "rxs" preferences, and the hint is dismissed
            // without waiting for the result.
            fragment.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            Context context = fragment.getActivity();
            SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
            final String prefKey = "notify_perm" + AppPrefs.getHiNo(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(prefKey, false).apply();
            fragment.dismiss();
        }

        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Style 2 is DialogFragment.STYLE_NO_FRAME.
            setStyle(2, R.style.Theme_Transparent);
            // The launcher must be registered here, before the fragment starts, as the Activity
            // Result API requires; CallbackAdapter receives the granted flag.
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CallbackAdapter(this));
        }

        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            // getDialog is used here, so the fragment must be shown as a dialog. The dim is set to
            // 0.65 and the status bar is made transparent.
            AppUtil.setDialogDimAmount(getDialog(), 0.65f);
            getDialog().getWindow().setStatusBarColor(Color.TRANSPARENT);
            return inflater.inflate(R.layout.dialog_notification_hint, container, false);
        }

        public final void onViewCreated(View view, Bundle bundle) {
            super.onViewCreated(view, bundle);
            view.findViewById(android.R.id.button1).setOnClickListener(new NotificationHintClickListener(this));
        }

        public final void onResume() {
            super.onResume();
        }

    }
}
