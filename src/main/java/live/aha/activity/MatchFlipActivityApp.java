/*
 * Concrete match screen that builds a BattleCallPanel and a VideoChatViewHelper sharing one
 * EglBase and moves the two WebRTC renderers into the page being shown. The first onPageReady for
 * a page with a view creates both renderers and runs initFromIntent; later pages past 0 with a
 * bound peer only mute the speaker and reset the players. showControls starts a 3, 2, 1, GO
 * countdown. Answer events are posted to the UI thread, where StartBattleView applies them, and a
 * finished answer sends the scores to ChatService's executor.
 */
package live.aha.activity;

import app.battle.StartBattleView;
import app.buddy.BuddyStore;
import app.call.FinishOnDismissListener;
import app.call.MultiArgRunnable;
import app.call.ui.CallController;
import app.call.ui.ChatPanelBase;
import app.dialog.Dialogs;
import app.listing.ClickHandler;
import app.chat.AnswerInfo;
import app.chat.Contact;
import app.chat.QuizQuestion;
import app.billing.BillingManager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbetro.sayhi.ChatService;

import common.customview.CustomAlertBuilderNew;

import live.brainbattle.R;

import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

public class MatchFlipActivityApp extends MatchFlipActivity {

  @Override
  protected final void finishIfIdle() {
    final BillingManager account = this.account;
    if ((account == null || account.getProgressDialog() == null) && !audioReady) {
      this.onCallHangUp();
      this.finish();
    }
  }

