/*
 * Checks that a watch message becomes a sent chat. The data-layer service gets a MessageEvent
 * whose path names the chat and whose data is the text, and the activity it starts must be
 * DirectReplyActivity. Building that activity sends the text, and the test waits until the stored
 * row reaches status 6. The first test stores the buddy beforehand and checks that the backend
 * logged an /s request with the current session. The second sends to a chat that has no stored
 * buddy.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.buddy.BuddyStore;
import app.chat.Contact;
import app.request.ConnectionChecker;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: a reply sent from the watch ("/send/<chat>") is sent to the server through DirectReplyActivity. */
@RunWith(RobolectricTestRunner.class)
public class WearReplyTest {

    /** The watch sends text to "/send/<chat>"; the activity that the service starts for it is returned. */
    static Intent reply(String chat, String text) {
        // The service is created through Robolectric, so it has a context and the activities it
        // starts can be read from its shadow.
        final AHADataLayerListenerService service =
                Robolectric.buildService(AHADataLayerListenerService.class).create().get();
        // Only the four MessageEvent methods are given, with a fixed request id and source node.
        service.onMessageReceived(new MessageEvent() {
            public int getRequestId() {
                return 1;
            }

            public String getPath() {
                return "/send/" + chat;
            }

            public byte[] getData() {
                // getBytes uses the platform default charset for the text.
                return text.getBytes();
            }

            public String getSourceNodeId() {
                return "watch";
            }
        });
        return shadowOf(service).getNextStartedActivity();
    }

    @Test
    public void aReplyFromTheWatchIsSent() {
        final MainActivity a = HomeTabsTest.start();
        final Backend b = TestServer.backend();
        // Stores buddy 700061, named Hal, so the reply goes to a known buddy.
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700061", "Hal"));
        final Intent started = reply("700061", "Sent from my wrist");
        assertEquals(DirectReplyActivity.class.getName(), started.getComponent().getClassName());
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        // The send only begins once DirectReplyActivity is built and set up, so the status can be
        // polled only after this line.
        Robolectric.buildActivity(DirectReplyActivity.class, started).setup();
        SignedIn.waitFor(() -> SendChatTest.status("Sent from my wrist") == 6);
        // The matching request must carry the app's current session id as s=.
        final String session = "s=" + ConnectionChecker.sessionId;
        assertTrue(RandomMatchTest.received(b, seen, l -> l.contains(" /s ") && l.contains(session)));
    }

    @Test
    public void aReplyToAChatWithNoStoredBuddyIsSent() {
        HomeTabsTest.start();
        final Intent started = reply("700062", "No buddy row yet");
        Robolectric.buildActivity(DirectReplyActivity.class, started).setup();
        SignedIn.waitFor(() -> SendChatTest.status("No buddy row yet") == 6);
    }
}
