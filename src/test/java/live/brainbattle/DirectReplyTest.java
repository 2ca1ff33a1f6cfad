package live.brainbattle;

import static org.junit.Assert.assertFalse;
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

    /** Another user's message arrives; the reply is typed into its notification, maybe after the session ended. */
    private static void reply(final String from, final String text, final String answer, final boolean sessionEnds)
            throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend b = TestServer.backend();
        b.deliver(b.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", from)
                .put("n", "Gus").put("d", text));
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] n = {null};
        SignedIn.waitFor(() -> (n[0] = shadowOf(nm).getAllNotifications().stream().filter(x -> String.valueOf(
                x.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)).findFirst().orElse(null)) != null);
        final NotificationCompat.Action reply = NotificationCompat.getAction(n[0], 0);
        final Intent typed = new Intent();
        final Bundle input = new Bundle();
        input.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), answer);
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, input);
        if (sessionEnds) {
            ChatService.getInstance(a).exit();
            // the login again makes a new account at the stand-in; its tables are there first, as a returning user's are
            final String me = ChatService.myHiNo;
            TrackingInstant.switchUserDatabase(a, b.nextUserId());
            TrackingInstant.switchUserDatabase(a, me);
        }
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        reply.getActionIntent().send(a, 0, typed);
        SignedIn.waitFor(() -> TrackingInstant.hasSession() && RandomMatchTest.received(b, seen,
                l -> l.contains(" /s ") && l.contains("s=" + ConnectionChecker.sessionId)));
        if (!sessionEnds) {
            // the stored row is looked up in this account's tables; a new login is a new account here
            SignedIn.waitFor(() -> SendChatTest.status(answer) == 6);
        }
        // once sent, the message's notification goes away
        SignedIn.waitFor(() -> shadowOf(nm).getNotification(from.hashCode()) == null);
        // the reply goes as typed: no translation was asked for
        assertFalse(RandomMatchTest.received(b, seen, l -> l.contains("/translate")));
    }

    @Test
    public void aReplyFromTheNotificationIsSent() throws Exception {
        reply("700051", "Coming tonight?", "On my way", false);
    }

    /** With the app's session gone (the process ended), the reply logs in again and is sent. */
    @Test
    public void aReplyWithoutASessionIsSentAfterTheLogin() throws Exception {
        reply("700052", "Still up?", "Yes, send it", true);
    }
}
