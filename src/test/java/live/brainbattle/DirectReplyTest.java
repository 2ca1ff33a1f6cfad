package live.brainbattle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.velbetro.sayhi.ChatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.request.ConnectionChecker;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: a reply typed into a message notification is sent to the server and stored as sent. */
@RunWith(RobolectricTestRunner.class)
public class DirectReplyTest {

    @Test
    public void aReplyFromTheNotificationIsSent() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend b = TestServer.backend();
        b.deliver(b.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700051")
                .put("n", "Gus").put("d", "Coming tonight?"));
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] n = {null};
        SignedIn.waitFor(() -> (n[0] = shadowOf(nm).getAllNotifications().stream().filter(x -> String.valueOf(
                x.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Coming tonight?")).findFirst().orElse(null)) != null);
        final NotificationCompat.Action reply = NotificationCompat.getAction(n[0], 0);
        final Intent typed = new Intent();
        final Bundle text = new Bundle();
        text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        reply.getActionIntent().send(a, 0, typed);
        SignedIn.waitFor(() -> SendChatTest.status("On my way") == 6);
        final String session = "s=" + ConnectionChecker.sessionId;
        assertTrue(RandomMatchTest.received(b, seen, l -> l.contains(" /s ") && l.contains(session)));
    }
}
