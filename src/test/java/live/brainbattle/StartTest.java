package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.TestServer;

/**
 * The start: the stand-in server, then the launcher activity under the manifest's Application.
 * Prints what the screen shows and writes it to target/start-*.png. Run it alone with
 * mvn -q test -Dtest=StartTest. The classes are looked up by name, so the test is skipped while
 * they are still out of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            assumeTrue(name + " is not in the build yet", false);
            return null;
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> show(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        final File png = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final List<String> shown = texts(root, new ArrayList<>());
        System.out.println("[" + a.getClass().getSimpleName() + "] " + shown + " -> " + png);
        return shown;
    }

    @Test
    public void firstRunShowsTheSignInScreen() throws Exception {
        TestServer.backend();
        final Class<? extends Activity> main = screen("live.brainbattle.MainActivity");
        final Activity a = Robolectric.buildActivity(main).setup().get();
        final Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("live.brainbattle.FirstTimeLoginActivity", next.getComponent().getClassName());
        final Activity login = Robolectric.buildActivity(screen(next.getComponent().getClassName()), next)
                .setup().get();
        show(login, "sign-in");
        assertNotNull(login.findViewById(R.id.bt_login_facebook));
    }

    @Test
    public void loggedInStartShowsTheHomeScreen() throws Exception {
        TestServer.backend();
        final Context c = ApplicationProvider.getApplicationContext();
        c.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit()
                .putInt("rLaN", 4).putString("fW", "0cc175b9c0f1b6a831c399e269772661")
                .putString("fU", "player@mail.example").putString("hiNo", "100001").commit();
        final Activity a = Robolectric.buildActivity(screen("live.brainbattle.MainActivity")).setup().get();
        show(a, "home");
        assertNotNull(a.findViewById(R.id.bt_start));
    }
}
