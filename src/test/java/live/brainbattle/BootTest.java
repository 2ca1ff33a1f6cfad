/*
 * Drives a boot after a signed-in session with zero hearts and checks that a login request follows
 * and the hint alarm is set. The test then fires that alarm and checks the notification it posts.
 * The alarm is looked up through a PendingIntent with FLAG_NO_CREATE, so the lookup never creates
 * one.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.velbetro.sayhi.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.buddy.BuddyStore;
import common.utils.Alarm;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: after boot the app logs in again and, with no hearts left, sets the hint alarm; the alarm's
 * broadcast tells the user the hearts are full.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null unless a matching broadcast PendingIntent
     * already exists. The request code 1, the action and the Alarm class together must match the
     * app's own intent.
     */
    private static PendingIntent hintAlarm(final Context c) {
        return PendingIntent.getBroadcast(c, 1, new Intent("live.brainbattle.hp_hint").setClass(c, Alarm.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    @Test
    public void bootLogsInAndSetsTheHintAlarm() throws Exception {
        final Context c = ApplicationProvider.getApplicationContext();
        final Backend b = TestServer.backend();
        HomeTabsTest.start();
        synchronized (b) {
            // Hearts are changed under the backend's lock before the home screen loads them from
            // the server.
            SignedIn.me(b).hearts = 0;
        }
        // the home screen loads the hearts the server has
        SignedIn.start();
        // A ratio below 1 shows that the reduced hearts count has reached the client.
        SignedIn.waitFor(() -> BuddyStore.getProgressRatio() < 1);
        // No alarm may exist before the boot.
        assertNull(hintAlarm(c));
        // the device restarts: no session, the hearts last loaded are still known (kept in memory)
        ChatService.getInstance(c).exit();
        // Noting the log size here lets the login check below look only at requests made after the
        // boot.
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        c.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        SignedIn.waitFor(TrackingInstant::hasSession);
        // " /l " with spaces on both sides matches only that path in a log line.
        assertTrue(RandomMatchTest.received(b, seen, l -> l.contains(" /l ")));

        final AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent alarm = hintAlarm(c);
        assertNotNull(alarm);
        // The alarm must be scheduled in AlarmManager, not just present as a PendingIntent.
        assertTrue(shadowOf(am).getScheduledAlarms().stream().anyMatch(s -> alarm.equals(s.operation)));
        // Sending the saved intent stands in for the alarm firing.
        c.sendBroadcast(shadowOf(alarm).getSavedIntent());
        final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification with id 15212, then checks that its text is the hp_full_hint
        // string.
        SignedIn.waitFor(() -> shadowOf(nm).getNotification(15212) != null);
        assertEquals(c.getString(R.string.hp_full_hint),
                String.valueOf(shadowOf(nm).getNotification(15212).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
