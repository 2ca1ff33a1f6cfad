/*
 * Checks that a CountDownTimerView inside an activity can be measured, laid out and drawn at 200 ×
 * 200 without throwing.
 */
package common.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerViewTest {

    @Test
    public void drawsInsideAnActivity() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CountDownTimerView view = new CountDownTimerView(activity);
        activity.setContentView(view);
        // EXACTLY specs force 200 px in both directions, whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // Draws into an off-screen ARGB bitmap, so the view's onDraw runs with a real canvas.
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // The width check confirms the layout bounds were applied; the test's main point is that
        // the draw above does not throw.
        assertEquals(200, view.getWidth());
    }
}
