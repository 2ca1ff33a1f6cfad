package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.buddy.CdnConfig;
import app.request.ConnectionChecker;

import com.velbetro.sayhi.ChatService;

import live.brainbattle.MainActivity;
import live.brainbattle.TrackingInstant;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * A returning user as the app keeps one (the stored sign-in in "rxs"): MainActivity logs in
 * against the stand-in server and the session comes up.
 */
public final class SignedIn {
    /** The home screen the last start built. */
    public static ActivityController<MainActivity> home;

    private SignedIn() {
    }

    public static MainActivity start() {
        // each test's Application puts the scheme before the CDN hosts once more, where a process has one
        CdnConfig.cdnHostOne = once(CdnConfig.cdnHostOne);
        CdnConfig.cdnHostTwo = once(CdnConfig.cdnHostTwo);
        CdnConfig.cdnHostThree = once(CdnConfig.cdnHostThree);
        CdnConfig.cdnHostFour = once(CdnConfig.cdnHostFour);
        CdnConfig.cdnHostFive = once(CdnConfig.cdnHostFive);
        CdnConfig.cdnHostSix = once(CdnConfig.cdnHostSix);
        CdnConfig.s3BaseUrl = once(CdnConfig.s3BaseUrl);
        CdnConfig.s3SpUrl = once(CdnConfig.s3SpUrl);
        // a session still up keeps its user; else the account the next login makes
        final String id = TrackingInstant.hasSession() ? ChatService.myHiNo : TestServer.backend().nextUserId();
        final Context c = ApplicationProvider.getApplicationContext();
        c.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit()
                .putInt("rLaN", 4).putString("fW", "0cc175b9c0f1b6a831c399e269772661")
                .putString("fU", "player@mail.example").putString("hiNo", id).commit();
        // the stored user's tables, as the Application opens them at start
        TrackingInstant.switchUserDatabase(c, id);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = home.get();
        final Backend b = TestServer.backend();
        // the session is up and the login's reply has named its user
        waitFor(() -> TrackingInstant.hasSession() && b.users().stream()
                .anyMatch(u -> u.session.equals(ConnectionChecker.sessionId) && u.id.equals(ChatService.myHiNo)));
        return a;
    }

    /** The screen's broadcast receivers are up and take the app's own broadcasts only. */
    public static void ownBroadcastsOnly(final Activity screen) {
        int registered = 0;
        for (final Field f : screen.getClass().getDeclaredFields()) {
            if (BroadcastReceiver.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                for (final ShadowApplication.Wrapper w : shadowOf(screen.getApplication()).getRegisteredReceivers()) {
                    try {
                        if (w.broadcastReceiver == f.get(screen)) {
                            assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                            registered++;
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        assertTrue(registered > 0);
    }

    /** The stand-in's user of the app's session. */
    public static Backend.User me(final Backend b) {
        return b.users().stream().filter(u -> u.session.equals(ConnectionChecker.sessionId)).findFirst().get();
    }

    private static String once(final String host) {
        return host.substring(host.lastIndexOf("https://"));
    }

    /** Runs the main looper until the condition holds; the app's requests run on their own threads. */
    public static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
