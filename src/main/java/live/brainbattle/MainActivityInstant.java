/*
 * Plays a 3-2-1-GO countdown on a TextView and then starts a round through BattleController. The
 * controller reports the outcome back through gameListener, which switches to the UI thread and
 * shows a result dialog. The countdown is a chain of handler messages in which each message posts
 * the next one a second later with a count one lower. retryCount counts the rounds started and
 * decides whether a play-again button is offered. The static helpers give the dialog's listener
 * classes access to the controller and the retry count, and let them restart the countdown.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.battle.BattleController;
import app.billing.AppUtil;
import app.call.ui.UpdateListener;

import common.customview.CustomAlertBuilderNew;

public class MainActivityInstant extends Activity {

    public static final int ZERO = 0;
    /**
     * Created once in onCreate with gameListener, which it uses to report each round's outcome.
     */
    private BattleController battleController;
    /**
     * Incremented each time a countdown reaches its end; the play-again button is offered only
     * while it is below 2.
     */
    private int retryCount = 0;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setTransparentStatusBar(this);
        setContentView(R.layout.main_activity_instant);
        // gameListener is a field initializer, so it is already set when this constructor call
        // reads it.
        battleController = new BattleController(this, gameListener);

        // The first countdown passes false; only restartCountdown passes true, and that value is
        // forwarded to battleController.restart.
        startCountdown(false);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending countdown messages so the chain does not fire after the activity is
        // destroyed.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Shows "3" at once, then messages with arg1 2, 1, 0 and -1 arrive a second apart. They show
     * "2", "1" and "GO", and the last hides the counter and starts the round, about four seconds
     * in all.
     */
    private void startCountdown(final boolean isRestart) {
        try {
            final TextView counter = findViewById(R.id.tv_counter);
            counter.setText("3");
            counter.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            counter.setVisibility(View.VISIBLE);
            final Activity activity = this;
            // Created on the calling thread, the main thread here, so its messages can update the
            // counter view directly.
            countdownHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    // A finishing activity stops the chain, because no further message gets
                    // posted.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (msg.arg1 == -1) {
                        final int c = android.R.anim.fade_out;
                        counter.startAnimation(AnimationUtils.loadAnimation(activity, c));
                        counter.setVisibility(View.GONE);
                        // The count rises before the round starts, so after the first round a
                        // result sees 1 and after the second it sees 2.
                        retryCount++;
                        battleController.restart(isRestart);
                    } else {
                        if (msg.arg1 == 0) {
                            counter.setText("GO");
                        } else {
                            counter.setText("" + msg.arg1);
                        }
                        Message m = new Message();
                        m.what = 15;
                        m.arg1 = msg.arg1 - 1;
                        // Each message schedules its successor, so the chain needs just the single
                        // initial post below to start.
                        sendMessageDelayed(m, 1000L);
                    }
                }
            };
            Message m = new Message();
            m.what = 15;
            m.arg1 = 2;
            countdownHandler.sendMessageDelayed(m, 1000L);
        } catch (Exception e) {
            Log.e("MainActInstant", "ERROR in onReady go!!!");
            e.printStackTrace();
        }
    }

    private Handler countdownHandler;

    final UpdateListener gameListener =
            new UpdateListener() {
                // Codes -1 and -2 show error texts without hiding the battle panel, and -1 never
                // offers play again. Codes 0, 1 and 2 show win, lose or draw and hide the panel.
                // Any other code is ignored.
                @Override
                public void onUpdate(int actionLevel, Object object) {
                    // The update may arrive off the main thread, so the dialog work is posted to
                    // the UI thread.
                    MainActivityInstant.this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        switch (actionLevel) {
                                            case -1:
                                                showResultDialog(
                                                        MainActivityInstant.this,
                                                        getString(R.string.error_daily_limit_reached),
                                                        false,
                                                        false);
                                                break;
                                            case 2:
                                                showResultDialog(
                                                        MainActivityInstant.this,
                                                        getString(R.string.result_draw),
                                                        true,
                                                        retryCount < 2);
                                                break;
                                            case 0:
                                                showResultDialog(
                                                        MainActivityInstant.this,
                                                        getString(R.string.result_win),
                                                        true,
                                                        retryCount < 2);
                                                break;
                                            case 1:
                                                showResultDialog(
                                                        MainActivityInstant.this,
                                                        getString(R.string.result_lose),
                                                        true,
                                                        retryCount < 2);
                                                break;
                                            case -2:
                                                showResultDialog(
                                                        MainActivityInstant.this,
                                                        getString(R.string.error_network_not_available),
                                                        false,
                                                        retryCount < 2);
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            };

    static void showResultDialog(final MainActivityInstant activity, final String actionMessage,
                                 final boolean showBattleBar, final boolean showReplean) {
        // When the flag is true the battle panel is hidden behind the dialog; otherwise it stays
        // visible.
        if (showBattleBar) {
            activity.findViewById(R.id.battle_panel).setVisibility(View.GONE);
        }
        // The dialog cannot be cancelled, so it is dismissed only through its action buttons.
        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 1);
        builder.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img).
                setTopIcon(R.drawable.img_rise_big).
                setMessage(actionMessage).
                setCancelable(false);
        final AlertDialog dialog = builder.show();
        builder.setOnActionListener(R.string.click_to_install, new SmileyClickListener(activity, dialog));
        // The play-again button is added only when the flag is set, which callers base on
        // retryCount being below 2.
        if (showReplean) {
            builder.setOnActionCancelListener(R.string.play_again, new SmileyItemActions(activity, dialog));
        }
    }

    static BattleController getBattleController(MainActivityInstant activity) {
        return activity.battleController;
    }
    static int getRetryCount(MainActivityInstant activity) {
        return activity.retryCount;
    }
    static void setRetryCount(MainActivityInstant activity, int count) {
        activity.retryCount = count;
    }
    /**
     * Runs the countdown again with isRestart true, which is passed through to
     * battleController.restart.
     */
    static void restartCountdown(MainActivityInstant activity) {
        activity.startCountdown(true);
    }
}
