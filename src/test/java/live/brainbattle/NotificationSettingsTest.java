package live.brainbattle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.preference.TwoStatePreference;
import androidx.test.core.app.ApplicationProvider;

import app.buddy.DeviceUtils;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.SilentPeriodActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Jobs: the settings' notifications switch and quiet hours apply to message notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private static Notification posted(String from) {
        final NotificationManager nm = (NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(from.hashCode());
    }

    /** A message from another user arrives and is stored; with wait, until its notification is posted. */
    private static Notification message(String from, boolean wait) throws Exception {
        final Backend backend = TestServer.backend();
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", from)
                .put("n", "Nell").put("d", "Note " + from));
        SignedIn.waitFor(() -> ReceiveChatTest.rows("Note " + from) == 1 && (!wait || posted(from) != null));
        return posted(from);
    }

    /** Sets quiet hours on the settings' quiet-hours screen, from and to whole hours from now. */
    private static void quietHours(int from, int to) {
        final SettingsNewActivity settings = SettingsTest.openSettings();
        SettingsTest.prefs(settings).findPreference("pre_silent_period").performClick();
        final SilentPeriodActivity quiet = SettingsTest.open(shadowOf(settings).getNextStartedActivity(),
                SilentPeriodActivity.class);
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ((CheckBox) quiet.findViewById(R.id.cb_enable_silent_period)).setChecked(true);
        final TimePicker start = quiet.findViewById(R.id.picker_start);
        start.setHour((hour + from + 24) % 24);
        start.setMinute(0);
        final TimePicker end = quiet.findViewById(R.id.picker_end);
        end.setHour((hour + to + 24) % 24);
        end.setMinute(0);
        shadowOf(quiet).clickMenuItem(android.R.id.home);
    }

    @Test
    public void theNotificationsSwitchTurnsMessageNotificationsOffAndOn() throws Exception {
        HomeTabsTest.start();
        final TwoStatePreference notify = SettingsTest.prefs(SettingsTest.openSettings()).findPreference("pre_notify");
        notify.performClick();
        assertFalse(notify.isChecked());
        message("700081", false);
        // the switch is read before the new-message broadcast goes out
        SignedIn.waitFor(() -> shadowOf((Application) ApplicationProvider.getApplicationContext()).getBroadcastIntents().stream()
                .anyMatch(i -> "700081".equals(i.getStringExtra("live.10.dt2"))));
        notify.performClick();
        // messages are handled in order: once the second is notified, the first was passed over
        assertNotNull(message("700082", true));
        assertNull(posted("700081"));
    }

    @Test
    public void insideQuietHoursAMessageNotificationIsSilent() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        // from Android 8 a notification's sound and vibration are its channel's: the posted
        // notification can't show them, so this asks the switch the notification code asks
        quietHours(-1, 2);
        message("700083", true);
        assertTrue(DeviceUtils.isSilentMode(a));
        // a period that ends where it starts is refused, and the one set before stays
        quietHours(1, 1);
        assertTrue(DeviceUtils.isSilentMode(a));
        quietHours(2, 3);
        message("700084", true);
        assertFalse(DeviceUtils.isSilentMode(a));
    }
}
