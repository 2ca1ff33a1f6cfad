/*
 * Robolectric tests that run the match screen and a buddy's video-call screen against the test
 * backend, then act as the call's other client over a real WebSocket. Both chat tests share
 * chatThroughTheRoom. It waits for the screen's own register frame in the backend log, joins the
 * same room over HTTP for a client id, and answers the call so the chat button appears. It then
 * checks the lines each side sees. Standard error is captured before each test and restored after
 * it, so the After check can fail on any printed trace that names BattleCallPanel.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.buddy.BuddyStore;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import live.aha.activity.MatchFlipActivityApp;
import live.aha.activity.SoloCallingActivityApp;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * In-call chat: in a match and in a buddy's video call, lines typed in the chat go through the room
 * to the other side and lines from there show in the list; the match screen's gift button sends a gift.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallChatTest {

    /**
     * The real stream, kept so nothingThrown can put it back; without that, later tests would keep
     * writing into this instance's buffer.
     */
    private final PrintStream err = System.err;
    /**
     * JUnit makes a new instance per test, so each test gets its own empty buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Autoflush is on, so every println reaches the buffer before nothingThrown reads it.
        System.setErr(new PrintStream(printed, true));
    }

    /** No exception of the call panel was printed, caught ones included. */
    @After
    public void nothingThrown() {
        System.setErr(err);
        // The stream is restored first and the captured text replayed, so the output still appears
        // in the test log; the whole text is also the failure message.
        err.print(printed);
        // This is a plain substring match, so any message or stack frame naming the class fails
        // the test, including exceptions that were caught and only logged.
        assertFalse(printed.toString(), printed.toString().contains("BattleCallPanel"));
    }

    /**
     * Chat lines travel URL-encoded as UTF-8, so expected text is compared in that form; for
     * example "hi r1" becomes "hi+r1".
     */
    private static String encoded(final String line) {
        return URLEncoder.encode(line, StandardCharsets.UTF_8);
    }

    /**
     * Joins the room as the other client, which answers the call, types two lines in the screen's
     * chat, which the other client gets through the room, and sends two back; the list shows all
     * four.
     */
    private static void chatThroughTheRoom(final Activity a, final Backend b, final String room) throws Exception {
        // The search starts at log index 0 and waits for the screen's own register frame for this
        // room before the second client joins.
        SignedIn.waitFor(() -> RandomMatchTest.received(b, 0, l -> l.startsWith("ws {\"cmd\":\"register\"") && l.contains(room)));
        // The join reply's params.client_id is the id this side registers under and sends from.
        final String other = RandomMatchTest.post("https://eu.api-server.example/join/" + room, "")
                .getJSONObject("params").getString("client_id");
        // OkHttp calls onMessage on its own thread while waitFor reads the list, hence a
        // thread-safe list.
        final List<String> got = new CopyOnWriteArrayList<>();
        final WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://eu.api-server.example/ws").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        got.add(text);
                    }
                });
        ws.send(new JSONObject().put("cmd", "register").put("roomid", room).put("clientid", other).toString());
        // An answer with the minimal SDP "v=0"; the chat button is awaited only after this is
        // sent.
        ws.send(new JSONObject().put("cmd", "send").put("msg", new JSONObject().put("type", "answer").put("sdp", "v=0").toString()).toString());
        SignedIn.waitFor(() -> a.findViewById(R.id.bt_chat).isShown());
        a.findViewById(R.id.bt_chat).performClick();
        // The room id is appended so each line is unique to this run and can't match frames from
        // another test.
        for (final String line : new String[]{"hi " + room, "how are you " + room}) {
            ((EditText) a.findViewById(R.id.et)).setText(line);
            a.findViewById(R.id.bt_send).performClick();
        }
        SignedIn.waitFor(() -> got.toString().contains(encoded("hi " + room)) && got.toString().contains(encoded("how are you " + room)));
        for (final String line : new String[]{"fine " + room, "bye " + room}) {
            // A chat event is e "m" with the encoded text in d, wrapped as a string inside a
            // "send" command.
            ws.send(new JSONObject().put("cmd", "send").put("msg", new JSONObject().put("e", "m").put("d", encoded(line)).toString()).toString());
        }
        final RecyclerView list = a.findViewById(R.id.list_chat);
        final List<String> shown = new ArrayList<>();
        // Each poll lays the window out again, because a RecyclerView only creates rows during
        // layout; the shown list is rebuilt from scratch each time.
        SignedIn.waitFor(() -> {
            GiftsTest.layout(a.getWindow().getDecorView());
            shown.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
            }
            // Four rows means two typed lines plus two received ones.
            return shown.size() == 4;
        });
        // The screen's own lines come first, then the peer's, each in the order sent.
        assertEquals(List.of("hi " + room, "how are you " + room, "fine " + room, "bye " + room), shown);
        ws.close(1000, "bye");
    }

    @Test
    public void chatInARandomMatch() throws Exception {
        final Backend b = TestServer.backend();
        // Puts a waiting user named Cid on the backend for the random match to pair with.
        RandomMatchTest.otherWaits(b, "Cid");
        final ActivityController<MatchFlipActivityApp> screen = RandomMatchTest.start();
        final MatchFlipActivityApp match = screen.get();
        final TextView opponent = match.findViewById(R.id.tv_name_battle_left);
        // The opponent's name in the left slot shows the pairing has finished.
        SignedIn.waitFor(() -> "Cid".contentEquals(opponent.getText()));
        chatThroughTheRoom(match, b, match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID"));
        // The screen is torn down inside the test, so anything the call panel prints on shutdown
        // is still captured.
        screen.pause().stop().destroy();
    }

    @Test
    public void chatInABuddysVideoCall() throws Exception {
        final Backend b = TestServer.backend();
        final MainActivity home = RandomMatchTest.home();
        final Backend.User buddy = VideoCallTest.buddy(home, b);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("10s://chat/" + buddy.id))).setup().get();
        final Intent call = VideoCallTest.videoCall(chat);
        final ActivityController<SoloCallingActivityApp> screen = Robolectric.buildActivity(SoloCallingActivityApp.class, call).setup();
        chatThroughTheRoom(screen.get(), b, call.getStringExtra("org.appspot.apprtc.ROOMID"));
        screen.pause().stop().destroy();
    }

    @Test
    public void aGiftFromTheMatchScreensGiftButton() throws Exception {
        final Backend b = TestServer.backend();
        final Backend.User other = RandomMatchTest.otherWaits(b, "Gus");
        final ActivityController<MatchFlipActivityApp> screen = RandomMatchTest.start();
        final MatchFlipActivityApp match = screen.get();
        final TextView opponent = match.findViewById(R.id.tv_name_battle_left);
        SignedIn.waitFor(() -> "Gus".contentEquals(opponent.getText()));
        final Backend.User me = b.user(ChatService.myHiNo);
        GiftsTest.points(b, me, 100);
        match.findViewById(R.id.bt_gift).performClick();
        // The gift picker opens as a dialog; its window is laid out so the gift list has rows.
        final RecyclerView gifts = GiftsTest.list(GiftsTest.layout(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits until the other user holds exactly one gift and BuddyStore.latestSeq reads 90.
        SignedIn.waitFor(() -> other.gifts.size() == 1 && BuddyStore.latestSeq == 90);
        assertEquals(90, me.points);
        screen.pause().stop().destroy();
    }
}
