package live.brainbattle;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.velbetro.sayhi.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: a new FCM token, handed to the messaging service as the host does, is registered with the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void aNewTokenReachesTheServer() {
        HomeTabsTest.start();
        final Backend b = TestServer.backend();
        final Backend.User me = SignedIn.me(b);
        final String token = "tok" + System.nanoTime();
        Robolectric.buildService(AHAFirebaseMessagingService.class).create().get().onNewToken(token);
        SignedIn.waitFor(() -> {
            synchronized (b) {
                return token.equals(me.pushKey);
            }
        });
        assertEquals(token, me.pushKey);
    }

    /** A token that comes while no session is up waits for the login the service starts. */
    @Test
    public void aTokenBeforeTheSessionIsRegisteredAfterTheLogin() throws Exception {
        HomeTabsTest.start();
        final Backend b = TestServer.backend();
        ChatService.getInstance(ApplicationProvider.getApplicationContext()).exit();
        final String token = "tok" + System.nanoTime();
        Robolectric.buildService(AHAFirebaseMessagingService.class).create().get().onNewToken(token);
        SignedIn.waitFor(TrackingInstant::hasSession);
        SignedIn.waitFor(() -> {
            synchronized (b) {
                return token.equals(SignedIn.me(b).pushKey);
            }
        });
    }
}
