/*
 * Binds a call screen's local and remote video renderers to a WebRTC peer connection that is
 * signaled through an AppRTC room, and drives the battle-call views around it. attachView must run
 * first: it finds the renderers, builds peer and data-channel parameters from intent extras,
 * creates the peer connection and websocket signaling clients, connects to the room and starts
 * audio routing. When the room answers, startPeerConnection feeds two LatestFrameSink objects into
 * the connection and creates an offer or an answer; local SDP and ICE candidates then go out
 * through the signaling client, and onMatched starts the duration clock and the server requests.
 * toggleSpeaker tears everything down, either finishing the activity or resetting for another
 * call, so callbacks that arrive later check their clients for null. The renderersSwapped flag
 * decides which renderer, frame and shader belong to each side, and the static pipLeft, pipTop and
 * pipWidth values are shared by every instance.
 */
package live.aha.activity;

import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.billing.AppUtil;
import app.billing.EffectFilter;
import app.billing.NoEffect;
import app.call.ActionRunnable;
import app.call.AvatarLoader;
import app.call.CallbackForwarder;
import app.call.DispatchRunnable;
import app.call.DispatchTask;
import app.call.ErrorDialogListener;
import app.call.FrameLayoutCallback;
import app.call.MatchFlipResultCallback;
import app.call.MultiArgRunnable;
import app.call.NotifyRunnable;
import app.call.request.EndCallRequest;
import app.call.request.StartCallRequest;
import app.call.ui.CallController;
import app.call.ui.CallScreen;
import app.call.ui.ChatPanelBase;
import app.call.ui.UpdateListener;
import app.chat.BitmapCache;
import app.chat.Contact;
import app.chat.EffectItem;
import app.chat.Event;
import app.chat.QueueEntry;
import app.request.ActionTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import live.brainbattle.R;
import live.brainbattle.SoloGameActivityApp;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCAudioManager.AudioDevice;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.CallFragment;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PeerConnectionClient.DataChannelParameters;
import org.appspot.apprtc.PeerConnectionClient.PeerConnectionParameters;
import org.appspot.apprtc.PercentFrameLayout;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHAEglRenderer.FrameListener;
import org.webrtc.AHAGlRectDrawer;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * One instance serves as the listener for call controls, signaling events, peer connection events
 * and view clicks, so the same object is passed to WebSocketRTCClient, PeerConnectionClient and
 * the renderers' click listeners.
 */
