/*
 * Tests the chat gift panel and the received-gifts list against the test server. Before each tap,
 * points are pushed to the app by a server event and confirmed through BuddyStore. Each send is
 * then judged by the buddy's gift list, the user's points and the server log. Too few points known
 * to the app must show the not-enough dialog with no "/sg" request. Enough points must send the
 * gift and show a priced message. A server holding fewer points than the app shows must lead to a
 * toast and the buy-points screen. The static helpers are also used by the package's other tests.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.buddy.BuddyStore;
import app.dialog.NotEnoughPointsDialog;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Gifts: the chat's gift panel spends the points the server holds; too few points end in the add-points dialog. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftsTest {

    /** A request of another client of the stand-in server. */
    static JSONObject post(String path, String form) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/" + path).openConnection();
        // setDoOutput makes the connection send the form as a POST body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request and throws an IOException on an error
        // status; the body must parse as a JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The server tells the app its points. */
    static void points(Backend backend, Backend.User me, int points) throws Exception {
        // The server's record is set first so later server-side checks agree with what the app is
        // told.
        me.points = points;
        backend.deliver(me, new JSONObject().put("e", "esm").put("gt", 3).put("d", 0).put("pts", points));
        // The wait requires latestSeq to equal the pushed amount, confirming the app stored this
        // value before the caller goes on.
        SignedIn.waitFor(() -> BuddyStore.latestSeq == points);
    }

    /**
     * Measures and lays v out at exactly 1080x1920 so lists create rows without a real window;
     * returning v lets it sit inside a wait condition.
     */
    static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    /** The first view under v, v included, that matches. */
    static View first(View v, Predicate<View> match) {
        // Depth first, parent before its children, so the outermost match wins; null when nothing
        // under v matches.
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final View found = first(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static RecyclerView list(View v) {
        return (RecyclerView) first(v, r -> r instanceof RecyclerView);
    }

    private static void tapFirstGift(ChatActivity chat) {
        chat.findViewById(192342).performClick();
        SignedIn.waitFor(() -> true);
        final View panel = layout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        final RecyclerView gifts = list(panel);
        // The panel has one entry per element of R.array.gift_keys, and the first gift's price of
        // "10" is what the sends below spend.
        assertEquals(chat.getResources().getStringArray(R.array.gift_keys).length, gifts.getAdapter().getItemCount());
        final View first = gifts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("10", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        first.performClick();
    }

    @Test
    public void aGiftInTheChatCostsItsPoints() throws Exception {
        SignedIn.start();
        final Backend backend = TestServer.backend();
        final Backend.User me = backend.user(ChatService.myHiNo);
        final Backend.User buddy = backend.user(post("l", "ed=x").getString("h"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("10s://chat/" + buddy.id))).setup().get();

        // 5 points is below the 10 the first gift costs, so the app must refuse before asking the
        // server.
        points(backend, me, 5);
        final int seen = backend.log.size();
        tapFirstGift(chat);
        SignedIn.waitFor(() -> true);
        final Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof NotEnoughPointsDialog && shown.isShowing());
        assertFalse(backend.log.subList(seen, backend.log.size()).toString().contains("/sg"));
        shown.dismiss();

        points(backend, me, 100);
        tapFirstGift(chat);
        // 100 less the gift's 10 leaves 90, which both the server's record and the app's latestSeq
        // must reach.
        SignedIn.waitFor(() -> buddy.gifts.size() == 1 && BuddyStore.latestSeq == 90);
        assertEquals(90, me.points);
        assertEquals("1", buddy.gifts.get(0).getString("d"));
        // the chat shows the gift sent, with its price
        final RecyclerView messages = chat.findViewById(android.R.id.list);
        // Relays out on each poll and looks for a message row of view type 18 whose text1 shows
        // the price 10.
        SignedIn.waitFor(() -> {
            layout(chat.getWindow().getDecorView());
            for (int i = 0; i < messages.getChildCount(); i++) {
                if (messages.getChildViewHolder(messages.getChildAt(i)).getItemViewType() == 18
                        && "10".equals(((TextView) messages.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });

        // the server holds fewer points than the app shows: it refuses and the app offers to buy points
        me.points = 5;
        tapFirstGift(chat);
        SignedIn.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(BuyPointsActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(chat.getString(R.string.title_not_enough_points), ShadowToast.getTextOfLatestToast());
        // Still one gift and still 5 points: the refused send changed nothing on the server.
        assertEquals(1, buddy.gifts.size());
        assertEquals(5, me.points);
    }

    @Test
    public void receivedGiftsListTheGiftsTheServerHolds() throws Exception {
        SignedIn.start();
        final Backend backend = TestServer.backend();
        final Backend.User me = backend.user(ChatService.myHiNo);
        final JSONObject buddy = post("l", "ed=x");
        // The second account gets 20 points to pay for the gift with d=2 that it sends to this
        // user; an "r" of 0 is required from the server.
        backend.user(buddy.getString("h")).points = 20;
        assertEquals(0, post("app.example/sg", "s=" + buddy.getString("s") + "&t=" + me.id + "&d=2&gt=0").getInt("r"));

        final MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        profile.findViewById(R.id.bt_gifts).performClick();
        final ReceivedGiftsActivity gifts = Robolectric.buildActivity(ReceivedGiftsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        SignedIn.ownBroadcastsOnly(gifts);
        final RecyclerView list = gifts.findViewById(android.R.id.list);
        // Rows are counted against every gift the server holds for this user rather than a fixed
        // number; the first row then shows price 20 and count x1.
        SignedIn.waitFor(() -> layout(gifts.getWindow().getDecorView()) != null && list.getChildCount() == me.gifts.size());
        final View row = list.getChildAt(0);
        assertEquals("20", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("x1", ((TextView) row.findViewById(R.id.tv_gift_count)).getText().toString());
    }
}
