/*
 * Builds and starts call screens. launchCallTo picks the target activity class from the
 * application and adds the peer's details as extras. It then hands off to startCallWithExtras,
 * which adds WebRTC settings read from string resources plus the server address. That method
 * either feeds the intent to the current MatchFlipActivity, starts an activity for result, or
 * sends an end-call request when the activity is going away. startMatching guards a matching
 * request with the pending flag: type 0 launches from MainActivityInstant only proceed while it is
 * set, and resetPending clears it.
 */
package app.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.api.request.CallTask;
import app.billing.AppUtil;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.request.EndCallRequest;
import app.chat.UserProfile;
import app.request.ConnectionChecker;

import live.aha.activity.MainActivityInstant;
import live.aha.activity.MatchFlipActivity;
import live.brainbattle.MainActivity;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.webrtc.Camera2Enumerator;

public final class CallLauncher {

    /**
     * Set only by a constructor called with true. getInstance returns the latest such instance, or
     * null if none was made.
     */
    private static CallLauncher instance;

    /**
     * True from the moment startMatching passes its checks until resetPending is called. While
     * true, further matching requests are blocked.
     */
    private boolean pending = false;

    public CallLauncher(boolean enabled) {
        if (enabled) {
            instance = this;
        }

    }

    /**
     * For type 0, the intent goes to the current activity or is started with request code 1. Any
     * other type is started with request code 2. Mode 1 turns video off, and mode 2 forces 320 by
     * 240.
     */
    public static void startCallWithExtras(Activity activity, final String roomId,
                                           int type, int mode, Uri u,
                                           Intent intent) {

        final String callServer = CdnConfig.strategyFunBaseUrl;
        // Only mode 1 is audio-only; every other mode asks for video.
        boolean videoCallEnabled = mode != 1;

        // Camera2 needs both device support and API 23 or later.
        final boolean useCamera2 = Camera2Enumerator.isSupported(activity)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        final String getAudioBitrateType = activity.getString(R.string.pref_videocodec_default);
        final String getAudioCodec = activity.getString(R.string.pref_audiocodec_default);
        // The variable names in this block do not match the resources they read. The extras below
        // still pair each resource with the extra of the same name; for example, AECDUMP gets
        // pref_aecdump_default through useOpenSLES.
        final boolean hwCodecAcceleration =
                Boolean.valueOf(activity.getString(R.string.pref_hwcodec_default));
        final boolean captureToTexture =
                Boolean.valueOf(activity.getString(R.string.pref_capturetotexture_default));
        final boolean aecDump =
                Boolean.valueOf(activity.getString(R.string.pref_noaudioprocessing_default));
        final boolean useOpenSLES =
                Boolean.valueOf(activity.getString(R.string.pref_aecdump_default));
        final boolean disableBuiltInAEC =
                Boolean.valueOf(activity.getString(R.string.pref_opensles_default));
        final boolean disableBuiltInAGC =
                Boolean.valueOf(activity.getString(R.string.pref_disable_built_in_aec_default));
        final boolean disableBuiltInNS =
                Boolean.valueOf(activity.getString(R.string.pref_disable_built_in_agc_default));
        final boolean disableWebRtcAGCAndHPF =
                Boolean.valueOf(activity.getString(R.string.pref_disable_built_in_ns_default));
        final boolean enableLevelControl =
                Boolean.valueOf(activity.getString(R.string.pref_enable_level_control_default));

        final String resolution = activity.getString(R.string.pref_resolution_default);

        // Splits on runs of spaces and x, so "640 x 480" gives two parts, 640 and 480. A string
        // that does not give exactly two parts leaves 0 by 0.
        String[] dimensions = resolution.split("[ x]+");
        int videoWidth = 0;
        int videoHeight = 0;
        if (dimensions.length == 2) {
            // Mode 2 overrides the resource with 320 by 240, but only when the resource itself
            // split into two parts.
            if (mode == 2) {
                videoWidth = 320;
                videoHeight = 240;
            } else {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                    Log.e(TAG, "Wrong video resolution setting: " + resolution);
                }
            }
        }

        final String fps = activity.getString(R.string.pref_fps_default);

