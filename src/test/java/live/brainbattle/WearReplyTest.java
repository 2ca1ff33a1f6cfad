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

    @Test
    public void aReplyFromTheWatchIsSent() {
        final MainActivity a = HomeTabsTest.start();
        final Backend b = TestServer.backend();
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700061", "Hal"));
        final AHADataLayerListenerService service =
                Robolectric.buildService(AHADataLayerListenerService.class).create().get();
        service.onMessageReceived(new MessageEvent() {
            public int getRequestId() {
                return 1;
            }

            public String getPath() {
                return "/send/700061";
            }

            public byte[] getData() {
                return "Sent from my wrist".getBytes();
            }

            public String getSourceNodeId() {
                return "watch";
            }
        });
        final Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(DirectReplyActivity.class.getName(), started.getComponent().getClassName());
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        Robolectric.buildActivity(DirectReplyActivity.class, started).setup();
        SignedIn.waitFor(() -> SendChatTest.status("Sent from my wrist") == 6);
        final String session = "s=" + ConnectionChecker.sessionId;
        assertTrue(RandomMatchTest.received(b, seen, l -> l.contains(" /s ") && l.contains(session)));
    }
}