public final class VideoChatViewHelper extends CallController implements CallFragment.OnCallEvents,
		AppRTCClient.SignalingEvents,
		PeerConnectionClient.PeerConnectionEvents, View.OnClickListener {

	private static final String TAG = "VideoChatViewHlpr";
	/**
	 * Many branches test the runtime type of this activity (MatchFlipActivityApp,
	 * SoloCallingActivityApp, SoloGameActivityApp, CallScreen) to pick behavior, so the same
	 * helper serves several screens.
	 */
	private final Activity activity;
	private EglBase eglBase;
	private boolean recordCall;
	/**
	 * Copied once from the session's layoutMode; 0 selects the history-entry and EndCallRequest
	 * path in toggleSpeaker, other values select the message-status path.
	 */
	private int callType;
	/**
	 * Set once by reportError; afterwards further errors are ignored, onMatched does nothing and a
	 * finishing toggleSpeaker reports result 0.
	 */
	private boolean errorReported;
	/**
	 * True after onMatched; cleared by onIceDisconnected and by a non-finishing toggleSpeaker. It
	 * gates renderer swapping and decides the activity result code.
	 */
	private boolean matched;
	/**
	 * Set when the next-button handler has already stored result 1, so the teardown in
	 * toggleSpeaker does not overwrite it.
	 */
	private boolean resultSet = false;
	/**
	 * Stored by startPeerConnection; its initiator flag decides offer versus answer. While it is
	 * null, onLocalDescription defers sending the SDP.
	 */
	private AppRTCClient.SignalingParameters signalingParams;
	private final BattleCallPanel session;


	/**
	 * Left and top of the picture-in-picture window in percent of the screen; the drag handler
	 * clamps both to 0..75, and being static they outlive one helper.
	 */
	private static int pipLeft = 73; // percent
	private static int pipTop = 75; // percent
	/**
	 * These two sinks are the fixed targets given to the peer connection; swapping renderers only
	 * re-targets them, so the connection never has to be rebuilt.
	 */
	private final LatestFrameSink remoteSink = new LatestFrameSink();
	private final LatestFrameSink localSink = new LatestFrameSink();

	/**
	 * Passed as the last setPosition argument of the local layout; the constructor recomputes it
	 * from the screen size.
	 */
	private static int pipWidth = 25;
	private PercentFrameLayout localLayout;
	public AHASurfaceViewRenderer localRenderer;
	private ViewGroup localFrame;
	public AHASurfaceViewRenderer remoteRenderer;
	private PercentFrameLayout remoteLayout;
	ViewGroup remoteFrame;
	/**
	 * Effects received for the other party, keyed by effect type; created lazily in
	 * setRemoteVideo, and type 2 is never stored.
	 */
	private HashMap<Integer, EffectItem> effectItems;
	private WebSocketRTCClient signalingClient;
	public PeerConnectionClient peerConnectionClient = null;
	private AppRTCAudioManager audioManager = null;
	/**
	 * Set just before connecting to the room; onIceConnected reports the milliseconds elapsed
	 * since this value.
	 */
	public long callStartTime = 0;
	private boolean micOn = true;
	public RendererCommon.ScalingType scalingType;
	/**
	 * Current default route; getAudioDevice flips it between speaker and earpiece and onMatched
	 * forces earpiece for one-to-one calls on SoloCallingActivityApp.
	 */
	private AppRTCAudioManager.AudioDevice audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;

	/**
	 * Set by onMatched and cleared by a non-finishing teardown; it enables dragging of the local
	 * window and marks a call as missed when still false at teardown.
	 */
	public boolean opponentJoined = false;
	/**
	 * Bound to the looper of the thread that builds the helper; onPeerConnectionClosed removes
	 * every pending message from it, which cancels the delayed runnables posted by onMatched.
	 */
	private final Handler mainHandler = new Handler();

	private PeerConnectionClient.PeerConnectionParameters peerParams;
	/**
	 * True while the local video is shown in the remote renderer and vice versa; only a click on
	 * the local view in a matched group call sets it, and startPeerConnection resets it.
	 */
	private boolean renderersSwapped = false;
	private boolean frontFacing = true;
	public boolean isForeground;
	private boolean isCaller;
	/**
	 * Raw coordinates of the touch-down; -1 means no touch-down has been seen, which the move
	 * handler rejects by testing for values above zero.
	 */
	private float dragStartX = -1;
	private float dragStartY = -1;
	/**
	 * Difference between raw and view-local touch coordinates, i.e. where the view's origin sits
	 * on screen, so the new position is that origin plus the finger's movement.
	 */
	private float dragOffsetX = -1;
	private float dragOffsetY = -1;
	private boolean dragging = false;
	/**
	 * Created by acquireWakeLock and released by a finishing toggleSpeaker; at most one is held
	 * because acquireWakeLock releases the old one first.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private AppRTCClient.RoomConnectionParameters roomParams;
	/**
	 * Filled elsewhere; dismissPopups closes and empties it.
	 */
	private final ArrayList<PopupWindow> popupWindows = new ArrayList<>(4);
	/**
	 * Set when the local frame size has been applied to the header layout; showBattleHeader and
	 * onOpponentLeft use it to decide whether the report avatar can be shown yet.
	 */
	private boolean avatarReady = false;
	private Intent intent;


	public VideoChatViewHelper(Activity activity, Intent intent, BattleCallPanel session,
			EglBase eglBase, boolean recordCall) {
		this.activity = activity;
		this.session = session;
		this.callType = session.layoutMode;
		this.matched = false;
		this.signalingParams = null;
		this.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
		this.intent = intent;
		this.eglBase = eglBase;
		int[] displaySize = AppUtil.getScreenSize(activity);
		// Chooses the height percentage so a 25 percent wide window keeps a 3:4 shape on this
		// screen: for 1080x1920, 25 * 1080 / 1920 = 14.0625, times 4/3 = 18.75, truncated to 18,
		// giving 270 by about 360 pixels.
		pipWidth = (int) (25f * displaySize[0] / (float) displaySize[1] * 4 / 3);
		this.recordCall = recordCall;
	}


	// Saves the next rendered frame as a JPEG snapshot and hands its path to the callback.
	private static void addSnapshotListener(final Activity host,
			AHASurfaceViewRenderer renderer, final String fileName, final boolean remote,
			final CallEvents events) {

		try {
			// The room id is captured at registration so the listener can drop a frame that
			// arrives after the screen moved to another room.
			final String peerId = host instanceof CallScreen ? ((CallScreen) host).getRoomId() : null;

			renderer.addFrameListener(
					bmp -> {
						try {
							if (host instanceof CallScreen) {
								String room = ((CallScreen) host).getRoomId();
								// The frame is only skipped when both ids are non-empty and
								// differ; an empty id on either side lets it through.
								if (!TextUtils.isEmpty(room) && !TextUtils.isEmpty(peerId)) {
									if (!room.equals(peerId)) {
										return;
									}
								}
							}
							// Written as a JPEG at quality 70 into the directory held by
							// CdnConfig.fallbackBaseUrl; the name comes from setListener and
							// carries an uptime stamp.
							final File file = new File(CdnConfig.fallbackBaseUrl, fileName);
							final FileOutputStream fout = new FileOutputStream(file);
							bmp.compress(Bitmap.CompressFormat.JPEG, 70, fout);
							fout.close();
							// The callback must be a GiftBoardCallback: remote snapshots go out
							// through SimpleRequest and local ones through ApiRequest, both run on
							// its owner's UI thread.
							host.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (remote) {
										GiftBoardCallback c = (GiftBoardCallback) events;
										c.owner.activity.runOnUiThread(new SimpleRequest(c, file.getAbsolutePath()));
									} else {
										GiftBoardCallback c = (GiftBoardCallback) events;
										c.owner.activity.runOnUiThread(new ApiRequest(c, file.getAbsolutePath()));
									}
								}
							});
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}, 1.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	static void acquireWakeLock(VideoChatViewHelper helper, boolean screenOn) {
		// Only one-to-one calls on SoloCallingActivityApp take a wake lock; every other case
		// leaves the screen handling to the system.
		if (helper.session != null && !helper.session.isGroup
				&& helper.activity instanceof SoloCallingActivityApp) {

			PowerManager powerManager =
					(PowerManager) helper.activity.getSystemService(Context.POWER_SERVICE);
			// keep the screen bright, or let the proximity sensor turn it off
			int field = screenOn
					? PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					: PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

			if (helper.wakeLock != null && helper.wakeLock.isHeld()) {
				helper.wakeLock.release();
			}

			// Acquired without a timeout, so it stays held until a finishing toggleSpeaker
			// releases it or this method replaces it.
			helper.wakeLock = powerManager.newWakeLock(field, "tag");
			helper.wakeLock.acquire();
		}
	}

	/**
	 * Shows a transient hint bubble near the top-right corner of the given view's window, 2dp from
	 * the right and 100dp from the top, and dismisses it after eight seconds; it is not added to
	 * popupWindows.
	 */
	public static void showGiftHint(final Activity host, View view) {

		final PopupWindow popup = new PopupWindow(host);
		popup.setAnimationStyle(R.style.PopupAnimation);
		TextView tv = new TextView(host);
		tv.setBackgroundResource(R.drawable.hint_bubble_top_right);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(R.string.send_gift_hint);
		tv.setTextColor(0xFFFFFFFF);

		LinearLayout view0 = new LinearLayout(host);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
		view0.setOrientation(LinearLayout.VERTICAL);
		view0.addView(tv, lp1);

		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// platforms, so a fully transparent one is set.
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popup.setOutsideTouchable(true);
		popup.setContentView(view0);
		popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
				AppUtil.dpToPx(host, 2), AppUtil.dpToPx(host, 100));

		// The handler binds to the calling thread's looper, so this method must be called on a
		// thread that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					popup.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 8000);
	}

	public static void checkReportVisible(VideoChatViewHelper helper) {

		try {
			// A missing view makes getVisibility throw, which the catch below absorbs.
			View view = helper.activity.findViewById(R.id.bt_report);
			if (view.getVisibility() == View.VISIBLE) {
				int count = AppPrefs.DEFAULT_VALUE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Hides the per-opponent controls between rounds; every step tolerates missing views, and any
	 * exception stops the remaining steps.
	 */
	public static void hideCallViews(VideoChatViewHelper helper) {
		try {
			View view = helper.activity.findViewById(R.id.bt_zan);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			view = helper.activity.findViewById(R.id.battle_header);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			view = helper.container.findViewById(R.id.iv_report_avatar);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			// The toggles flip state, so each is called only when its panel is actually showing;
			// the gift panel is closed before the list.
			if (helper.session.listPlaceholder != null) {
				if (helper.session.isGiftPanelVisible()) {
					helper.session.toggleGiftPanel();
				}
				if (helper.session.isListVisible()) {
					helper.session.toggleListPlaceholder();
				}
			}

			// The dialog reference is cleared as well as dismissed so a later call does not try to
			// dismiss it again.
			if (helper.session.dialog != null) {
				if (helper.session.dialog.isShowing()) helper.session.dialog.dismiss();
				helper.session.dialog = null;
			}
			// INVISIBLE rather than GONE keeps the frames' space in the layout, so reshowing them
			// does not shift the renderers.
			if (helper.localFrame != null) {
				helper.localFrame.setVisibility(View.INVISIBLE);
			}
			if (helper.remoteFrame != null) {
				helper.remoteFrame.setVisibility(View.INVISIBLE);
			}

			if (helper.session.isKeyboardOpen()) {
				helper.session.refreshView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same work as the local renderer's first-frame callback in attachView, but passes
	 * hasFrame true, so the header is laid out from the known frame size instead of waiting for
	 * another frame.
	 */
	public static void onLocalFirstFrame(final VideoChatViewHelper h) {
		h.refreshVideoFrames(true, false, true);
		final View rdr = h.localRenderer;
		if (rdr != null) {
			// Posting to the renderer view moves the view changes onto the UI thread; the renderer
			// is checked again because teardown may have cleared it meanwhile.
			rdr.post(() -> {
				if (h.localRenderer != null) {
					if (!(h.activity instanceof MatchFlipActivityApp)) {
						h.localRenderer.setBackgroundColor(0);
					}
					try {
						h.activity.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
						postRendererBackground(h, true, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public final void attachView(final View container) {
		// A renderer left from the previous call means that call is still bound; it is torn down
		// without finishing the activity before the new views are taken.
		if (this.localRenderer != null) {
			toggleSpeaker(false);
		}
		this.container = container;
		// On the match flip screen the renderers are prebuilt as the first child of each
		// container, so they are fetched by position rather than by id.
		if (activity instanceof MatchFlipActivityApp) {  // on match flip screen?
			FrameLayout localParent = container.findViewById(R.id.local_container);
			localRenderer = (AHASurfaceViewRenderer) localParent.getChildAt(0);
			FrameLayout remoteParent = container.findViewById(R.id.remote_container);
			remoteRenderer = (AHASurfaceViewRenderer) remoteParent.getChildAt(0);
			final boolean videoCallEnabled = intent.getBooleanExtra(
					"org.appspot.apprtc.VIDEO_CALL", true);
			// For an audio-only call both renderers are hidden and the avatars are loaded right
			// away, since no first frame will ever arrive to trigger that layout.
			if (!videoCallEnabled) {
				localRenderer.setVisibility(View.INVISIBLE);
				remoteRenderer.setVisibility(View.INVISIBLE);
				if (activity instanceof MatchFlipActivityApp) {
					activity.runOnUiThread(new DispatchRunnable(this, 0));
				}
				setPeer(session.currentPeer);
			}
		} else {
			localRenderer = container.findViewById(R.id.local_video_view);
			remoteRenderer = container.findViewById(R.id.remote_video_view);
			// Only this layout registers click listeners, so the video-view branches of onClick
			// never run on the match flip screen.
			localRenderer.setOnClickListener(this);
			remoteRenderer.setOnClickListener(this);
		}
		localLayout = container.findViewById(R.id.local_video_layout);
		remoteLayout = container.findViewById(R.id.remote_video_layout);
		localFrame = container.findViewById(R.id.iv_frame_local);
		remoteFrame = container.findViewById(R.id.iv_frame_remote);
		// A renderer kept from an earlier call is already initialized and cannot be initialized
		// again, so its first-frame work is attached as a frame listener instead of through init's
		// events.
		if (localRenderer.isInitialized()) {
			localRenderer.addFrameListener(new CallbackForwarder(this), 0f);
		} else {
			localRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(),
					new RendererCommon.RendererEvents() {
						@Override
						public void onFirstFrameRendered() {
							refreshVideoFrames(true, false, true);
							final View rdr = localRenderer;
							if (rdr != null) {
								rdr.post(() -> {
									if (localRenderer != null) {
										if (!(activity instanceof MatchFlipActivityApp)) {
											localRenderer.setBackgroundColor(0);
										}
										try {
											activity.findViewById(R.id.layout_bottom)
													.setVisibility(View.VISIBLE);
											// hasFrame false makes applyRendererBackground wait
											// for a frame through a listener rather than reading
											// the frame size now.
											postRendererBackground(VideoChatViewHelper.this,
													true, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}

						@Override
						public void onFrameResolutionChanged(int videoWidth, int videoHeight,
								int rotation) {
						}
					});
		}
		if (remoteRenderer.isInitialized()) {
			// Same role as onFirstFrameRendered for a renderer reused from an earlier call; the
			// frame listener stands in for the first-frame event.
			remoteRenderer.addFrameListener(new FrameListener() {
				@Override
				public void onFrame(final Bitmap bmp) {
					refreshVideoFrames(false, true, true);
					final View rdr = remoteRenderer;
					if (rdr != null) {
						rdr.post(() -> {
							if (remoteRenderer != null) {
								if (!(activity instanceof MatchFlipActivityApp)) {
									remoteRenderer.setBackgroundColor(0);
								}
								postRendererBackground(
										VideoChatViewHelper.this, false, true);
							}
						});
					}
				}
			}, 0f);
		} else {
			remoteRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(),
					new RendererCommon.RendererEvents() {
						@Override
						public void onFirstFrameRendered() {
							refreshVideoFrames(false, true, true);
							final View rdr = remoteRenderer;
							if (rdr != null) {
								rdr.post(() -> {
									if (remoteRenderer != null) {
										if (!(activity instanceof MatchFlipActivityApp)) {
											remoteRenderer.setBackgroundColor(0);
										}
										postRendererBackground(
												VideoChatViewHelper.this, false, false);
									}
								});
							}
						}

						@Override
						public void onFrameResolutionChanged(int arg0, int arg1, int arg2) {
						}
					});
		}
		// Both renderers are SurfaceViews; this puts the local surface above the remote one so the
		// picture-in-picture window stays visible.
		localRenderer.setZOrderMediaOverlay(true);
		final int[] SCREEN_SIZE = AppUtil.getScreenSize(activity);
		// drag the local picture-in-picture view around once the opponent joined
		localRenderer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, MotionEvent event) {
				// Dragging is refused until an opponent has joined, because before that there is
				// no remote picture to float over.
				if (!opponentJoined || remoteRenderer == null)
					return false;


				int action = event.getAction();
				float x = event.getRawX();
				float y = event.getRawY();
				if (action == MotionEvent.ACTION_DOWN) {
					dragStartX = event.getRawX();
					dragStartY = event.getRawY();
					dragOffsetX = dragStartX - event.getX();
					dragOffsetY = dragStartY - event.getY();
					dragging = false;
					// Returning false on touch-down leaves the event to the view, so its click
					// listener still fires for a plain tap.
					return false;
				} else if (action == MotionEvent.ACTION_MOVE) {
					if (dragStartX > 0f && dragStartY > 0f) {
						float dx = dragStartX - x;
						float dy = dragStartY - y;
						if (!dragging) {
							// A 35-pixel threshold separates a drag from a tap; until it is
							// crossed the move is not consumed.
							if (Math.abs(dx) > 35 || Math.abs(dy) > 35) {
								dragging = true;
							}
						}
						if (dragging) {
							// New left edge = view origin plus finger movement, as a percent of
							// screen width, clamped to 0..75. Example on a 1080-wide screen with
							// the window at 788 px and the finger moved 108 px left: (788 - 108) *
							// 100 / 1080 = 62.96, giving 62.
							pipLeft = Math.min((int) ((dragOffsetX - dx) * 100f / SCREEN_SIZE[0]), 75);
							pipLeft = Math.max(pipLeft, 0);
							pipTop = Math.min((int) ((dragOffsetY - dy) * 100f / SCREEN_SIZE[1]), 75);
							pipTop = Math.max(pipTop, 0);

							// false keeps the local window small and places it at the new pipLeft
							// and pipTop.
							setPipMode(false);
							return true;
						}
					}
				} else if (action == MotionEvent.ACTION_UP) {
					// Consuming the release after a drag stops it from also counting as a click.
					if (dragging) return true;
				}

				return false;
			}
		});
		// Places the local window at the default 73/75 percent, not at the dragged pipLeft and
		// pipTop values.
		updateLayout();

		final Intent intent = this.intent;
		// The intent must carry a data URI; its string form becomes the room URL below.
		final Uri roomUri = intent.getData();

		final String roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");


		// Create connection parameters.
		final DataChannelParameters dataChannelParameters;
		// Missing extras fall back to an ordered channel, -1 for retransmit time, retransmit count
		// and id, non-negotiated, and an empty protocol string.
		if (intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)) {
			String protocol = "";
			if (intent.hasExtra("org.appspot.apprtc.PROTOCOL")) {
				protocol = intent.getStringExtra("org.appspot.apprtc.PROTOCOL");
			}
			dataChannelParameters = new DataChannelParameters(intent.getBooleanExtra("org.appspot.apprtc.ORDERED", true),
					intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", -1),
					intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -1), protocol,
					intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false), intent.getIntExtra("org.appspot.apprtc.ID", -1));
		} else {
			dataChannelParameters = null;
		}
		// Loopback and tracing are fixed off; any other extra that is absent becomes 0, false or
		// null, apart from the video, hardware codec and data channel flags, which default to
		// true.
		peerParams = new PeerConnectionParameters(intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true), false /* loopback */,
				false /* tracing */, intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0), intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0),
				intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0), intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0),
				intent.getStringExtra("org.appspot.apprtc.VIDEOCODEC"), intent.getBooleanExtra("org.appspot.apprtc.HWCODEC", true),
				intent.getBooleanExtra("org.appspot.apprtc.FLEXFEC", false), intent.getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0),
				intent.getStringExtra("org.appspot.apprtc.AUDIOCODEC"), intent.getBooleanExtra("org.appspot.apprtc.NOAUDIOPROCESSING", false),
				intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false),
				intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false),
				intent.getBooleanExtra("org.appspot.apprtc.OPENSLES", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false), intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false),
				dataChannelParameters);

		// Create peer connection client.
		Context appContext = activity.getApplicationContext();
		peerConnectionClient = new PeerConnectionClient(appContext, eglBase, peerParams, this);

		PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

		// The factory has to exist before startPeerConnection calls createPeerConnection on this
		// client.
		peerConnectionClient.createPeerConnectionFactory(options);

		signalingClient = new WebSocketRTCClient(this);

		// Get room connection parameters.
		String roomUrl = roomUri.toString();
		roomParams = new AppRTCClient.RoomConnectionParameters(roomUrl, roomId, false);

		if (signalingClient == null) {
			Log.e(TAG, "AppRTC client is not allocated for a call.");
		} else {

			callStartTime = System.currentTimeMillis();

			// Start room connection.
			activity.getString(R.string.connecting_to, roomParams.roomUrl);

			// The room answer arrives later through onConnectedToRoom, which starts the peer
			// connection.
			signalingClient.connectToRoom(roomParams);

			// Create an audio manager that will take care of audio routing,
			// audio modes, audio device enumeration etc.
			audioManager = AppRTCAudioManager.create(activity);
			// Undoes the speaker mute set by clearRemoteVideo during a previous call on the same
			// screen.
			WebRtcAudioTrack.setSpeakerMute(false);
			activity.runOnUiThread(new RemoveSmileyClickListener(this));
			ProximityListener audioRouter = null;
			// The ProximityListener is passed to the audio manager only for one-to-one calls on
			// SoloCallingActivityApp; otherwise null is passed.
			if (activity instanceof SoloCallingActivityApp && !session.isGroup) {
				audioRouter = new ProximityListener(this);
			}
			audioManager.start(new AppPaths(this), audioRouter);
		}

		// Gives the session the signaling client and room id, so session events can be sent
		// through the same websocket.
		session.setSignaling(signalingClient, roomId);

		// Reapplies effects saved in preferences: type 1 draws a background into the local frame
		// and type 0 installs a shader on the local renderer; other types are ignored here.
		JSONObject json = AppPrefs.loadJsonCache(activity);
		ArrayList<EffectItem> list = EffectItem.parseList(activity, json);
		for (final EffectItem item : list) {
			switch (item.getType()) {
				case 1:
					item.setBackground(activity, localFrame,
							callType == 0, new UpdateListener() {

								@Override
								public void onUpdate(int status, Object data) {
									// When the background finishes loading asynchronously (status
									// 0), it is applied again on the UI thread with a null
									// listener so the reload does not repeat.
									if (status == 0) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													item.setBackground(activity,
															localFrame, callType == 0, null);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							});
					break;
				case 0:
					localRenderer.updateShader(item.getEffect());
					break;
			}
		}
	}

	/**
	 * With hasFrame true, applies the measured frame size to the header layout for the local side
	 * and clears the renderer's background; with hasFrame false, registers an
	 * AddSmileyClickListener on that renderer instead.
	 */
	public static void applyRendererBackground(VideoChatViewHelper h, boolean local, final boolean hasFrame) {
		try {
			AHASurfaceViewRenderer rdr;
			if (local) {
				rdr = h.localRenderer;
			} else {
				rdr = h.remoteRenderer;
			}
			if (hasFrame) {
				if (local) {
					View v = h.activity.findViewById(R.id.battle_header);
					Point point = new Point();
					// The sink writes this point from the video thread, so it is read under its
					// own lock and copied.
					synchronized (h.localSink.frameSize) {
						Point size = h.localSink.frameSize;
						point.set(size.x, size.y);
					}
					// Height the video takes when scaled to the renderer's width: a 640x480 frame
					// on a 1080-wide renderer gives 480 * 1080 / 640 = 810; before any frame the
					// 3x4 default gives 1440. A zero frame width throws, and the catch skips the
					// rest.
					int top = point.y * (h.localRenderer.getWidth()) / point.x;
					if (v != null) {
						MarginLayoutParams lp0 =
								(MarginLayoutParams) v.getLayoutParams();
						// The header sits 25dp below the video area, the battle panel 80dp below,
						// and the report avatar is exactly as tall as the video area.
						lp0.topMargin = AppUtil.dpToPx(h.activity, 25) + top;
						if (h.session.currentPeer != null) {
							v.setVisibility(View.VISIBLE);
						}
					}
					v = h.activity.findViewById(R.id.battle_panel);
					if (v != null) {
						MarginLayoutParams lp0 =
								(MarginLayoutParams) v.getLayoutParams();
						lp0.topMargin = AppUtil.dpToPx(h.activity, 80) + top;
					}

					v = h.container.findViewById(R.id.iv_report_avatar);
					if (v != null) {
						LayoutParams lp1 = v.getLayoutParams();
						lp1.height = top;
						if (h.session.currentPeer != null) {
							v.setVisibility(View.VISIBLE);
						}
					}
					h.avatarReady = true;
				}
				rdr.setBackgroundColor(0);
			} else {
				FrameListener listener = new AddSmileyClickListener(
						h, local);
				rdr.addFrameListener(listener, 0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers include renderer callbacks, so the layout work is posted to the UI thread.
	 */
	static void postRendererBackground(final VideoChatViewHelper h, final boolean local, final boolean hasFrame) {

		// only on the match flip screen
		if (h.activity instanceof MatchFlipActivityApp) {
			h.activity.runOnUiThread(
					() -> applyRendererBackground(h, local, hasFrame));
		}
	}


	/**
	 * Lays out the header as if the video were 2:3, without waiting for a frame: a 1080-wide
	 * renderer gives 1080 * 3 / 2 = 1620 pixels of video height. The avatar views are used without
	 * null checks and nothing here catches exceptions.
	 */
	public static void layoutBattleHeader(VideoChatViewHelper h) {

		View v = h.activity.findViewById(R.id.battle_header);

		Point point = new Point(2, 3);
		int top = (h.localRenderer.getWidth()) * point.y / point.x;
		if (v != null) {
			MarginLayoutParams lp0 =
					(MarginLayoutParams) v.getLayoutParams();
			lp0.topMargin = AppUtil.dpToPx(h.activity, 25) + top;
			if (h.session.currentPeer != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
		final View tv0 = h.container.findViewById(R.id.iv_avatar_left);
		tv0.post(tv0::requestLayout);
		ImageView iv = h.container.findViewById(R.id.iv_avatar_right);
		// Posted after the left avatar's layout request, so the right avatar copies the left one's
		// size from a later message-loop turn.
		iv.post(() -> {
			iv.getLayoutParams().width = tv0.getWidth();
			iv.getLayoutParams().height = tv0.getHeight();
			iv.requestLayout();
		});
		View header = h.container.findViewById(R.id.avatar_header);
		header.getLayoutParams().height = top;
		header.setVisibility(View.VISIBLE);
		header.requestLayout();

		v = h.activity.findViewById(R.id.battle_panel);
		if (v != null) {
			MarginLayoutParams lp0 =
					(MarginLayoutParams) v.getLayoutParams();
			lp0.topMargin = AppUtil.dpToPx(h.activity, 80) + top;
		}

	}

	public static void clearRemoteVideo(VideoChatViewHelper h) {
		try {
			// Dropping the sink's target stops remote frames from reaching the renderer while the
			// sink keeps recording frame sizes.
			h.remoteSink.setTarget(null);
			final Activity host = h.activity;
			// Remote audio is muted until attachView unmutes it for the next call.
			WebRtcAudioTrack.setSpeakerMute(true);
			h.remoteRenderer.clearImage();
			h.remoteRenderer.setBackgroundColor(host.getResources().getColor(R.color.bkg_battle_left));
			h.container.findViewById(R.id.iv_report_avatar).setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Ends the current call and returns its length in seconds. toFinish true also releases the
	 * renderers, sets the activity result, releases the wake lock and finishes the activity; false
	 * keeps the renderers initialized and resets per-call state so attachView can start another
	 * call.
	 */
	@Override
	public final int toggleSpeaker(boolean toFinish) {
		activity.runOnUiThread(() -> dismissPopups(this));

		// The peer's id is captured now because session.currentPeer is cleared at the end of this
		// method.
		final String ct = session.currentPeer == null ? null :
				session.currentPeer.hiNo;
		int duration = 0;
		String peerId = session.getPeerId();
		if (peerId != null) {
			if (session.currentPeer != null) {
				if (session.lastSentAt > 0) {
					// Whole seconds since onMatched started the clock, plus one: 12.3 s gives 12 +
					// 1 = 13. With no start time, duration stays 0.
					duration = (int) ((System.currentTimeMillis() - session.lastSentAt) / 1000 + 1);
				} else {
					duration = 0;
				}

				// Non-zero call types report through an executor task whose flag marks the call as
				// missed when no opponent joined; call type 0 sends EndCallRequest only when
				// finishing.
				if (callType != 0) {
					Activity host = activity;
					String contact = session.getPeerId();
					String peerUid = session.currentPeer.hiNo;
					boolean missedCall = !opponentJoined;
					ExecutorService es = ChatService.executor;
					es.execute(new app.call.request.ActionRunnable(host, contact, peerUid,
							missedCall));
				} else if (toFinish) {
					EndCallRequest.sendAsync(activity, peerId, duration, false, false,
							null);
				}
			} else if (callType == 0) {
				if (toFinish)
					EndCallRequest.sendAsync(activity, peerId, 0, false, false, null);
			}
		}
		if (toFinish) {
			// Cleared only when finishing; reportError, onOpponentLeft and onPeerConnectionClosed
			// read it to tell a finishing screen from one that continues.
			audioEnabled = false;
		}

		// Order: signaling first, then the peer connection, then renderers and audio. Each
		// reference is nulled so later callbacks see the call as gone.
		if (signalingClient != null) {
			signalingClient.disconnectFromRoom();
			signalingClient = null;
		}
		if (peerConnectionClient != null) {
			peerConnectionClient.close();
			peerConnectionClient = null;
		}
		if (localRenderer != null) {
			// Renderers are released only when finishing; otherwise the surfaces stay initialized
			// for reuse, which the isInitialized branches in attachView expect.
			if (toFinish) {
				localRenderer.release();
			}
			localRenderer = null;
		}
		if (remoteRenderer != null) {
			if (toFinish) remoteRenderer.release();
			remoteRenderer = null;
		}
		if (audioManager != null) {
			try {
				audioManager.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audioManager = null;
		}
		if (toFinish) {
			// Activity result 0 (canceled) when never matched or an error was reported, -1 (OK)
			// otherwise; neither is written once resultSet is true.
			if (!matched || errorReported) {
				if (!resultSet) {
					activity.setResult(0);
				}
			} else {
				if (!resultSet) {
					activity.setResult(-1);
				}
			}
			try {
				if (wakeLock != null) {
					if (wakeLock.isHeld()) {
						// The reference is cleared only when the lock was held; an unheld lock
						// object is kept.
						wakeLock.release();
						wakeLock = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.finish();
		} else {
			// Resets the state that gates swapping, dragging and offer/answer choice so the next
			// call starts clean.
			matched = false;
			opponentJoined = false;
			signalingParams = null;
			roomParams = null;
			peerParams = null;
		}

		final ContentResolver cr = activity.getContentResolver();

		if (callType == 0) {  // update history time
			// Call type 0 writes a history entry with the duration unless the peer id is in
			// BitmapCache.excludedIds.
			if (this.session.currentPeer != null && !BitmapCache.excludedIds.contains(peerId)) {
				QueueEntry entry = new QueueEntry(session.currentPeer, duration);
				BuddyStore.insertHistory(cr, entry);
			}
		}
		// record the call result in the message history
		else {
			// Status mapping: call type 1 gives 7 for a caller or 8 otherwise when nothing was
			// counted, and 2 when it lasted; call type 3 gives 4 when it lasted and 6 otherwise;
			// any other type keeps 2.
			int status = 2;
			switch (callType) {
				case 1:
					if (duration <= 0) {
						status = isCaller ? 7 : 8;
					} else {
						status = 2;
					}
					break;
				case 3:
					if (duration > 0) {
						status = 4;
					} else {
						status = 6;
					}
					break;
			}

			// Skipped when there was no peer contact at the start of teardown.
			if (ct != null) {
				BuddyStore.insertOrUpdateMessage(cr, ct, session.isGroup,
						status, session.mediaUri, duration);
			}
		}
		session.currentPeer = null;
		return duration;
	}


	@Override
	public final void setListener(final CallEvents events) {
		// Nothing happens before attachView or after teardown, since both renderers are needed.
		if (localRenderer == null || remoteRenderer == null) return;

		final Activity host = activity;
		// Files are named by the video a renderer currently shows: when swapped, the remote
		// renderer shows the local camera and gets the "ls" name with remote false.
		if (renderersSwapped) {
			addSnapshotListener(host, remoteRenderer, "ls" + SystemClock.uptimeMillis(),
					false, events);
			addSnapshotListener(host, localRenderer, "rs" + SystemClock.uptimeMillis(),
					true, events);
		} else {
			addSnapshotListener(host, localRenderer, "ls" + SystemClock.uptimeMillis(),
					false, events);
			addSnapshotListener(host, remoteRenderer, "rs" + SystemClock.uptimeMillis(),
					true, events);
		}
	}

	public static void showZanIfOwner(VideoChatViewHelper helper, String o, Contact object) {

		String peerId = ((CallScreen) helper.activity).getRoomId();
		// Ignored unless the room currently shown matches the given id, so a late answer for an
		// earlier opponent does not reveal the button.
		if (peerId == null || !peerId.equals(o)) return;
		try {
			View v = helper.activity.findViewById(R.id.bt_zan);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			AppPrefs.isNotifyEnabled(helper.activity, object.hiNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each dismissal is guarded on its own so one failing popup does not leave the rest open; must
	 * run on the UI thread, as toggleSpeaker arranges.
	 */
	public static void dismissPopups(VideoChatViewHelper helper) {
		for (PopupWindow pw : helper.popupWindows) {
			try {
				pw.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		helper.popupWindows.clear();
	}


	/**
	 * Tells the helper which way the camera faces after a switch.
	 */
	public static final class CameraSwitchCallback implements CameraVideoCapturer.CameraSwitchHandler {
		/**
		 * Passed to switchCamera by onCameraSwitch; the result is forwarded to the UI thread.
		 */
		public final VideoChatViewHelper helper;

		CameraSwitchCallback(VideoChatViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onCameraSwitchDone(boolean front) {
			// The new facing is handed to SmileyLongPressListener on the UI thread.
			helper.activity.runOnUiThread(new SmileyLongPressListener(this, front));
		}

		@Override
		public void onCameraSwitchError(String error) {
		}
	}

	/**
	 * Static bridges giving other classes in this package access to private state and methods.
	 */
	static Activity getActivity(VideoChatViewHelper h) {
		return h.activity;
	}

	static BattleCallPanel getSession(VideoChatViewHelper h) {
		return h.session;
	}

	static AppRTCAudioManager.AudioDevice getAudioDevice(VideoChatViewHelper h) {
		// Delegates to the instance getAudioDevice, which also flips the audio route when an audio
		// manager exists.
		return h.getAudioDevice();
	}

	static void setFrontFacing(VideoChatViewHelper h, boolean front) {
		h.frontFacing = front;
	}

	static void refreshMirror(VideoChatViewHelper h) {
		h.updateMirror();
	}

	/**
	 * Ends the current call and keeps the screen for the next one.
	 */
	@Override
	public final void stop() {
		toggleSpeaker(false);
	}

	/**
	 * Ends the current call and closes the screen.
	 */
	@Override
	public final void release() {
		toggleSpeaker(true);
	}

	@Override
	public final void start() {
		// Does nothing without a peer id; otherwise ends the call and finishes the activity, then
		// clears the session's peer and signaling client.
		if (session.getPeerId() == null) return;
		toggleSpeaker(true);
		session.loadPeer(null);
		session.setSignaling(null, null);
	}

	@Override
	public final void setRemoteVideo(boolean local, EffectItem effect) {

		final AHASurfaceViewRenderer rdr;
		if (local) {
			if (renderersSwapped) {
				rdr = localRenderer;
			} else {
				rdr = remoteRenderer;
			}
			if (effect != null && effect.getType() != 2) {
				if (effectItems == null) {
					effectItems = new HashMap<>();
				}
				effectItems.put(effect.getType(), effect);
			}
		} else {
			if (renderersSwapped) {
				rdr = remoteRenderer;
			} else {
				rdr = localRenderer;
			}
			if (effect != null) {
				Event event = effect.buildRequest();
				if (signalingClient != null) signalingClient.sendEvent(event);
			}
			// Runs for every outgoing effect, including null.
			AppPrefs.updateExtraEntry(activity, effect);
		}

		// A null effect resets the chosen renderer to NoEffect; type 0 installs its filter or
		// NoEffect; type 1 redraws a background; type 2 only shows its title, and only for
		// received effects.
		if (effect == null) {
			// remove all if null
			if (rdr != null) rdr.updateShader(new NoEffect());
		} else if (effect.getType() == 0) {
			if (rdr != null) {
				EffectFilter filter = effect.getEffect();
				if (filter != null) {
					rdr.updateShader(filter);
				} else rdr.updateShader(new NoEffect());
			}
		} else if (effect.getType() == 1) {
			// A received background redraws the remote side, an outgoing one the local side, with
			// a listener so the frame is redrawn when the image arrives.
			refreshVideoFrames(!local, local, true);
		} else if (effect.getType() == 2) {
			if (local) {
				effect.showTitle(activity);
			}
		}
	}

	@Override
	public final AppRTCAudioManager.AudioDevice getAudioDevice() {
		// Each call flips between speaker and earpiece and applies the new route: starting from
		// SPEAKER_PHONE, the first call returns EARPIECE. Without an audio manager the current
		// value is returned unchanged.
		if (audioManager != null) {
			if (AudioDevice.SPEAKER_PHONE.equals(audioDevice)) {
				audioDevice = AudioDevice.EARPIECE;
			} else {
				audioDevice = AudioDevice.SPEAKER_PHONE;
			}
			audioManager.setDefaultAudioDevice(audioDevice);
		}
		return audioDevice;
	}


	@Override
	public final void setMuted(boolean hideRemote) {
		final PercentFrameLayout localLayout0 = this.localLayout;
		if (localLayout0 == null) return;
		// hideRemote moves the local window to 35 percent from the top instead of pipTop; width
		// stays 25 percent.
		localLayout0.setPosition(pipLeft, hideRemote ? 35 : pipTop, 25, pipWidth);
		localRenderer.requestLayout();
		remoteRenderer.requestLayout();
	}

	@Override
	public final void setPeer(final Contact peer) {
		View avatarLayout = this.container;
		if (avatarLayout != null && peer != null) {
			final ImageView view = avatarLayout.findViewById(R.id.iv_avatar_left);
			Contact.loadAvatar(activity, view,
					peer.image, peer.gender, new UpdateListener() {
						@Override
						public void onUpdate(int status, Object data) {
							// When the avatar loads later (status 0), it is applied again only if
							// the session still has the same peer, so a slow load for an earlier
							// opponent is dropped.
							if (status == 0) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											Contact peer0 = session.currentPeer;
											if (peer0 != null && peer0.hiNo.equals(peer.hiNo)) {
												peer.loadAvatar(activity, view);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					});

			(new AvatarLoader()).loadAvatar(activity,
					container.findViewById(R.id.iv_avatar_right), true);
		}
	}

	@Override
	public final void showBattleHeader() {
		// && binds tighter than ||, so the header shows once avatarReady is set, or at once for a
		// non-group session on MatchFlipActivityApp.
		if (avatarReady || !session.isGroup && activity instanceof MatchFlipActivityApp) {
			// The report avatar covers the area where the opponent's video will appear, so it is
			// shown only before an opponent joins.
			if (!opponentJoined) {
				container.findViewById(R.id.iv_report_avatar).setVisibility(View.VISIBLE);
			}
			activity.findViewById(R.id.battle_header).setVisibility(View.VISIBLE);
		}
	}

	// Toggle between the various supported video scaling types.
	@Override
	public final void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
		this.scalingType = scalingType;
		// The new scaling type affects only the remote renderer; the local one keeps aspect fit.
		updateLayout();
	}

	/**
	 * Tries front-facing devices first, then any other; frontFacing records which one succeeded.
	 * Returns null when no device yields a capturer.
	 */
	private CameraVideoCapturer createCapturer(CameraEnumerator enumerator) {
		final String[] names = enumerator.getDeviceNames();

		// First, try to find front facing camera
		Logging.d(TAG, "Looking for front facing cameras.");
		for (String deviceName : names) {
			if (enumerator.isFrontFacing(deviceName)) {
				Logging.d(TAG, "Creating front facing camera capturer.");
				CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

				if (videoCapturer != null) {
					frontFacing = true;
					return videoCapturer;
				}
			}
		}

		// Front facing camera not found, try something else
		Logging.d(TAG, "Looking for other cameras.");
		for (String deviceName : names) {
			if (!enumerator.isFrontFacing(deviceName)) {
				Logging.d(TAG, "Creating other camera capturer.");
				CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

				if (videoCapturer != null) {
					frontFacing = false;
					return videoCapturer;
				}
			}
		}

		return null;
	}

	/**
	 * Only the renderer that shows the local camera is mirrored, and only for a front-facing
	 * camera; the renderer showing remote video is never mirrored.
	 */
	private void updateMirror() {
		if (renderersSwapped) {
			if (localRenderer != null) {
				localRenderer.setMirror(false);
			}
			if (remoteRenderer != null) {
				remoteRenderer.setMirror(frontFacing);
			}
		} else {
			if (localRenderer != null) {
				localRenderer.setMirror(frontFacing);
			}
			if (remoteRenderer != null) {
				remoteRenderer.setMirror(false);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void startPeerConnection(final AppRTCClient.SignalingParameters params) {
		long now = System.currentTimeMillis();
		signalingParams = params;
		// Create video capturer.
		CameraVideoCapturer videoCapturer = null;
		// Only group sessions bind the sinks and open a camera; otherwise videoCapturer stays null
		// and the connection is created without local video.
		if (session.isGroup) {
			localSink.setTarget(localRenderer);
			remoteSink.setTarget(remoteRenderer);

			localRenderer.setMirror(true);
			remoteRenderer.setMirror(false);

			boolean useCamera2 = Camera2Enumerator.isSupported(activity)
					&& intent.getBooleanExtra("org.appspot.apprtc.CAMERA2", true);

			boolean captureToTexture = intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false);

			// Camera2 needs capture to texture on Android M or above
			if (useCamera2 && (!captureToTexture || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
				// Camera2 is refused without capture to texture or below Android M; the error is
				// shown and the call proceeds without a capturer.
				showError(activity.getString(R.string.camera2_texture_only_error));
			} else {
				if (useCamera2) {
					Logging.d(TAG, "Creating capturer using camera2 API.");
					videoCapturer = createCapturer(new Camera2Enumerator(activity));
				} else {
					// Camera1 capture to texture is only used on Android M or later.
					captureToTexture = captureToTexture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
					Logging.d(TAG, "Creating capturer using camera1 API.");
					videoCapturer = createCapturer(new Camera1Enumerator(captureToTexture));
				}
				if (videoCapturer == null) {
					showError("Failed to open camera");
					videoCapturer = null;
				}
			}

		}
		// The sinks were just bound to their own renderers, so the swap flag must start false to
		// match.
		renderersSwapped = false;
		peerConnectionClient.createPeerConnection(
				localSink,
				remoteSink,
				videoCapturer,
				signalingParams);

		if (signalingParams.initiator) {
			// Create offer. Offer SDP will be sent to answering client in
			// PeerConnectionEvents.onLocalDescription event.
			peerConnectionClient.createOffer();
		} else {
			// An answering client may get the offer and ICE candidates along with the room
			// parameters; later ones arrive through onRemoteDescription and onRemoteIceCandidate.
			if (params.offerSdp != null) {
				peerConnectionClient.setRemoteDescription(params.offerSdp);
				// Create answer. Answer SDP will be sent to offering client in
				// PeerConnectionEvents.onLocalDescription event.
				peerConnectionClient.createAnswer();
			}
			if (params.iceCandidates != null) {
				// Add remote ICE candidates from room.
				for (IceCandidate iceCandidate : params.iceCandidates) {
					peerConnectionClient.addRemoteIceCandidate(iceCandidate);
				}
			}
		}
	}

	@Override
	public void onRemoteDescription(final SessionDescription sdp) {
		long now = System.currentTimeMillis();
		try {
			// SDP can arrive after teardown has nulled the client; it is then dropped.
			if (peerConnectionClient == null) {
				Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
				return;
			}
			Objects.toString(sdp.type);
			peerConnectionClient.setRemoteDescription(sdp);
			// Only the answering side creates an answer; for the initiator this SDP is the answer
			// to its own offer.
			if (!signalingParams.initiator) {
				// Create answer. Answer SDP will be sent to offering client in
				// PeerConnectionEvents.onLocalDescription event.
				peerConnectionClient.createAnswer();
			}

			// After every remote description, endCall is run on the CallScreen on the UI thread; a
			// non-CallScreen activity makes the cast throw, which is caught.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						((CallScreen) activity).endCall();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
		try {
			// An exception here is only printed, leaving the room connected without a peer
			// connection.
			startPeerConnection(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onRemoteIceCandidate(final IceCandidate candidate) {
		try {
			// Candidates arriving after teardown are dropped with a log line.
			if (peerConnectionClient == null) {
				Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
				return;
			}
			peerConnectionClient.addRemoteIceCandidate(candidate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
		if (peerConnectionClient == null) {
			Log.e(TAG, "Received ICE candidate removals for a non-initialized peer connection.");
			return;
		}
		peerConnectionClient.removeRemoteIceCandidates(candidates);
	}

	@Override
	public void onChannelClose() {
		// The close is handled on the UI thread by DispatchTask with code 2.
		activity.runOnUiThread(new DispatchTask(2, this));
	}

	private void updateLayout() {
		// Does nothing before attachView has found the layouts; remote video fills the screen and
		// the local window returns to the default 73/75 position.
		if (remoteLayout == null || localLayout == null) return;
		remoteLayout.setPosition(0, 0, 100, 100);
		remoteRenderer.setScalingType(scalingType);

		localLayout.setPosition(73, 75, 25, pipWidth);
		localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		localRenderer.requestLayout();
		remoteRenderer.requestLayout();
	}


	@Override
	public final void onCallHangUp() {
		// Hanging up goes through start(), which finishes the activity when a peer is set.
		start();
	}

	@Override
	public final void onCameraSwitch() {
		if (peerConnectionClient != null) {
			peerConnectionClient.switchCamera(new CameraSwitchCallback(this));
		}
	}

	@Override
	public final void onCaptureFormatChange(int width, int height, int framerate) {
		if (peerConnectionClient != null) {
			peerConnectionClient.changeCaptureFormat(width, height, framerate);
		}
	}


	// -----Implementation of PeerConnectionClient.PeerConnectionEvents ---------------
	// Send local peer connection SDP and ICE candidates to remote party.
	@Override
	public void onLocalDescription(final SessionDescription sdp) {
		long now = System.currentTimeMillis();
		if (signalingClient != null) {
			if (signalingParams != null) {
				Objects.toString(sdp.type);
				if (signalingParams.initiator) {
					signalingClient.sendOfferSdp(sdp);
				} else {
					signalingClient.sendAnswerSdp(sdp);
				}
			} else {
				// signaling parameters not ready yet, send it later
				ExecutorService es = ChatService.executor;
				// sendSdpDelayed waits 450 ms and then sends only if both the client and the
				// parameters exist, so an SDP whose parameters are still missing by then is
				// dropped.
				es.execute(new ActionTask(this, 5, sdp));
			}
		}

		try {
			// The bitrate cap is applied after each local description and only when set above
			// zero; a torn-down call makes this throw, which is caught.
			if (peerParams.videoMaxBitrate > 0) {
				peerConnectionClient.setVideoMaxBitrate(peerParams.videoMaxBitrate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		if (signalingClient != null) {
			signalingClient.sendLocalIceCandidate(candidate);
		}
	}

	@Override
	public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
		if (signalingClient != null) {
			signalingClient.sendLocalIceCandidateRemovals(candidates);
		}
	}

	@Override
	public void onIceConnected() {
		// Milliseconds from connectToRoom to ICE connection, handed to NotifyRunnable on the UI
		// thread.
		long delta = System.currentTimeMillis() - callStartTime;
		activity.runOnUiThread(new NotifyRunnable(this, delta));
	}

	@Override
	public final void onIceDisconnected() {
		// Both branches clear matched, so the call type has no effect here.
		if (callType == 0) {
			matched = false;
		} else matched = false;

		final Activity host = activity;
		if (host instanceof MatchFlipActivity) {
			final MatchFlipActivity mfh = (MatchFlipActivity) host;
			// Reacts only if this helper is the screen's active controller and the opponent has
			// not already left (screenShared is set by onOpponentLeft); a solo game finishes,
			// other screens get status 6.
			if (mfh.isActiveController(this) && !screenShared) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mfh instanceof SoloGameActivityApp) {
							toggleSpeaker(true);
						} else {
							mfh.handleStatusCode(6);
						}
					}
				});
			}
		}
	}

	@Override
	public void onPeerConnectionClosed() {

		final Activity host = activity;
		if (host instanceof MatchFlipActivity) {
			final MatchFlipActivity mfh = (MatchFlipActivity) host;
			// audioEnabled is false once a finishing teardown began, so the end request then asks
			// not to switch rooms.
			final boolean switchRoom = audioEnabled;
			final int status = MatchFlipActivity.STATE_IDLE;
			ChatPanelBase session = mfh.session;
			int duration = session.sendCount;
			final String peerId = session.getPeerId();
			if (peerId != null && peerId.length() != 0) {

				int duration1 = 0;
				// Duration counts from onMatched and lastSentAt is reset to 0, so a second close
				// does not count the same call again.
				if (mfh.session.lastSentAt > 0) {
					duration1 = (int) ((System.currentTimeMillis()
							- mfh.session.lastSentAt) / 1000 + 1);
					mfh.session.lastSentAt = 0;
				}

				CallController controller = mfh.controller;
				EndCallRequest.sendAsync(mfh,
						peerId, duration1, switchRoom,
						controller == null ? true : !controller.screenShared,
						new MatchFlipResultCallback(mfh, switchRoom));
			}
		}

		try {
			// remove all delayed actions immediately
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler.post(new ActionRunnable(this, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPeerConnectionStatsReady(StatsReport[] reports) {
	}

	/**
	 * Marks the call matched, then, if a peer connection exists and no error was reported, sends
	 * the match event and the start request, starts the duration clock and updates audio and
	 * views. matched is set even when the rest is skipped.
	 */
	public static void onMatched(VideoChatViewHelper h) {
		h.matched = true;
		try {
			long now = System.currentTimeMillis();
			if (h.peerConnectionClient != null && !h.errorReported) {
				h.updateLayout();
				// The matched event goes through the signaling websocket only when the session has
				// a current peer; the zodiac count is added for non-zero call types.
				if (h.session.currentPeer != null) {
					JSONObject event = new JSONObject();
					event.put("e", "aha");
					event.put("k", "matched");
					event.put("d", h.session.getPeerId());
					event.put("h", AppPrefs.getHiNo(h.activity));
					event.put("gt", AppPrefs.loadJsonCache(h.activity));
					event.put("type", 0);
					event.put("vn", AppUtil.getVersionCode(h.activity));
					if (h.callType != 0) {
						event.put("zc", ChatService.zodiacCount);
					}
					h.signalingClient.sendEvent(Event.fromJson(event));
				}
				// Starts the clock that toggleSpeaker and onPeerConnectionClosed turn into a
				// duration in seconds.
				h.session.lastSentAt = System.currentTimeMillis();
				String o = h.session.getPeerId();
				final Contact object = h.session.currentPeer;
				final Handler handler = h.mainHandler;
				// Runs after 10 s unless onPeerConnectionClosed clears the handler first.
				handler.postDelayed(new app.buddy.ActionRunnable(h, o,
						object, 3), 10000);

				String ct = object == null ? null : object.hiNo;
				// The start request marks consumption unless the app phase is 2, and marks a match
				// only on MatchFlipActivityApp screens that are not SoloGameActivityApp.
				boolean consume = AppPrefs.getPhase() != 2;
				Activity host = h.activity;
				boolean match =
						!(host instanceof SoloGameActivityApp)
								&& host instanceof MatchFlipActivityApp;
				// The reply is not used.
				StartCallRequest.sendAsync(host, h.session.getPeerId(), match, consume, ct,
						h.recordCall, false, null);
				// From here the local window can be dragged and the call no longer counts as
				// missed.
				h.opponentJoined = true;
				if (!h.session.isGroup) {
					if (h.activity instanceof SoloCallingActivityApp) {
						// One-to-one calls on SoloCallingActivityApp move to the earpiece, and
						// audioDevice follows so the next toggle returns to the speaker.
						h.audioManager.setDefaultAudioDevice(AudioDevice.EARPIECE);
						h.audioDevice = AudioDevice.EARPIECE;
					}
				}

				h.localRenderer.setBackgroundColor(0);
				View v = h.container.findViewById(R.id.iv_report_avatar);
				if (v != null) v.setVisibility(View.GONE);
				((CallScreen) h.activity).hideControls();

				// Group calls get DispatchRunnable code 1 after 5 s on the main handler.
				if (h.session.isGroup) {
					handler.postDelayed(
							new DispatchRunnable(h, 1),
							5000);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendSdpDelayed(VideoChatViewHelper h, SessionDescription sdp) {
		try {
			// Blocks for 450 ms, so it must run on a worker thread such as the chat executor,
			// never on the UI thread.
			Thread.sleep(450);
			if (h.signalingClient != null && h.signalingParams != null) {
				if (h.signalingParams.initiator) {
					h.signalingClient.sendOfferSdp(sdp);
				} else {
					h.signalingClient.sendAnswerSdp(sdp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPeerConnectionError(final String description) {
		// Both branches show the same error through showError.
		if (callType == 0) {
			showError(description);
		} else showError(description);
	}

	@Override
	public final void onWebSocketMessage(String message, JSONObject json) {
		// Every websocket message is handed to the session, which owns message handling.
		session.handleEvent(message, json);
	}

	public static void reportError(VideoChatViewHelper h, String description) {
		// Only the first error is reported; later ones return here.
		if (h.errorReported) {
			return;
		}
		h.errorReported = true;
		// When the screen is already finishing, the error is only logged and the call is ended;
		// otherwise a modal dialog waits for OK, handled by ErrorDialogListener.
		if (!h.audioEnabled) {
			String msg = "Critical error: " + description;
			Log.e(TAG, msg);
			h.start();
		} else {
			new AlertDialog.Builder(h.activity).setTitle(h.activity.getText(R.string.channel_error_title))
					.setMessage(description)
					.setCancelable(false)
					.setNeutralButton(R.string.ok, new ErrorDialogListener(h))
					.create()
					.show();
		}
	}

	public static void showResultAfterEnd(VideoChatViewHelper h, int position, int level, int gift) {
		try {
			// Only shown while the session has a peer id; the battle panel is hidden so the result
			// panel replaces it.
			if (h.session.getPeerId() != null) {
				h.activity.findViewById(R.id.battle_panel).setVisibility(View.GONE);
				h.showBattleResult(gift);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showBattleResult(int winGifts) {
		try {
			View panel = activity.findViewById(R.id.battle_result_panel);
			panel.setVisibility(View.VISIBLE);
			TextView tv = panel.findViewById(R.id.tv_battle_result);
			// gift code 2 shows a draw, 0 a win and 1 a loss; any other value leaves the previous
			// text.
			if (winGifts == 2) {
				tv.setText(R.string.result_draw);
			} else if (winGifts == 0) {
				tv.setText(R.string.result_win);
			} else if (winGifts == 1) {
				tv.setText(R.string.result_lose);
			}

			tv = panel.findViewById(R.id.tv_usr_level);
			tv.setText("Lv " + BuddyStore.getLatestSubIndexLabel());

			tv = panel.findViewById(R.id.tv_usr_stars);

			Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.star_full);
			int size = Math.round(AppUtil.dpToPx(activity, 15));
			drawable.setBounds(0, 0, size, size);
			tv.setCompoundDrawablesRelative(drawable, null, null, null);
			// The separating space goes on the side of the text next to the star drawable, which
			// setCompoundDrawablesRelative puts at the start in either direction.
			int layoutDirection = ViewCompat.getLayoutDirection(panel);
			if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {

				tv.setText(BuddyStore.getLatestPosition() + " ");
			} else {

				tv.setText(" " + BuddyStore.getLatestPosition());
			}

			if (activity instanceof SoloGameActivityApp) {
				panel.findViewById(R.id.iv_heart_result).setVisibility(View.GONE);

			} else {
				ImageView imageView = panel.findViewById(R.id.iv_heart_result);
				AvatarLoader.showHeartRating(activity, imageView);
			}

			Button button = panel.findViewById(R.id.bt_battle_next);

			if (activity instanceof SoloGameActivityApp) {
				button.setText(R.string.play_again);

			}

			// Clicks on the next button arrive in onClick's bt_battle_next branch.
			button.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		// Tapping the remote video first closes the keyboard, then an open input panel, then the
		// list; only when none is open does it toggle the bottom bar and keep the list in step
		// with it.
		if (id == R.id.remote_video_view) {
			if (session.isKeyboardOpen()) {
				session.refreshView();
			} else {
				// keyboard is closed here
				if (session.inputHelper != null) {
					if (session.inputHelper.isPanelVisible()) {
						session.inputHelper.togglePanel();
						AppUtil.hideKeyboard(activity, session.inputField);
						session.toggleListPlaceholder();
						toggleBottomLayout();
						return;
					}
					if (session.isListVisible()) {
						session.toggleListPlaceholder();
						toggleBottomLayout();
						AppUtil.hideKeyboard(activity, session.inputField);
						return;
					}
				}

				// keyboard is closed here and panel is not visible here
				boolean visible = toggleBottomLayout();
				if (visible) {
					// Showing the list closes the gift panel so the two do not overlap.
					if (session.listPlaceholder != null && !session.isListVisible()) {
						session.toggleListPlaceholder(); // show list
						if (session.isGiftPanelVisible()) {
							session.toggleGiftPanel();
						}
					}
				}
				else {
					if (session.listPlaceholder != null && session.isListVisible()) {
						session.toggleListPlaceholder(); // hide list
					}
				}
			}
		} else if (id == R.id.local_video_view) {
			// swapping local and remote video only works in a matched group call
			if (!matched) return;
			if (!session.isGroup) return;

			boolean swapped = !renderersSwapped;


			// Re-targeting the sinks moves the videos between renderers without touching the peer
			// connection; updateMirror then sets mirroring from the new flag and the camera
			// facing.
			localSink.setTarget(swapped ? remoteRenderer : localRenderer);
			remoteSink.setTarget(swapped ? localRenderer : remoteRenderer);

			localRenderer.setMirror(!swapped);
			remoteRenderer.setMirror(swapped);

			renderersSwapped = swapped;
			updateMirror();

			// Effects follow their video, so the two renderers exchange shaders after the swap.
			EffectFilter f1 = remoteRenderer.getCurrentEffect();
			EffectFilter f2 = localRenderer.getCurrentEffect();

			// swap shaders
			localRenderer.updateShader(f1);
			remoteRenderer.updateShader(f2);

			// refresh background if any
			refreshVideoFrames(true, true, true);
		} else if (id == R.id.bt_battle_next) {
			Activity host = activity;
			if (host instanceof SoloGameActivityApp) {
				Contact object = session.currentPeer;
				if (object != null) {
					host.findViewById(R.id.battle_result_panel).setVisibility(View.GONE);
					TextView tv = activity.findViewById(R.id.tv_wait_hint);
					// opponent left
					if (screenShared) {
						tv.setText(R.string.opponent_left);
					} else {
						String id0 = object.hiNo;
						// The reply is not used.
						StartCallRequest.sendAsync(activity, session.getPeerId(),
								false, false, id0, true, true, null);
					}

					tv.setVisibility(View.VISIBLE);
				} else {
					AppUtil.showLongToast(host, R.string.opponent_left);
				}
			} else if (host instanceof MatchFlipActivityApp) {
				double ratio = BuddyStore.getProgressRatio();
				// Above 0.99 progress a retry needs a logged-in ChatService; without it the screen
				// shows a toast, ends the call and finishes.
				if (ratio > 0.99f) {
					IMWrapper.getInstance();
					Activity host0 = activity;
					boolean logged = false;
					try {
						ChatService svc = ChatService.getInstance(host0);
						logged = svc.isLoggedIn();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!logged) {
						AppUtil.showLongToast(activity, R.string.error_try_later);
						start();
						activity.finish();
						return;
					}
					MatchFlipActivityApp matchFlip = (MatchFlipActivityApp) activity;
					matchFlip.handleStatusCode(6);  // retry
					activity.findViewById(R.id.battle_result_panel).setVisibility(View.GONE);
				} else {
					// Result 1 is stored and resultSet protects it from the teardown; finish is
					// called directly because start() returns without finishing when the session
					// has no peer id.
					activity.setResult(1); // exit 1
					resultSet = true;
					start();
					activity.finish();
				}
			}
		}


	}

	public static void delayedResult(VideoChatViewHelper h, final int position, final int level, final int gift) {
		try {
			// Sleeps 3 s on the calling thread, so callers must use a worker thread; the result is
			// then shown through MultiArgRunnable code 1 on the UI thread.
			Thread.sleep(3000);
			h.activity.runOnUiThread(new MultiArgRunnable(h, position, level,
					gift, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onOpponentLeft(final VideoChatViewHelper h) {
		// Recorded first so onIceDisconnected and the next button treat the opponent as gone.
		h.screenShared = true;
		// For non-zero call types off the match flip screen, the call simply ends and the activity
		// finishes.
		if (h.callType != 0) {
			if (!(h.activity instanceof MatchFlipActivityApp)) {
				h.start();
				return;
			}
		}

		// A screen that is already finishing needs no further updates.
		if (h.audioEnabled == false) return;

		final MatchFlipActivity host0 = (MatchFlipActivity) h.activity;
		// seenIds.add returns true only the first time for a room, so status 1 is sent once per
		// room.
		if (host0.seenIds.add(host0.getRoomId())) {
			host0.handleStatusCode(1);
		}
		// The active controller ends a solo game or asks for status 6; only an inactive controller
		// resets the opponent views below.
		if (host0.isActiveController(h)) {
			if (host0 instanceof SoloGameActivityApp) {
				h.toggleSpeaker(true);
			} else host0.handleStatusCode(6);
			return;
		}
		if (h.activity instanceof SoloGameActivityApp) {
			((TextView) h.activity.findViewById(R.id.tv_wait_hint))
					.setText(R.string.opponent_left);
		}
		if (h.remoteRenderer != null) {
			h.remoteRenderer.setBackgroundColor(h.activity.getResources().getColor(R.color.bkg_battle_left));
		}

		try {
			View v = h.activity.findViewById(R.id.bt_report);
			v.setVisibility(View.GONE);

			v = h.activity.findViewById(R.id.battle_header);

			ImageView iv = v.findViewById(R.id.iv_avatar_battle_left);
			iv.setImageResource(R.drawable.avatar_unknown_default);

			TextView tv = v.findViewById(R.id.tv_name_battle_left);
			tv.setText("");
			tv = v.findViewById(R.id.tv_country_battle_left);
			tv.setCompoundDrawables(null, null, null, null);
			tv = v.findViewById(R.id.tv_country_battle_left);
			tv.setText("");

			iv = h.container.findViewById(R.id.iv_avatar_left);
			iv.setImageResource(R.drawable.report_avatar);

			// If the header layout is already done the report avatar appears now; otherwise it
			// appears on the UI thread after the next local frame.
			if (h.avatarReady) {
				h.container.findViewById(R.id.iv_report_avatar).setVisibility(View.VISIBLE);
			} else {
				FrameListener listener = new FrameListener() {
					@Override
					public void onFrame(Bitmap bmp) {
						h.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								h.container.findViewById(R.id.iv_report_avatar).setVisibility(View.VISIBLE);
							}
						});
					}
				};
				h.localRenderer.addFrameListener(listener, 0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Redraws the chosen backgrounds without an update listener, so a late image load does not
	 * trigger another redraw.
	 */
	public static void updateVideoLayout(final VideoChatViewHelper helper, final boolean local, final boolean remote) {
		try {
			helper.refreshVideoFrames(local, remote, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips the bottom bar and returns its new visibility; INVISIBLE counts as hidden and becomes
	 * VISIBLE.
	 */
	private boolean toggleBottomLayout() {
		final Activity host = this.activity;
		View view = host.findViewById(R.id.layout_bottom);
		boolean visible = true;
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			visible = false;
		}
		return visible;
	}

	// Applies the background frame effects to the local and/or remote video frames.
	private void refreshVideoFrames(final boolean local, final boolean remote, final boolean update) {
		// Everything runs on the UI thread because callers include renderer and network callbacks.
		activity.runOnUiThread(() -> {
			try {
				UpdateListener listener = null;
				if (update) {
					listener = new FrameLayoutCallback(
							VideoChatViewHelper.this, local, remote);
				}

				EffectItem remoteEffect = null;
				EffectItem localEffect = null;
				// localEffect holds the peer's stored type-1 effect and is drawn behind the remote
				// picture; remoteEffect holds the first type-1 effect from the saved preferences
				// and is drawn behind the local picture.
				if (remote && effectItems != null) {
					if (effectItems.containsKey(1)) {
						localEffect = effectItems.get(1);
					}
				}

				if (local) {
					JSONObject json = AppPrefs.loadJsonCache(activity);
					ArrayList<EffectItem> list = EffectItem.parseList(activity, json);
					if (list.size() > 0) {
						for (EffectItem ei : list) {
							if (ei.getType() == 1) {
								remoteEffect = ei;
								break;
							}
						}
					}
				}

				ViewGroup remoteBg;
				ViewGroup localBg;
				PercentFrameLayout remoteLayout;
				PercentFrameLayout localLayout;
				// When swapped, each side's background and layout belong to the other renderer, so
				// the frames follow the video rather than the view.
				if (renderersSwapped) {
					remoteBg = localFrame;
					localBg = remoteFrame;
					remoteLayout = this.localLayout;
					localLayout = this.remoteLayout;
				} else {
					remoteBg = remoteFrame;
					localBg = localFrame;
					remoteLayout = this.remoteLayout;
					localLayout = this.localLayout;
				}

				if (localEffect != null) {
					// widthPercent 25 tells the effect it is drawing for the small window rather
					// than the full screen.
					localEffect.setBackground(activity, remoteBg, remoteLayout.widthPercent == 25, listener);
					remoteBg.setVisibility(View.VISIBLE);
				} else if (remote) {
					if (remoteBg != null) {
						remoteBg.setBackgroundDrawable(null);
					}
				}

				if (remoteEffect != null) {
					remoteEffect.setBackground(activity, localBg, localLayout.widthPercent == 25, listener);
					localBg.setVisibility(View.VISIBLE);
				} else if (local) {
					if (localBg != null) {
						localBg.setBackgroundDrawable(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private void showError(final String errorMessage) {
		// The message is shown on the UI thread through LikesCountTask with code 1.
		activity.runOnUiThread(new LikesCountTask(this, 1,
				errorMessage));
	}

	@Override
	public final void postUiAction() {
		// Posts ActionRunnable code 1 to the UI thread.
		activity.runOnUiThread(new ActionRunnable(this, 1));
	}

	@Override
	public final void onChannelError(String description) {
		if (callType == 0) {
			showError(description);
		} else showError(description);
	}

	@Override
	public final boolean onToggleMic() {
		// The state only flips while a peer connection exists; otherwise the current state is
		// returned unchanged.
		if (peerConnectionClient != null) {
			micOn = !micOn;
			peerConnectionClient.setAudioEnabled(micOn);
		}
		return micOn;
	}


	/**
	 * swap0 false puts the local video in the small window at pipLeft and pipTop with its frame
	 * filling the layout; true puts it full screen with its frame sized to the screen in pixels.
	 * Requires attachView to have run.
	 */
	public final void setPipMode(boolean swap0) {
		if (remoteLayout == null) return;
		final PercentFrameLayout RL = remoteLayout;
		RL.setPosition(0, 0, 100, 100);
		final AHASurfaceViewRenderer RR = remoteRenderer;
		RR.setScalingType(scalingType);

		ViewGroup.LayoutParams lp = localFrame.getLayoutParams();
		if (!swap0) {
			localLayout.setPosition(pipLeft, pipTop, 25, pipWidth);
			localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
			lp.height = LayoutParams.MATCH_PARENT;
			lp.width = LayoutParams.MATCH_PARENT;


			// Redraws only the local background, without a listener, to fit the new window size.
			refreshVideoFrames(true, false, false);
		} else {
			localLayout.setPosition(0, 0, 100, 100);
			localRenderer.setScalingType(scalingType);
			int[] sz = AppUtil.getScreenSize(activity);
			lp.width = sz[0];
			lp.height = sz[1];
		}
		localFrame.setLayoutParams(lp);
		localFrame.requestLayout();
		localRenderer.requestLayout();
		remoteRenderer.requestLayout();
	}


	// Forwards frames to the current target and remembers the last rotated frame size.
	private static final class LatestFrameSink implements VideoSink {
		private VideoSink target;
		/**
		 * Starts at 3x4 so layout math has a non-zero width before the first frame; updated with
		 * the rotated size of every frame, even when no target is set.
		 */
		final Point frameSize = new Point(3, 4);

		/**
		 * Synchronized with onFrame, so a swap never lands halfway through delivering a frame.
		 */
		public synchronized void setTarget(AHASurfaceViewRenderer rdr) {
			target = rdr;
		}

		@Override
		public synchronized void onFrame(VideoFrame frame) {
			if (frame != null) {
				// The size has its own lock because applyRendererBackground reads it on the UI
				// thread without taking the sink's monitor.
				synchronized (frameSize) {
					frameSize.set(frame.getRotatedWidth(), frame.getRotatedHeight());
				}
			}
			VideoSink t0 = target;
			// With no target the frame is dropped, which is how clearRemoteVideo hides remote
			// video.
			if (t0 == null) return;
			t0.onFrame(frame);
		}
	}
}
