/*
 * Supplies the concrete setup for the call screen: setupCall creates an EGL context, inflates the
 * layout, reads the call state from the intent, and builds the BattleCallPanel and
 * VideoChatViewHelper the base class relies on. Video capture start and stop reach the peer
 * connection client only when one exists, and releaseResources frees the EGL context during
 * onDestroy. The quiz, answer and showControls hooks do nothing here.
 */
package live.aha.activity;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.billing.BillingManager;
import app.chat.AnswerInfo;
import app.chat.QuizQuestion;

import live.brainbattle.R;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

public class SoloCallingActivityApp extends SoloCallingActivity {

    private BillingManager roomManager;

    EglBase eglBase;

    @Override
    protected final void startVideoCapture() {
        final PeerConnectionClient client = rtcManager.peerConnectionClient;
        if (client != null) client.startVideoSource();
    }

    @Override
    protected final void stopVideoCapture() {
        PeerConnectionClient client = rtcManager.peerConnectionClient;
        if (client != null) client.stopVideoSource();
    }

    @Override
    protected final void handleUserLeave() {
        // Leaving the app hangs up only when no billing progress dialog is showing and the
        // permission chain has finished.
        if ((roomManager == null || roomManager.getProgressDialog() == null) && !permissionPending) {
            onCallHangUp();
            finish();
        }
    }

    @Override
    public final void setStatusListener(QuizQuestion quiz) {
    }

    @Override
    public final void setEventListener(AnswerInfo info) {

    }

    @Override
    public final void showControls() {
    }

    @Override
    protected final void setupCall(Intent intent) {
        // Created before the helper that receives it and released in releaseResources.
        eglBase = EglBase.create();
        setContentView(R.layout.activity_solo_calling_app);
        final AHASurfaceViewRenderer viewRenderer = findViewById(R.id.local_video_view);
        viewRenderer.setZOrderMediaOverlay(true);

        roomManager = BillingManager.getInstance(this);

        callState = intent.getIntExtra("live.10.dt2", 0);
        callSession = new BattleCallPanel(this, callState, videoCall, mediaUri, callInfo, roomManager);

        if (intent.hasExtra("live.10.dt5")) {
            // Optional count, applied only when the intent carries it.
            callSession.setZanCount(intent.getLongExtra("live.10.dt5", 0), intent.getBooleanExtra("live.10.dt6", false));
        }

        callSession.bindPeer(callInfo);
        rtcManager = new VideoChatViewHelper(this, getIntent(), callSession, eglBase, false);
        final AHASurfaceViewRenderer localRenderer = findViewById(R.id.local_video_view);
        localRenderer.setBlackScreenColor(ContextCompat.getColor(this, R.color.matching_bkg));
    }

    @Override
    protected final void releaseResources() {
        eglBase.release();
    }
}