  @Override
  protected final void showNotEnoughPoints() {
    String title = getString(R.string.title_not_enough_points);
    // Fixed at 8 and inserted into the points_each_time text.
    int mLatestPoints = 8;
    String msg = getString(R.string.gender_preference_explain) + "\n\n" + getString(
        R.string.points_each_time,
        String.valueOf(mLatestPoints));
    CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1)
        .setTopIcon(R.drawable.img_points_big)
        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
    builder.setTitle(title).setMessage(msg);
    // The dialog is shown first because ClickHandler needs it. It cannot be cancelled, and its
    // dismissal goes to FinishOnDismissListener.
    final Dialog dl = builder.show();
    builder.setOnActionListener(R.string.buy_points,
        new ClickHandler(this, 1, dl));
    dl.setCancelable(false);
    dl.setOnDismissListener(new FinishOnDismissListener(this));
  }

  private BillingManager account;

  private EglBase eglBase;

  private StartBattleView matchRecorder;

  @Override
  protected final void attachRenderers(ViewGroup container) {
    FrameLayout remoteLayout = container.findViewById(R.id.remote_container);
    if (remoteRenderer.getParent() != remoteLayout) {
      ((ViewGroup) remoteRenderer.getParent()).removeView(remoteRenderer);
      remoteLayout.addView(remoteRenderer, 0);
    }
    FrameLayout localLayout = container.findViewById(R.id.local_container);
    if (localRenderer.getParent() != localLayout) {
      ((ViewGroup) localRenderer.getParent()).removeView(localRenderer);
      localLayout.addView(localRenderer);
    }
    localRenderer.setBackgroundColor(getResources().getColor(R.color.bkg_battle_right));
    remoteRenderer.setBackgroundColor(getResources().getColor(R.color.bkg_battle_left));
  }

  @Override
  public final void setStatusListener(final QuizQuestion result) {
    this.runOnUiThread(new DailyBonusTask(this, 2, result));
  }

  @Override
  public void showControls() {
    super.showControls();
    runOnUiThread(() -> startCountdown(this));
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    }
    final ChatPanelBase session = this.session;
    if (session == null) {
      return super.onKeyDown(keyCode, event);
    }
    if (session.isKeyboardOpen()) {
      session.refreshView();
      return true;
    }
    final Contact c = session.currentPeer;
    View panel = findViewById(R.id.battle_result_panel);
    // With no peer, no result panel, or a result panel already visible, back hangs up and leaves
    // at once.
    if (c == null || panel == null || panel.getVisibility() == View.VISIBLE) {
      this.onCallHangUp();
      this.finish();
      return true;
    }
    final CallController controller = this.controller;
    // The quit dialog appears only after the opponent has joined; before that, back leaves
    // directly.
    if (((VideoChatViewHelper) controller).opponentJoined) {
      Dialogs.showQuitConfirm(this);
    } else {
      this.onCallHangUp();
      this.finish();
    }
    return true;
  }

  @Override
  protected final void initComponents() {
    this.account = BillingManager.getInstance(this);
    this.eglBase = EglBase.create();
    this.matchRecorder = new StartBattleView(this);
  }

  @Override
  protected final void releaseResources() {
    // Hangs up before releasing the EglBase that the controller was built with.
    this.onCallHangUp();
    this.eglBase.release();
  }



  @Override
  protected final void onPageReady(final int[] colors, final int position) {
    // status bit 4 blocks the match
    if ((BuddyStore.lastActionTime & 4L) != 0L) {
      finish();
      return;
    }
    // Past page 0 with a bound peer, the renderers are not moved; the speaker is muted, the
    // players are reset and the panel is disabled, and only when the controller already has a
    // local renderer.
    if (position > 0 && this.session != null && this.session.currentPeer != null) {
      VideoChatViewHelper cntler = (VideoChatViewHelper) this.controller;
      if (cntler.localRenderer != null) {
        this.controller.toggleSpeaker(false);
        ((BattleCallPanel) this.session).resetPlayers();
        this.session.setEnabled(false);
      }
      return;
    }
    // Null when the page has not been instantiated yet.
    final ViewGroup container = adapter.getPageView(position);
    if (container == null) {
      return;
    }
    // Each renderer is created once, on the first page that has a view. -1 and -2 are MATCH_PARENT
    // and WRAP_CONTENT, centred.
    if (this.remoteRenderer == null) {
      this.remoteRenderer = new AHASurfaceViewRenderer(this);
      this.remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
      this.remoteRenderer.setEnableHardwareScaler(true /* enabled */);
      FrameLayout remoteLayout = container.findViewById(R.id.remote_container);
      remoteLayout.addView(this.remoteRenderer, 0, new FrameLayout.LayoutParams(
              -1,
              -2,
              Gravity.CENTER));
    }
    if (this.localRenderer == null) {
      this.localRenderer = new AHASurfaceViewRenderer(this);
      this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
      this.localRenderer.setEnableHardwareScaler(true /* enabled */);

      FrameLayout localLayout = container.findViewById(R.id.local_container);
      localLayout.addView(this.localRenderer, new FrameLayout.LayoutParams(
          -1,
          -2,
          Gravity.CENTER));
      // Puts the local surface above the remote one.
      this.localRenderer.setZOrderMediaOverlay(true);
      // Runs once, after both renderers exist, because initFromIntent may call attachRenderers.
      this.initFromIntent(this.getIntent());
      if (position == 0) {
        // On page 0 the page container is given to the controller only if it has no local renderer
        // yet.
        if (((VideoChatViewHelper) this.controller).localRenderer == null) {
          this.controller.attachView(container);
        }
      }
    }
    final int topColor = colors[0];
    // Every qualifying call moves the renderers into this page and hands the container to the
    // controller.
    this.attachRenderers(container);
    if (this.controller != null) {
      this.controller.setContainer(container);
    }
    this.localRenderer.setBlackScreenColor(getResources().getColor(R.color.bkg_battle_right));
    this.remoteRenderer.setBlackScreenColor(getResources().getColor(R.color.bkg_battle_left));
  }

  @Override
  protected void onCustomAction(final Intent intent, final String action) {
  }

  /**
   * Kept so onMatchCancelled can remove the pending countdown message.
   */
  private Handler countdownHandler;

  @Override
  protected final VideoChatViewHelper createController(final Intent intent) {
    return new VideoChatViewHelper(this, intent, (BattleCallPanel) this.session, this.eglBase,
      true);
  }

  @Override
  protected final BattleCallPanel createSession(boolean vid) {
    return new BattleCallPanel(this, 0, vid, null, null, this.account);
  }


  @Override
  public final void setEventListener(final AnswerInfo status) {
    runOnUiThread(() -> onMatchResult(this, status));
  }

  /**
   * Shows 3 and schedules arg1 2 one second later. CountdownHandler then shows 2, 1 and GO a
   * second apart and hides the counter one second after GO. Any exception is logged and the
   * countdown skipped.
   */
  public static void startCountdown(final MatchFlipActivityApp activity) {
    try {
      final TextView counter = activity.findViewById(R.id.tv_counter);
      counter.setText("3");
      counter.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
      counter.setVisibility(View.VISIBLE);
      activity.countdownHandler = new CountdownHandler(counter, activity);
      Message message = new Message();

      message.what = 15;
      message.arg1 = 2;
      activity.countdownHandler.sendMessageDelayed(message, 1000);
    } catch (Exception e) {
      Log.e("MatchFlpAct", "ERROR in onReady go!!!");
      e.printStackTrace();
    }
  }

  /**
   * The result view is skipped once the activity is destroyed. A finished answer sends myScore,
   * opponentScore, outcome and 0 to the helper through a MultiArgRunnable on ChatService's
   * executor.
   */
  public static void onMatchResult(final MatchFlipActivityApp activity, final AnswerInfo info) {
    if (!activity.isDestroyed()) {
      activity.matchRecorder.applyResult(info);
    }
    if (info.finished) {
      CallController cntrl = activity.controller;
      final int ccid = info.myScore;
      final int score = info.opponentScore;
      final int peerPts = info.outcome;
      VideoChatViewHelper helper = (VideoChatViewHelper) cntrl;
      ChatService.executor.execute(new MultiArgRunnable(helper, ccid, score, peerPts, 0));
    }
  }

  public static final int DEFAULT_MODE = 0;

  public static void onMatchCancelled(MatchFlipActivityApp activity, QuizQuestion qre) {
    if (activity.countdownHandler != null) {
      // Drops the pending countdown step, so the counter stays on whatever it last showed.
      activity.countdownHandler.removeMessages(15);
    }
    if (!activity.isDestroyed()) {
      activity.matchRecorder.showQuestion(qre);
    }
  }


}
