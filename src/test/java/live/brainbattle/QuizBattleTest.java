/*
 * Drives a quiz round in a paired match while acting as the room's other client. The test encrypts
 * a question and posts it to the room as that client. It then checks the hint and answer effects
 * on my backend points, stars and the on-screen score. A second test posts a final answer event
 * and expects the win result.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import live.aha.activity.MatchFlipActivityApp;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Quiz battle in a match: a question reaches the match screen through the room, the hint removes
 * a wrong choice for points, and the tapped answer goes to the server, whose result marks the score;
 * the last result shows the battle's outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizBattleTest {

    /**
     * Looks a choice up by its label, not by position, so the test does not depend on which button
     * a choice lands on.
     */
    private static Button choice(final MatchFlipActivityApp a, final String text) {
        for (final int id : new int[]{R.id.bt_answer_a, R.id.bt_answer_b, R.id.bt_answer_c, R.id.bt_answer_d}) {
            final Button button = a.findViewById(id);
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        // Fails the test outright when no button shows the text.
        throw new AssertionError("no choice " + text);
    }

    /**
     * Joins the room as its other client, which passes on what the room server sends, once the
     * match screen is in the room and listening.
     */
    private static String joinRoom(final Backend b, final String room) throws Exception {
        // Waits until the match screen has registered in this room, so the join below finds it
        // already there.
        SignedIn.waitFor(() -> RandomMatchTest.received(b, 0, l -> l.startsWith("ws {\"cmd\":\"register\"") && l.contains(room)));
        return RandomMatchTest.post("https://eu.api-server.example/join/" + room, "")
                .getJSONObject("params").getString("client_id");
    }

    /**
     * Posts an event to the room as client "from", and the room passes it on to the screen.
     */
    private static void toRoom(final String room, final String from, final JSONObject event) throws Exception {
        RandomMatchTest.post("https://eu.api-server.example/message/" + room + "/" + from, event.toString());
    }

    @Test
    public void questionHintAndAnswerGoThroughTheServer() throws Exception {
        final Backend b = TestServer.backend();
        RandomMatchTest.otherWaits(b, "Bob");
        final ActivityController<MatchFlipActivityApp> screen = RandomMatchTest.start();
        final MatchFlipActivityApp match = screen.get();
        final String room = match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        final Backend.User me = SignedIn.me(b);
        final String other = joinRoom(b, room);
        // The same timestamp goes into the question id, the key and the event's ts field.
        final long ts = System.currentTimeMillis();
        final String qid = "q" + ts;
        final Cipher rc4 = Cipher.getInstance("RC4");
        // The key is the fixed prefix followed by the timestamp's decimal digits, as ISO-8859-1
        // bytes; the screen gets ts in the event and can rebuild the key from it.
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(("YOUR_KEY_PREFIX" + ts).getBytes(StandardCharsets.ISO_8859_1), "RC4"));
        // The payload is a per-language object under "en" with the question text q and four
        // choices c; its JSON is encrypted and then Base64-encoded.
        final String qa = Base64.getEncoder().encodeToString(rc4.doFinal(new JSONObject().put("en", new JSONObject()
                .put("q", "2 + 2 = ?").put("c", new JSONArray().put("4").put("3").put("5").put("6")))
                .toString().getBytes(StandardCharsets.UTF_8)));
        synchronized (b) {
            // On the backend, choice index 0, which is "4", is the right answer for this question
            // id.
            b.answers.put(qid, 0);
        }
        toRoom(room, other, new JSONObject().put("e", "q").put("ts", ts)
                .put("d", new JSONObject().put("id", qid).put("qa", qa).put("no", 1)));
        final TextView question = match.findViewById(R.id.tv_question);
        SignedIn.waitFor(() -> "2 + 2 = ?".contentEquals(question.getText()));
        // Runs main-thread tasks scheduled up to two seconds ahead, after which the choices are
        // expected to be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, choice(match, "4").getVisibility());

        synchronized (b) {
            // Points set to exactly the hint price, so a charged hint leaves 0.
            me.points = Backend.HINT_PRICE;
        }
        match.findViewById(R.id.bt_hint_wrong).performClick();
        // The test expects the hint to take out choice "3"; the button stays in place but stops
        // taking clicks.
        final Button wrong = choice(match, "3");
        SignedIn.waitFor(() -> !wrong.isClickable());
        synchronized (b) {
            assertEquals(0, me.points);
        }

        // The star count is read before answering, so the check below expects one more.
        final int stars;
        synchronized (b) {
            stars = me.star;
        }
        choice(match, "4").performClick();
        final TextView myScore = match.findViewById(R.id.tv_score_right);
        // A right answer shows 100 as my score.
        SignedIn.waitFor(() -> "100".contentEquals(myScore.getText()));
        synchronized (b) {
            assertEquals(stars + 1, me.star);
        }
        // Once answered, the remaining choices, such as "5", no longer take clicks.
        assertFalse(choice(match, "5").isClickable());
        screen.pause().stop().destroy();
    }

    @Test
    public void theLastResultShowsTheBattleOutcome() throws Exception {
        final Backend b = TestServer.backend();
        RandomMatchTest.otherWaits(b, "Eve");
        final ActivityController<MatchFlipActivityApp> screen = RandomMatchTest.start();
        final MatchFlipActivityApp match = screen.get();
        final String room = match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        final String me = SignedIn.me(b).id;
        // An answer event naming me in h, with both scores and an end object holding my star and
        // lv, stands for the battle's last result.
        toRoom(room, joinRoom(b, room), new JSONObject().put("e", "answer").put("qid", "q5").put("h", me)
                .put("score", new JSONObject().put(me, 500).put("other", 300)).put("ts", System.currentTimeMillis())
                .put("end", new JSONObject().put(me, new JSONObject().put("star", 1).put("lv", 0))));
        final TextView result = match.findViewById(R.id.tv_battle_result);
        // With my 500 against the other's 300, the result text is expected to be the win string.
        SignedIn.waitFor(() -> match.getString(R.string.result_win).contentEquals(result.getText()));
        assertEquals(View.VISIBLE, match.findViewById(R.id.battle_result_panel).getVisibility());
        screen.pause().stop().destroy();
    }
}
