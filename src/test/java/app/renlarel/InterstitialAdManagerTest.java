/*
 * Checks that InterstitialAdManager loads an ad once built, and that showing the ad reports data 1
 * through its update listener and then loads a new ad. Every update's data object is recorded so
 * the test can check both the values and the count.
 */
package app.renlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void shownAdReportsItsRewardAndLoadsTheNext() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> updates = new ArrayList<>();
        final InterstitialAdManager manager = new InterstitialAdManager(activity, (what, data) -> updates.add(data));
        // The first load only completes once the main looper is drained, so isAdLoaded is checked
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isAdLoaded());

        manager.showAd(activity);
        // Showing uses up the loaded ad, so the flag is false at once and stays false until the
        // next load finishes.
        assertFalse(manager.isAdLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(updates.contains(1));
        assertTrue(manager.isAdLoaded());
        // By this point exactly three updates are expected, one of them carrying 1.
        assertEquals(3, updates.size());
    }
}
