package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.buddy.BuddyStore;
import app.chat.Contact;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: a GIF search shows the stand-in's GIFs matching all its words; one picked is sent and opens in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class GifSearchTest {

    /** The previews the GIF search page shows. */
    private static List<String> shown(ChatActivity chat) {
        // The whole window is laid out first so the GIF list binds its visible children before
        // they are read.
        GiftsTest.layout(chat.getWindow().getDecorView());
        final RecyclerView gifs = chat.findViewById(R.id.gif_list);
        final List<String> urls = new ArrayList<>();
        // A missing list counts as no previews, so a waiting caller keeps polling until the page
        // is built.
        for (int i = 0; gifs != null && i < gifs.getChildCount(); i++) {
            urls.add(String.valueOf(gifs.getChildAt(i).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
                    .replaceAll(".*model=([^,\\]]*).*", "$1"));
        }
        // Sorting makes the comparison independent of the order the list lays its children out.
        urls.sort(null);
        return urls;
    }

    private static ChatActivity chat(String with) {
        // The contact is stored with its name before the chat screen is built for that number
        // through the "live.10.dt" extra.
        BuddyStore.refreshBuddy(ApplicationProvider.getApplicationContext().getContentResolver(), new Contact(1, with, "Gus"));
        return Robolectric.buildActivity(ChatActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ChatActivity.class).putExtra("live.10.dt", with)).setup().get();
    }

    /** Taps the chat's GIF row and waits until the viewer has the GIF from the stand-in. */
    private static void opens(ChatActivity chat, String url) {
        final RecyclerView rows = chat.findViewById(android.R.id.list);
        SignedIn.waitFor(() -> GiftsTest.layout(chat.getWindow().getDecorView()) != null && rows.getChildCount() > 0);
        // The last child is the newest row, the message just sent or received.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        final Intent open = shadowOf(chat).getNextStartedActivity();
        // The viewer gets the full-size "gif" URL, while the search previews used the "tinygif"
        // ones.
        assertEquals(url, open.getStringExtra("live.10.dt"));
        final TenorGifViewActivity viewer = Robolectric.buildActivity(TenorGifViewActivity.class, open).setup().get();
        assertTrue(viewer.findViewById(R.id.bt_save).hasOnClickListeners());
        // The provider is scoped to the viewer activity, so it returns the same view model
        // instance the viewer fills.
        final TenorGifHelper.GifCacheViewModel gif = new ViewModelProvider(viewer).get(TenorGifHelper.GifCacheViewModel.class);
        SignedIn.waitFor(() -> gif.getFile().getValue() != null);
        assertEquals(Backend.GIF_WIDTH, gif.getFile().getValue().second.width);
    }

    @Test
    public void aFoundGifIsSentAndOpens() {
        HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        final ChatActivity chat = chat("700061");
        chat.findViewById(android.R.id.custom).performClick();
        SignedIn.waitFor(() -> chat.findViewById(R.id.smiley_list).isShown());
        GiftsTest.layout(chat.getWindow().getDecorView());
        ((RecyclerView) chat.findViewById(R.id.smiley_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        final EditText search = chat.findViewById(R.id.et_gif_search);
        search.setText("happy");
        // A GIF must match every word: "happy" gives g2 and g4, "happy cat" narrows to g4, and
        // "love" gives g3 alone.
        SignedIn.waitFor(() -> shown(chat).equals(List.of("https://g.tenor.com/tinygif/g2.gif", "https://g.tenor.com/tinygif/g4.gif")));
        search.setText("happy cat");
        SignedIn.waitFor(() -> shown(chat).equals(List.of("https://g.tenor.com/tinygif/g4.gif")));
        search.setText("love");
        SignedIn.waitFor(() -> shown(chat).equals(List.of("https://g.tenor.com/tinygif/g3.gif")));
        ((RecyclerView) chat.findViewById(R.id.gif_list)).getChildAt(0).performClick();
        SignedIn.waitFor(() -> SendChatTest.status("T://https://g.tenor.com/gif/g3.gif") == 6 && backend.gifShares.containsKey("g3"));
        opens(chat, "https://g.tenor.com/gif/g3.gif");
    }

    /** A "G://" GIF is one of the app's own GIF server; its row opens in the viewer too. */
    @Test
    public void aGifOfTheAppsServerOpens() throws Exception {
        HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        final ChatActivity chat = chat("700062");
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700062")
                .put("n", "Gus").put("d", "G://g2.gif"));
        SignedIn.waitFor(() -> ReceiveChatTest.rows("G://g2.gif") == 1);
        opens(chat, "http://media.example/gif/g2.gif");
    }
}
