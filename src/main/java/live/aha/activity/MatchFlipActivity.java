/*
 * Base activity for a vertically paged video match screen. onCreate sets window flags and builds
 * the one-way pager and its page adapter. On API levels above R without the Bluetooth connect
 * permission it requests that first; otherwise it starts the camera and audio permission chain.
 * Once audio is granted, setupPager installs the transformer and page listener, and each selected
 * page passes its colour array and position to the subclass's onPageReady. initFromIntent builds
 * the chat panel and call controller through abstract factories and binds the peer named in the
 * launch intent. A local broadcast receiver, registered while resumed, acts only on events for the
 * current peer, and static helpers turn call results and status codes into hang-up, finish or a
 * jump to the next page.
 */
package live.aha.activity;

import bluetooth.BluetoothPermissionCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.call.CallLauncher;
import app.call.ui.CallController;
import app.call.ui.CallScreen;
import app.call.ui.ChatPanelBase;
import loader.PageLoadTask;
import app.chat.Contact;
import app.chat.UserProfile;
import pager.VerticalPageTransformer;
import app.call.request.DeclineTaskRunnable;
import app.billing.AppUtil;
import app.billing.PermissionRequester;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashSet;
import java.util.LinkedList;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import offsetscroll.VerticalViewPager;
import offsetscroll.VerticalViewPagerOneWay;

import org.webrtc.AHASurfaceViewRenderer;

public abstract class MatchFlipActivity extends AppCompatActivity implements CallScreen {

  /**
   * Assigned in onCreate from R.id.vp and cast to VerticalViewPagerOneWay, so the layout must
   * supply that type.
   */
  protected VerticalViewPager viewPager;

  public static final int STATE_IDLE = 0;

  /**
   * Request codes given to PermissionRequester; the callback uses them to tell the camera step
   * from the audio step.
   */
  private static final int REQUEST_CODE_AUDIO = 105;
  private static final int REQUEST_CODE_CAMERA = 106;

  protected CameraPagerAdapter adapter;
  protected ChatPanelBase session;
  protected CallController controller;
  protected AHASurfaceViewRenderer remoteRenderer;
  protected AHASurfaceViewRenderer localRenderer;

  protected IntentFilter filter;


  /**
   * Holds one view per live position. destroyItem moves views onto a recycle list and
   * instantiateItem takes from it before inflating a new layout, so inflated views are kept only
   * for pages the pager keeps alive or has recycled.
   */
  public static final class CameraPagerAdapter extends PagerAdapter {
    private final SparseArray<ViewGroup> pageViews;

    private final LinkedList<ViewGroup> recycled;

    /**
     * Colour arrays by position, added and removed together with the page view.
     */
    private final SparseArray<int[]> pageColors;
    private final LayoutInflater inflater;
    private final AppCompatActivity activity;

    public CameraPagerAdapter(AppCompatActivity ctx) {
      this.inflater = LayoutInflater.from(ctx);
      this.activity = ctx;
      this.pageViews = new SparseArray<>();
      this.recycled = new LinkedList<>();
      this.pageColors = new SparseArray<>();
      Thread t = new Thread(new PageLoadTask(7,
          this));
      t.start();
    }

    /**
     * Posts an ActivityRunTask for the adapter to the activity's UI thread, so this can be called
     * from any thread.
     */
    public static void refreshPages(CameraPagerAdapter adapter) {
      adapter.activity.runOnUiThread(new ActivityRunTask(1,
          adapter));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
      ViewGroup view = this.pageViews.get(position);
      if (view != null) {
        this.pageViews.remove(position);
        this.recycled.add(view);
      }
      this.pageColors.remove(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // A position that already has a stored view reuses it and keeps its colours; otherwise the
      // oldest recycled view is taken, or list_camera_match is inflated when none is left.
      ViewGroup view = this.pageViews.get(position);
      if (view == null) {
        // 检查可用视图
        if (this.recycled.size() > 0) {
          view = this.recycled.removeFirst();
        } else {
          view = (ViewGroup) this.inflater.inflate(
              R.layout.list_camera_match, container, false);
        }
        // Every page gets the same four values; only index 0 is used here, and 0 as an ARGB colour
        // makes the page background transparent.
        int[] colors = {
            0, 0xFF9EC660, 0xFFAEDA69, 0xFFFFFFFF
        };
        view.setBackgroundColor(colors[0]);
        this.pageColors.put(position, colors);
        this.pageViews.put(position, view);
      }
      container.addView(view);
      return view;
    }

    @Override
    public int getCount() {
      // Fixed count, so positions run from 0 to 1998.
      return 1999;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      // instantiateItem returns the page view itself as the key, so identity is the match.
      return view == object;
    }

    /**
     * Returns null for a position that was never instantiated or has been destroyed.
     */
    public int[] getColors(int position) {
      return this.pageColors.get(position);
    }

    public ViewGroup getPageView(int position) {
      return this.pageViews.get(position);
    }
  }

