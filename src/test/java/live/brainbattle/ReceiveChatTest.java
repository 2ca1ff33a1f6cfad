/*
 * Pushes chat events into the signed-in user's event queue on the server, then follows what the
 * app does with each one. The checks cover stored rows in AimPadNotes, the Chats tab,
 * notifications, and the chat screen's list. Every check is a condition polled through
 * SignedIn.waitFor, because events arrive over a socket on another thread. Each delivered event
 * has "e" "n", the sender's id in "f", the sender's name in "n" and the text in "d".
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.buddy.BuddyStore;
import app.chat.Contact;
import app.provider.AimPadNotes;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: a message another user sends comes over the events WebSocket, is stored, shows in the
 * Chats tab, raises a notification and shows in the chat screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveChatTest {

    /**
     * Counts the stored rows whose note equals text, giving 0 when the query returns no cursor. A
     * result of exactly 1 shows the message was stored once and not duplicated.
     */
    static int rows(String text) {
        try (Cursor c = ApplicationProvider.getApplicationContext().getContentResolver()
                .query(AimPadNotes.CONTENT_URI, new String[]{"note"}, "note=?", new String[]{text}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /**
     * Follows one message from delivery to the stored row, the Chats tab, the notification, a tap
     * on that notification, and the opened chat screen.
     */
    @Test
    public void aMessageFromAnotherUserArrivesEverywhere() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700021")
                .put("n", "Dora").put("d", "Hello from Dora"));
        SignedIn.waitFor(() -> rows("Hello from Dora") == 1);

        // Page 1 of the home pager is expected to list the sender by name.
        HomeTabsTest.showsOnPage(a, 1, "Dora");
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedIn.waitFor(() -> shadowOf(nm).size() > 0);
        final Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Hello from Dora"));
        // a tap on the notification opens the sender's chat
        final MainActivity tapped = Robolectric.buildActivity(MainActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        final Intent fromNotification = shadowOf(tapped).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), fromNotification.getComponent().getClassName());
        assertEquals("700021", fromNotification.getStringExtra("live.10.dt"));

        // The first row of the recent list is the only conversation so far, which is Dora's.
        final RecyclerView rows = a.findViewById(R.id.list_recent);
        rows.getChildAt(0).performClick();
        final Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        final Activity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final RecyclerView list = chat.findViewById(android.R.id.list);
        SignedIn.waitFor(() -> {
            // Robolectric does not lay views out by itself. Measuring with MeasureSpec.EXACTLY (1
            // << 30) at 1080x1920 and then calling layout makes the list bind its rows, so each
            // poll sees the newest data.
            list.measure(1080 | (1 << 30), 1920 | (1 << 30));
            list.layout(0, 0, 1080, 1920);
            return HomeTabsTest.texts(list).contains("Hello from Dora");
        });
        // Opening the chat must not store the message again.
        assertEquals(1, rows("Hello from Dora"));
    }

    /**
     * With the sender's chat already open, the message must show in that list and no notification
     * may be posted.
     */
    @Test
    public void aMessageForTheOpenChatShowsThereWithoutANotification() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700022", "Finn"));
        final Activity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700022")).setup().get();
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700022")
                .put("n", "Finn").put("d", "Seen it live"));
        SignedIn.waitFor(() -> rows("Seen it live") == 1);
        final RecyclerView list = chat.findViewById(android.R.id.list);
        SignedIn.waitFor(() -> {
            list.measure(1080 | (1 << 30), 1920 | (1 << 30));
            list.layout(0, 0, 1080, 1920);
            return HomeTabsTest.texts(list).contains("Seen it live");
        });
        // The sleep plus one more pass of the wait lets any late notification be posted before the
        // count is checked, so an empty manager means none was raised.
        Thread.sleep(600);
        SignedIn.waitFor(() -> true);
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    /**
     * Counts "ws ini" entries in the server log, one for each events socket opened. The backend's
     * lock is held while reading, as every other log reader here does.
     */
    private static long inits(final Backend backend) {
        synchronized (backend) {
            return backend.log.stream().filter("ws ini"::equals).count();
        }
    }

    @Test
    public void aLostEventsConnectionIsOpenedAgainAndMessagesArrive() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        // A socket must have opened before its drop can be followed by a reopen.
        SignedIn.waitFor(() -> inits(backend) > 0);
        final long before = inits(backend);
        backend.dropEventSockets(backend.user(ChatService.myHiNo));
        // the reconnect is 6 s away
        SignedIn.waitFor(() -> {
            // Each poll advances the main looper's clock by one second, so the delayed reconnect
            // fires within a handful of polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return inits(backend) > before;
        });
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700024")
                .put("n", "Jo").put("d", "After the reconnect"));
        SignedIn.waitFor(() -> rows("After the reconnect") == 1);
        // and is notified, as any message
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedIn.waitFor(() -> shadowOf(nm).size() > 0);
    }

    @Test
    public void aMessageShapedLikeACallOrAGiftWithoutItsFieldsShowsAndOpens() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700023", "Gus"));
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700023")
                .put("n", "Gus").put("d", "c://hi"));
        SignedIn.waitFor(() -> rows("c://hi") == 1);
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedIn.waitFor(() -> shadowOf(nm).size() > 0);
        HomeTabsTest.showsOnPage(a, 1, "Gus");

        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700023")
                .put("n", "Gus").put("d", "g://abc"));
        SignedIn.waitFor(() -> rows("g://abc") == 1);
        // a picture set and a likes notice lay out beside them
        for (final String d : new String[]{"Q://x", "Z://x"}) {
            backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700023")
                    .put("n", "Gus").put("d", d));
            SignedIn.waitFor(() -> rows(d) == 1);
        }
        final Activity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700023")).setup().get();
        final RecyclerView list = chat.findViewById(android.R.id.list);
        // Four stored messages must give four adapter items, all laid out as children.
        SignedIn.waitFor(() -> GiftsTest.layout(list) != null && list.getAdapter().getItemCount() == 4
                && list.getChildCount() == 4);
        GiftsTest.first(list.findViewHolderForAdapterPosition(1).itemView, View::hasOnClickListeners).performClick();

        // a stamp without its fields, and the message after it in the same batch, both arrive
        synchronized (backend) {
            // The stamp event is added straight to the queue, and the next message is delivered
            // while the lock is still held. Both therefore wait in the same batch, and a failure
            // on the stamp would lose the message after it.
            final Backend.User me = backend.user(ChatService.myHiNo);
            me.events.add(new JSONObject().put("e", "n").put("f", "700023").put("n", "Gus")
                    .put("d", "W://STAMP").put("ts", System.currentTimeMillis()));
            // At least 2 ms pass before the next delivery, so the clock has moved on from the
            // stamp's ts.
            Thread.sleep(2);
            backend.deliver(me, new JSONObject().put("e", "n").put("f", "700023").put("n", "Gus")
                    .put("d", "After the stamp"));
        }
        SignedIn.waitFor(() -> rows("After the stamp") == 1);
        assertEquals(1, rows("W://STAMP"));
    }
}
