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
import org.robolectric.annotation.ConscryptMode;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.request.ConnectionChecker;
import live.aha.activity.MatchFlipActivityApp;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Quiz battle in a match: a question reaches the match screen through the room, the hint removes
 * a wrong choice for points, and the tapped answer goes to the server, whose result marks the score.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuizBattleTest {

    private static Button choice(final MatchFlipActivityApp a, final String text) {
        for (final int id : new int[]{R.id.bt_answer_a, R.id.bt_answer_b, R.id.bt_answer_c, R.id.bt_answer_d}) {
            final Button button = a.findViewById(id);
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    @Test
    public void questionHintAndAnswerGoThroughTheServer() throws Exception {
        final Backend b = TestServer.backend();
        RandomMatchTest.otherWaits(b, "Bob");
        final MatchFlipActivityApp match = RandomMatchTest.start();
        final String room = match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        final Backend.User me = b.users().stream()
                .filter(u -> u.session.equals(ConnectionChecker.sessionId)).findFirst().get();
        // the question comes into the room, as the room's other client sends it
        final String other = RandomMatchTest.post("https://eu.api-server.example/join/" + room, "")
                .getJSONObject("params").getString("client_id");
        final long ts = System.currentTimeMillis();
        final String qid = "q" + ts;
        final Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(("YOUR_KEY_PREFIX" + ts).getBytes(StandardCharsets.ISO_8859_1), "RC4"));
        final String qa = Base64.getEncoder().encodeToString(rc4.doFinal(new JSONObject().put("en", new JSONObject()
                .put("q", "2 + 2 = ?").put("c", new JSONArray().put("4").put("3").put("5").put("6")))
                .toString().getBytes(StandardCharsets.UTF_8)));
        b.answers.put(qid, 0);
        RandomMatchTest.post("https://eu.api-server.example/message/" + room + "/" + other, new JSONObject()
                .put("e", "q").put("ts", ts).put("d", new JSONObject().put("id", qid).put("qa", qa).put("no", 1)).toString());
        final TextView question = match.findViewById(R.id.tv_question);
        SignedIn.waitFor(() -> "2 + 2 = ?".contentEquals(question.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, choice(match, "4").getVisibility());

        me.points = Backend.HINT_PRICE;
        match.findViewById(R.id.bt_hint_wrong).performClick();
        final Button wrong = choice(match, "3");
        SignedIn.waitFor(() -> !wrong.isClickable());
        assertEquals(0, me.points);

        final int stars = me.star;
        choice(match, "4").performClick();
        final TextView myScore = match.findViewById(R.id.tv_score_right);
        SignedIn.waitFor(() -> "100".contentEquals(myScore.getText()));
        assertEquals(stars + 1, me.star);
        assertFalse(choice(match, "5").isClickable());
    }
}