        int cameraFps = 0;
        // Uses the same split as the resolution: "30 fps" gives two parts and 30 is taken, while
        // the second part is never read.
        String[] fpsValues = fps.split("[ x]+");
        if (fpsValues.length == 2) {
            try {
                cameraFps = Integer.parseInt(fpsValues[0]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Wrong camera fps setting: " + fps);
            }
        }

        final boolean useCaptureToTextureMode =
                Boolean.valueOf(activity.getString(R.string.pref_capturequalityslider_default));

        String getVideoRenderBips = activity.getString(R.string.pref_startvideobitrate_default);
        String bitrate = getVideoRenderBips;
        int videoStartBitrate = 0;
        if (!bitrate.equals(getVideoRenderBips)) {
            bitrate = activity.getString(R.string.pref_startvideobitratevalue_default);
            videoStartBitrate = Integer.parseInt(bitrate);
        }

        String getAudioBips = activity.getString(R.string.pref_startaudiobitrate_default);
        String audioBitrate = getAudioBips;
        int audioStartBitrate = 0;
        if (!audioBitrate.equals(getAudioBips)) {
            audioBitrate = activity.getString(R.string.pref_startaudiobitratevalue_default);
            audioStartBitrate = Integer.parseInt(audioBitrate);
        }

        final boolean displayHud =
                Boolean.valueOf(activity.getString(R.string.pref_displayhud_default));

        final boolean tracing = Boolean.valueOf(activity.getString(R.string.pref_tracing_default));

        // The call server address becomes the intent data.
        Uri uri = Uri.parse(callServer);

        intent.setData(uri);
        intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
        intent.putExtra("org.appspot.apprtc.LOOPBACK", false/*loopback*/);
        intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
        intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
        intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", useCaptureToTextureMode);
        intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
        intent.putExtra("org.appspot.apprtc.VIDEOCODEC", getAudioBitrateType);
        intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodecAcceleration);
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
        intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", aecDump);
        intent.putExtra("org.appspot.apprtc.AECDUMP", useOpenSLES);
        intent.putExtra("org.appspot.apprtc.OPENSLES", disableBuiltInAEC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAGC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInNS);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableWebRtcAGCAndHPF);
        intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
        intent.putExtra("org.appspot.apprtc.AUDIOCODEC", getAudioCodec);
        intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
        intent.putExtra("org.appspot.apprtc.TRACING", tracing);
        intent.putExtra("org.appspot.apprtc.CMDLINE", false);
        intent.putExtra("org.appspot.apprtc.RUNTIME", 0/*runTimeMs*/);
        intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false);

        // The call type goes under live.10.dt2, and the optional URI goes as a string under
        // live.10.dt3. dt3 is absent when u is null.
        intent.putExtra("live.10.dt2", type);
        if (u != null) {
            intent.putExtra("live.10.dt3", u.toString());
        }
        if (type == 0) {
            // An open MatchFlipActivity is reused. It takes the intent as its own and
            // reinitialises from it instead of starting a new screen.
            if (activity instanceof MatchFlipActivity) {

                activity.setIntent(intent);

                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ((MatchFlipActivity) activity).initFromIntent(intent);
                } else {
                    // A finishing or destroyed activity cannot show the call, so the server is
                    // told the room ended instead.
                    EndCallRequest.sendAsync(activity, roomId,
                            0, false, false, null);
                }

            } else {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // Request code 1 here and 2 for other types keep the two kinds of start apart
                    // in the results.
                    activity.startActivityForResult(intent, 1);
                } else {
                    EndCallRequest.sendAsync(activity, roomId, 0, false, false, null);
                }
            }
        } else {
            // Other types start without checking whether the activity is finishing.
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * Log tag for the resolution and fps parse errors.
     */
    private static final String TAG = "WebrtcWrap";

    /**
     * Starts a call screen for the given profile and room. The class comes from the application
     * object, which must be a TrackingInstant: its notification class for type 0, otherwise the
     * class for mode.
     */
    public final void launchCallTo(final int type,
                                   final int mode,
                                   final Activity activity,
                                   final Uri u,
                                   final UserProfile profile,
                                   final String roomId) {

        final Intent intent = new Intent(activity,
                type == 0 ? ((TrackingInstant) activity.getApplicationContext()).getNotificationClass()
                        : ((TrackingInstant) activity.getApplicationContext()).getClassForType(mode));

        if (profile != null) {
            // The peer id goes under live.10.dt. With a null profile, no peer id, last-seen or
            // online extras are added.
            intent.putExtra("live.10.dt", profile.getInfo().hiNo);
        }
        final int[] grades = BuddyStore.parseDataArray(profile);
        // Grades go under live.10.dt4 only when parsing gives a non-empty array.
        if (grades != null && grades.length > 0) {
            intent.putExtra("live.10.dt4", grades);
        }

        if (profile != null) {
            intent.putExtra("live.10.dt5", profile.lastSeen);
            intent.putExtra("live.10.dt6", profile.online);
        }

        // A type 0 call landing on MainActivityInstant starts only while a matching request is
        // pending. Otherwise the room is closed with an end-call request.
        if (type == 0 && activity instanceof MainActivityInstant) {
            if (pending) {
                startCallWithExtras(activity, roomId, type, mode, u, intent);
            } else {
                EndCallRequest.sendAsync(activity, roomId, 0, false, false, null);
            }
        } else {
            startCallWithExtras(activity, roomId, type, mode, u, intent);
        }
    }


    public static CallLauncher getInstance() {
        return instance;
    }

    /**
     * Starts one matching request at a time. A failed network or session check shows a toast and
     * leaves pending false.
     */
    public final void startMatching(final MainActivity activity) {

        // Clearing must come before the phase is read below, so the task gets the cleared phase.
        // It applies only while AppPrefs reports pending and latestSeq is under 8.
        if (AppPrefs.isPending() && BuddyStore.latestSeq < 8) {
            AppPrefs.clearPhase();
        }

        final int phase = AppPrefs.getPhase();
        final String sub = AppPrefs.getSubRegion(activity);
        // Stay mode is read after the possible clear, from the same isPending flag.
        final boolean stayMode = AppPrefs.isPending();

        if (!AppUtil.isNetworkConnected(activity)) {
            AppUtil.showLongToast(activity, R.string.error_network_not_available);
        } else if (!TrackingInstant.hasSession()) {
            AppUtil.showLongToast(activity, R.string.error_not_connected);
        } else if (!pending) {
            // Set before the precondition check runs, so a second tap during the request does
            // nothing.
            pending = true;

            final ResultCallback cb = new ResultCallback(this, activity);
            // The task is queued on BuddyStore's executor only if the precondition check with the
            // callback passes.
            if (ConnectionChecker.checkPreconditions(activity, cb)) {
                app.buddy.BuddyStore.executor.execute(
                        new CallTask(activity, phase, sub, stayMode, cb));
            }
        }
    }

    /**
     * Clears the guard so startMatching can run again. It also makes type 0 calls landing on
     * MainActivityInstant end instead of starting.
     */
    public final void resetPending() {
        pending = false;
    }
}
