/*
 * Exercises the crystal screens against the test server. The test seeds two cash prizes and a
 * 90-crystal balance and records a cash-out made by another client. It then walks the crystal
 * summary, the rules screen, the cash-out list, the email dialog and the exchange history. Each
 * screen is built by hand from the intent the previous one recorded, so every step needs the click
 * before it. The server's request log is what proves which requests the app sent.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.buddy.BuddyStore;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.chatroom.CrystalActivity;
import com.velbetro.sayhi.chatroom.CrystalCashoutActivity;
import com.velbetro.sayhi.chatroom.CrystalRuleActivity;
import com.velbetro.sayhi.chatroom.ShowExchangeActivity;
import com.velbetro.sayhi.chatroom.ShowExchangeHistoryActivity;

import org.json.JSONArray;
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

/** Crystals: the balance the server holds, a cash-out to a valid email, and the order in the history. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CrystalsTest {

    /**
     * Reads the text of the TextView with this id under v; it throws if the id is absent or names
     * a view that is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next intent the from activity started, asserts it targets screen, and builds
     * that activity through setup. Each call takes one started intent, so calls must follow the
     * clicks in order.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        final Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /**
     * Polls until a laid-out child of R.id.list shows exactly shown in the view with the given id,
     * and returns it. When several rows match, the last in child order wins. Layout is redone on
     * every poll so rows bound after the start appear.
     */
    private static View row(Activity a, String shown, int id) {
        final RecyclerView list = a.findViewById(R.id.list);
        final View[] found = new View[1];
        SignedIn.waitFor(() -> {
            GiftsTest.layout(a.getWindow().getDecorView());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), id).equals(shown)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theCrystalScreensShowTheServersBalancePrizesAndOrders() throws Exception {
        SignedIn.start();
        final Backend backend = TestServer.backend();
        final Backend.User me = backend.user(ChatService.myHiNo);
        // Field "lv" is the crystal price that the screens below compare and show: 40 for the 5
        // USD prize, 100 for the 20 USD one.
        backend.prizes.put("usd5", new JSONObject().put("id", 5).put("t", "5 USD").put("lv", 40).put("n", "cash")
                .put("i", new JSONArray()).put("currency", "USD").put("value", 5));
        backend.prizes.put("usd20", new JSONObject().put("id", 20).put("t", "20 USD").put("lv", 100).put("n", "cash")
                .put("i", new JSONArray()).put("currency", "USD").put("value", 20));
        me.crystals = 90;
        // The server record and the pushed event both carry 90, and the wait on BuddyStore's
        // latest index confirms the app handled the event before any screen opens.
        backend.deliver(me, new JSONObject().put("e", "aha").put("k", "ac").put("c1", 90).put("c2", 90));
        SignedIn.waitFor(() -> BuddyStore.getLatestIndex() == 90);
        // an exchange made by another client of this user
        final int orders = me.orders.size();
        // Posted straight to the server with this user's session, as another client would;
        // afterwards the summary expects 50 left, which is 90 less the 40 of the 5 USD prize.
        GiftsTest.post("cashout", "s=" + me.session + "&k=usd5&e=me@mail.example");
        // Total earned is the crystals left plus the crystals of every order, e.g. 50 left plus
        // the 40 of this order gives 90 when there were no earlier orders.
        int total = me.crystals;
        for (JSONObject order : me.orders) {
            total += order.getInt("c");
        }
        final String earned = String.valueOf(total);

        final CrystalActivity crystals = Robolectric.buildActivity(CrystalActivity.class).setup().get();
        SignedIn.waitFor(() -> text(crystals.getWindow().getDecorView(), R.id.tv_crystals_left).equals("50")
                && text(crystals.getWindow().getDecorView(), R.id.tv_crystals_total).equals(earned));
        crystals.findViewById(R.id.bt_cash_out).performClick();
        // Peeked rather than taken, so next() can still consume it and receiveResult can answer
        // that same request.
        final Intent rules = shadowOf(crystals).peekNextStartedActivityForResult().intent;
        final CrystalRuleActivity rule = next(crystals, CrystalRuleActivity.class);
        rule.findViewById(R.id.bt_agree).performClick();
        // Handing the rule screen's agree result back to the crystal screen is what starts the
        // cash-out screen taken on the next line.
        shadowOf(crystals).receiveResult(rules, shadowOf(rule).getResultCode(), null);
        final CrystalCashoutActivity cashout = next(crystals, CrystalCashoutActivity.class);

        // a prize dearer than the crystals left is refused at once
        row(cashout, "20 USD", R.id.tv_cash_amount).performClick();
        // The 20 USD prize costs 100 while 50 remain, so the toast names "100" and no email dialog
        // is expected for it.
        assertEquals(cashout.getString(R.string.show_error_crystals_not_enough, "100"), ShadowToast.getTextOfLatestToast());
        // one paid in money: only a valid email sends the cash-out, with the user's session
        row(cashout, "5 USD", R.id.tv_cash_amount).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Marks the log before either email attempt, so the rejected address must leave no
        // "/cashout" request behind.
        final int seen = backend.log.size();
        ((EditText) dialog.findViewById(R.id.et)).setText("not an email");
        dialog.findViewById(R.id.bt_action).performClick();
        assertEquals(cashout.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et)).setText(" Me@Mail.example");
        dialog.findViewById(R.id.bt_action).performClick();
        SignedIn.waitFor(() -> backend.log.subList(seen, backend.log.size()).toString().contains("/cashout {s=" + me.session));
        // Exactly one cash-out request follows the mark: the invalid address sent none, and the
        // accepted one sent one.
        assertEquals(1, backend.log.subList(seen, backend.log.size()).stream().filter(l -> l.contains("/cashout")).count());

        final ShowExchangeActivity exchange = Robolectric.buildActivity(ShowExchangeActivity.class).setup().get();
        row(exchange, "5 USD", R.id.tv_item);
        exchange.findViewById(R.id.bt_exchange_history).performClick();
        final ShowExchangeHistoryActivity history = next(exchange, ShowExchangeHistoryActivity.class);
        final View order = row(history, "ID:" + me.orders.get(orders).getString("id"), R.id.tv_order_id);
        assertEquals("me@mail.example", text(order, R.id.tv_email));
        assertEquals("40", text(order, R.id.tv_crystals));
    }
}