  /**
   * Peer ids whose screen-share notice has been handled; add returns false for an id already
   * present, so a repeated notice from the same peer is ignored.
   */
  public final HashSet<String> seenIds = new HashSet<>();

  /**
   * 是否可以处理通知.
   */
  private boolean ready = true;

  /**
   * Each of the three filtered actions is dropped when no session exists or the live.10.dt extra
   * does not name the current peer; any other action is passed to onCustomAction.
   */
  protected final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
      final String action = intent.getAction();
      if ("bdy.up10".equals(action)) {
        if (session == null) {
          return;
        }
        // equals is called on the extra directly, so this action must carry live.10.dt.
        if (!intent.getStringExtra("live.10.dt").equals(session.getPeerId())) {
          // 不是自己的
          return;
        }
        // The live.10.dt2 extra names the user to look up; loadPeer gets the result even when it
        // is null, while applyRemoteInfo binds it only when non-null.
        String peerId = intent.getStringExtra("live.10.dt2");
        Contact contact = TrackingInstant.getUserOrLoad(MatchFlipActivity.this, peerId);
        session.loadPeer(contact);
        applyRemoteInfo(MatchFlipActivity.this, contact);
      } else if (action.equals("10.friend.oflncel")) {
        if (session == null) {
          return;
        }
        if (!intent.getStringExtra("live.10.dt").equals(session.getPeerId())) {
          return;
        }
        // 0, which is also the default when the extra is missing, shows error_pick_by_others; 1
        // shows error_hang_by_remote; any other value shows nothing.
        switch (intent.getIntExtra("live.10.dt2", 0)) {
          case 0:
            AppUtil.showLongToast(MatchFlipActivity.this, R.string.error_pick_by_others);
            break;
          case 1:
            AppUtil.showLongToast(MatchFlipActivity.this, R.string.error_hang_by_remote);
            break;
        }
      } else if (action.equals("10.rmex")) {
        // 只处理自己的通知
        if (session == null) {
          return;
        }
        final String from = intent.getStringExtra("live.10.dt");
        // Compared through getPeerId with a null check, so a missing extra or unset peer id simply
        // returns.
        if (session.getPeerId() == null || !session.getPeerId().equals(from)) {
          return;
        }
        // Only the first notice from a peer sets screenShared and calls handleStatusCode(0); code
        // 0 posts no decline task.
        if (seenIds.add(from)) {
          controller.screenShared = true;
          handleStatusCode(0);
        }
      } else {
        onCustomAction(intent, action);
      }
    }
  };

  /**
   * Created on the first requestMediaPermissions call; until then onRequestPermissionsResult
   * passes every result to the framework.
   */
  private PermissionRequester permissions = null;

  /**
   * Starts true and is set false once the audio permission is granted;
   * MatchFlipActivityApp.finishIfIdle finishes only when it is false.
   */
  protected boolean audioReady = true;

  /**
   * For a video call the camera is requested first and, once granted, the same callback requests
   * audio; a voice call requests audio alone. Granting audio sets audioReady to false and sets up
   * the pager, while any denial finishes the activity.
   */
  private void requestMediaPermissions() {
    if (permissions == null) {
      permissions = new PermissionRequester(this);
    }
    PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
      @Override
      public void onResult(int requestCode, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
          if (requestCode == REQUEST_CODE_CAMERA) {
            // Passing this callback again routes the audio result back through the same onResult.
            permissions.requestPermissionWithRationale(
                Manifest.permission.RECORD_AUDIO, REQUEST_CODE_AUDIO, this);
          } else if (requestCode == REQUEST_CODE_AUDIO) {
            audioReady = false;
            setupPager(MatchFlipActivity.this);
          }
        } else {
          finish();
        }
      }
      @Override
      public final String getRationale(int request) {
        switch (request) {
          case REQUEST_CODE_AUDIO:
            return getString(R.string.permission_record_audio_explain);
          case REQUEST_CODE_CAMERA:
            return getString(R.string.permission_camera_explain);
          default:
            // Unknown request codes get an empty rationale.
            return "";
        }
      }

      @Override
      public final String getDeniedMessage(int request) {
        switch (request) {
          case REQUEST_CODE_AUDIO:
            return getString(R.string.permission_record_audio_explain);
          case REQUEST_CODE_CAMERA:
            return getString(R.string.permission_camera_set_in_settings);
          default:
            return "";
        }
      }
    };
    Intent intent = getIntent();
    // The extra defaults to true, so an intent without it is treated as a video call.
    if (intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true)) {
      permissions.requestPermissionWithRationale(Manifest.permission.CAMERA,
          REQUEST_CODE_CAMERA, callback);
    } else {
      permissions.requestPermissionWithRationale(Manifest.permission.RECORD_AUDIO,
          REQUEST_CODE_AUDIO, callback);
    }
  }

  /**
   * Only onPageSelected acts: it forwards the page's colours, which may be null, together with its
   * position to onPageReady, and does nothing before the adapter exists.
   */
  private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
      if (adapter == null) {
        return;
      }
      int[] colors = adapter.getColors(position);
      onPageReady(colors, position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
  };

  public static void beginPermissionRequest(final MatchFlipActivity activity) {
    activity.requestMediaPermissions();
  }

  /**
   * Runs only after the audio permission is granted, so page selections before this are not
   * reported. FirstPageTask is posted to the pager's message queue rather than run inline.
   */
  static void setupPager(final MatchFlipActivity activity) {
    activity.viewPager.setPageTransformer(new VerticalPageTransformer(7));
    activity.viewPager.addOnPageChangeListener(activity.pageListener);
    activity.viewPager.post(new FirstPageTask(1, activity));
  }

  /**
   * A null contact leaves the panel's bound peer unchanged.
   */
  static void applyRemoteInfo(final MatchFlipActivity activity, final Contact contact) {
    if (contact != null) {
      activity.session.bindPeer(contact);
    }
  }

  /**
   * Result 2 ends the call unless the message contains a /join/, /leave/ or /message/ path for
   * this room id; for example, with room id abc, a message containing /leave/abc keeps the call.
   * Result 2 with a null message does nothing, 6 moves to the next page, and every other code
   * shows a retry toast, hangs up and finishes.
   */
  public static void handleCallResult(final MatchFlipActivity activity, final int result,
      final String msg) {
    if (result == 2 && msg != null) {
      if (msg.indexOf("/join/" + activity.getRoomId()) == -1
          && msg.indexOf("/leave/" + activity.getRoomId()) == -1
          && msg.indexOf("/message/" + activity.getRoomId()) == -1) {
        AppUtil.showShortToast(activity, R.string.error_try_later);
        activity.onCallHangUp();
        activity.finish();
      }
    } else if (result == 6) {
      final int position = activity.viewPager.getCurrentItem();
      // smoothScroll false jumps without animation; at position 1998, the last of 1999 pages, the
      // pager clamps and stays on the same page.
      activity.viewPager.setCurrentItem(position + 1, false);
    } else {
      // 其他错误
      AppUtil.showShortToast(activity, R.string.error_try_later);
      activity.onCallHangUp();
      activity.finish();
    }
  }

  /**
   * Does nothing once the activity is finishing or destroyed; when AppPrefs.isPending() is true
   * and BuddyStore.latestSeq is below 8, the not-enough-points dialog is shown instead of
   * launching the call.
   */
  public static void startCall(final MatchFlipActivity activity, final String peerId, final
  UserProfile profile) {
    if (activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    if (AppPrefs.isPending() && BuddyStore.latestSeq < 8) {
      activity.showNotEnoughPoints();
      return;
    }
    CallLauncher.getInstance().
        launchCallTo(0, 2, activity, null,
            profile, peerId);
  }

  /**
   * Resets ready so isActiveController can succeed again. The session is built before the
   * controller because the subclass's createController casts and passes this.session, so this
   * order must stay.
   */
  public final void initFromIntent(Intent intent) {
    this.ready = true;
    // status bit 4 blocks the match
    if ((BuddyStore.lastActionTime & 4L) != 0L) {
      AppUtil.showLongToast(this, R.string.error_try_later);
      finish();
      return;
    }
    this.session = this.createSession(intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true));
    this.controller = this.createController(intent);
    // The peer named in the intent is loaded into the panel; bindPeer runs only when the lookup
    // found a contact.
    if (intent.hasExtra("live.10.dt")) {
      String peerId = intent.getStringExtra("live.10.dt");
      Contact c = TrackingInstant.getUserOrLoad(this, peerId);
      session.loadPeer(c);
      if (c != null) {
        session.bindPeer(c);
      }
    }
    // When the pager is already past page 0, the renderers and controller are attached to the
    // current page here and the wait hint is shown. That page must have been instantiated, because
    // its colour array is indexed directly.
    if (this.viewPager.getCurrentItem() != 0) {
      ViewGroup view = this.adapter.getPageView(this.viewPager.getCurrentItem());
      final int color = this.adapter.getColors(this.viewPager.getCurrentItem())[0];
      attachRenderers(view);
      this.controller.attachView(view);
      this.findViewById(R.id.tv_wait_hint).setVisibility(View.VISIBLE);
    }
  }

  protected abstract void releaseResources();

  protected abstract BattleCallPanel createSession(boolean vid);

  protected abstract VideoChatViewHelper createController(Intent intent);

  protected abstract void attachRenderers(ViewGroup container);

  @Override
  public final CallController getCallController() {
    return controller;
  }

  @Override
  public final ChatPanelBase getChatPanel() {
    return session;
  }

  /**
   * The room id is the session's peer id, so it is null until initFromIntent has created the
   * session.
   */
  @Override
  public final String getRoomId() {
    if (session != null) {
      return session.getPeerId();
    }
    return null;
  }

  /**
   * Clears ready on the UI thread, so isActiveController returns false from then until the next
   * initFromIntent.
   */
  @Override
  public void showControls() {
    this.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        MatchFlipActivity.this.ready = false;
      }
    });
  }

  @Override
  public final void setCallListener(CallController.CallEvents event) {
    controller.setListener(event);
  }

  /**
   * The add-buddy button is shown when no peer is set, or when the peer has no BuddyStore record
   * and an all-digit hiNo. The peer is then rebound, exit is shown, the wait hint is hidden and
   * the panel is enabled. This requires a non-null session.
   */
  @Override
  public final void hideControls() {
    Contact peer = session.currentPeer;
    if (peer != null) {
      if (!BuddyStore.hasRecord(this, peer.hiNo)
          && AppUtil.isDigitsOnly(session.currentPeer.hiNo)) {
        View v = this.findViewById(R.id.bt_add_buddy);
        if (v != null) {
          v.setVisibility(View.VISIBLE);
          v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
      }
    } else {
      View v = this.findViewById(R.id.bt_add_buddy);
      if (v != null) {
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
      }
    }
    final ChatPanelBase session = this.session;
    Contact peer2 = session.currentPeer;
    if (peer2 != null) {
      session.bindPeer(peer2);
    }
    findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
    findViewById(R.id.tv_wait_hint).setVisibility(View.GONE);
    this.session.setEnabled(true);
  }

  /**
   * Hang-up is delegated to controller.start() and does nothing before initFromIntent has created
   * the controller.
   */
  @Override
  public final void onCallHangUp() {
    if (this.controller != null) {
      this.controller.start();
    }
  }

  @Override
  public final void endCall() {
  }

  /**
   * PermissionRequester sees each result first; only results it does not consume reach the
   * framework.
   */
  @Override
  public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (this.permissions == null || !this.permissions.onPermissionsResult(requestCode, permissions,
        grantResults)) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView, which comes further down.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    // Keeps the screen on and lets the activity show over, and dismiss, the lock screen.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    AppUtil.setTransparentStatusBar(this);

    // Paired with TrackingInstant.resume in onDestroy.
    TrackingInstant.suspend();

    // Lists the actions the receiver branches on; onCustomAction can only receive actions
    // registered in this filter, so a subclass must add its own before onResumeFragments registers
    // the receiver.
    this.filter = new IntentFilter();
    this.filter.addAction("bdy.up10");
    this.filter.addAction("10.friend.oflncel");
    this.filter.addAction("10.rmex");


    this.setContentView(R.layout.activity_match_flip);
    // Runs after setContentView but before viewPager and adapter are assigned, so subclasses must
    // not use either there; the App subclass sets up the billing manager and EglBase here, which
    // createSession and createController need later.
    this.initComponents();
    this.viewPager = this.findViewById(R.id.vp);
    ((VerticalViewPagerOneWay) this.viewPager).enableOneWay();
    this.adapter = new CameraPagerAdapter(this);
    this.viewPager.setAdapter(adapter);
    // 检查蓝牙连接权限
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R
        && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
        != PackageManager.PERMISSION_GRANTED) {
      this.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
          new BluetoothPermissionCallback(this)).launch(Manifest.permission.BLUETOOTH_CONNECT);
    } else {
      this.requestMediaPermissions();
    }
  }

  protected abstract void initComponents();

  @Override
  protected final void onDestroy() {
    // releaseResources runs after the framework teardown, then tracking is resumed.
    super.onDestroy();
    this.releaseResources();
    TrackingInstant.resume();
  }

  @Override
  protected final void onResumeFragments() {
    super.onResumeFragments();
    if (this.controller != null) {
      this.controller.audioEnabled = true;
    }
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
  }

  @Override
  protected final void onUserLeaveHint() {
    // Leaving through the home key lets the subclass decide whether to hang up and finish.
    super.onUserLeaveHint();
    this.finishIfIdle();
  }

  protected abstract void onCustomAction(Intent intent, String action);

  @Override
  protected final void onPause() {
    if (this.controller != null) {
      this.controller.audioEnabled = false;
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    super.onPause();
  }

  protected abstract void onPageReady(final int[] colors, final int position);

  protected abstract void finishIfIdle();

  /**
   * Feeds page 0 to the page listener by hand, along the same path a real selection takes.
   */
  public static void notifyFirstPage(final MatchFlipActivity activity) {
    activity.pageListener.onPageSelected(0);
  }

  /**
   * Codes 0 and 1 do nothing. Codes 2 to 6 map to fixed status texts, for example 4 maps to "auto
   * next by peer ice disconnected...null", and any other code maps to "auto next with not
   * expected". The code and its text are then handed to a DeclineTaskRunnable on the UI thread.
   */
  public final void handleStatusCode(final int statusCode) {
    if (statusCode != 0 && statusCode != 1) {
      String status;
      if (statusCode == 2) {
        status = "auto next by channel error...null";
      } else if (statusCode == 3) {
        status = "auto next by peer connection error...null";
      } else if (statusCode == 4) {
        status = "auto next by peer ice disconnected...null";
      } else if (statusCode == 5) {
        status = "report";
      } else if (statusCode == 6) {
        status = "user play continue";
      } else {
        status = "auto next with not expected";
      }
      this.runOnUiThread(new DeclineTaskRunnable(this, statusCode, status));
    }
  }

  protected abstract void showNotEnoughPoints();


  /**
   * True only while ready is set and the helper is the current controller, so a controller
   * replaced by a later initFromIntent is rejected.
   */
  public final boolean isActiveController(final CallController helper) {
    return this.ready && helper == this.controller;
  }
}
