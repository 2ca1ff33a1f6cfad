/*
 * Smoke-tests app start: one test runs MainActivity on a first run and follows it to the sign-in
 * screen, the other starts signed in and waits for a delivered message to appear on the home
 * screen. show settles the main looper, lays the window out at 1080 by 1920, draws it into a PNG
 * under target and gathers the texts of the visible views, which the home test checks.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbetro.sayhi.ChatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.TestServer;

/**
 * The start: the stand-in server, then the launcher activity under the manifest's Application.
 * Prints what the screen shows and writes it to target/start-*.png. Run it alone with
 * mvn -q test -Dtest=StartTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static List<String> texts(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, whether it is
        // INVISIBLE or GONE.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Only TextViews with text are added, so empty labels do not crowd the printed list.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are visited in index order, so the list follows a depth-first walk of
                // the hierarchy.
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> show(Activity a, String name) throws Exception {
        // Runs posted work first, so views filled in by callbacks are already updated when drawn.
        shadowOf(Looper.getMainLooper()).idle();
        final View root = a.getWindow().getDecorView();
        // Exact specs fix the size at 1080 by 1920 whatever display Robolectric reports, so
        // screenshots stay comparable.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The target folder must already exist, otherwise FileOutputStream throws
        // FileNotFoundException.
        final File png = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final List<String> shown = texts(root, new ArrayList<>());
        System.out.println("[" + a.getClass().getSimpleName() + "] " + shown + " -> " + png);
        return shown;
    }

    @Test
    public void firstRunShowsTheSignInScreen() throws Exception {
        // Called only so the test server exists before MainActivity starts; its result is not
        // needed.
        TestServer.backend();
        final Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("live.brainbattle.FirstTimeLoginActivity", next.getComponent().getClassName());
        final Activity login = Robolectric.buildActivity(FirstTimeLoginActivity.class, next)
                .setup().get();
        show(login, "sign-in");
        assertNotNull(login.findViewById(R.id.bt_login_facebook));
    }

    @Test
    public void loggedInStartShowsTheHomeScreen() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        // Delivers an incoming message to the signed-in user; showsOnPage then waits until page 1
        // lists the sender's name before the screenshot is taken.
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "n").put("f", "700031")
                .put("n", "Ivy").put("d", "Ready for a quiz?"));
        HomeTabsTest.showsOnPage(a, 1, "Ivy");
        final List<String> shown = show(a, "home");
        // The signed-in user's display name must be among the visible texts, along with the
        // sender's name.
        assertTrue(shown.contains(ChatService.displayName));
        assertTrue(shown.contains("Ivy"));
    }
}
