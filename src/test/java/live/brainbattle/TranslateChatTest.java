/*
 * Checks sending with translation on. The backend dictionary gets a rendering in "fr", and a
 * message from buddy 700181 carrying lan "fr" is delivered. The chat screen for that buddy then
 * sends the English text, and the test waits for the text with its translation under it. Last, it
 * checks the backend log for the translate request with the language and the text.
 */
package live.brainbattle;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: with translation on (the menu offers it for a buddy whose messages name another language),
 * a sent text is translated into the buddy's language and the translation shows under it.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateChatTest {

    @Test
    public void aSentTextShowsItsTranslation() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        synchronized (backend) {
            // Dictionary keys join the target language and the source text with a colon; the
            // backend is locked while it is touched, as it is for the log below.
            backend.dictionary.put("fr:Good morning Lea", "Bonjour Lea");
        }
        // a message from Lea names her language
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700181")
                .put("n", "Lea").put("d", "Salut").put("lan", "fr"));
        SignedIn.waitFor(() -> ReceiveChatTest.rows("Salut") == 1);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700181")).setup().get();
        ((EditText) chat.findViewById(R.id.et)).setText("Good morning Lea");
        chat.findViewById(R.id.bt_video_or_send).performClick();
        final RecyclerView list = chat.findViewById(android.R.id.list);
        SignedIn.waitFor(() -> {
            // A MeasureSpec keeps the mode in its top bits, and 1 << 30 is EXACTLY, so the list is
            // measured at exactly 1080 by 1920 before layout places its rows.
            list.measure(1080 | (1 << 30), 1920 | (1 << 30));
            list.layout(0, 0, 1080, 1920);
            return HomeTabsTest.texts(list).contains("Good morning Lea\nBonjour Lea");
        });
        synchronized (backend) {
            assertTrue(backend.log.stream().anyMatch(l -> l.contains(" /10seconds/translate ")
                    && l.contains("lan=fr") && l.contains("d=Good morning Lea")));
        }
    }
}
