/*
 * Checks that a rewarded ad load hands exactly one ad to its callback, and that showing that ad
 * gives one reward with a positive amount. Each step drains the main looper before asserting, so
 * any result posted to it is counted.
 */
package ads;

import static org.junit.Assert.assertEquals;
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

import ads.callback.LoadCallback;
import ads.client.AdRequestBuilder2;
import adrequest.RequestWrapper;
import reward.RewardItem;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdLoadTaskTest {

    @Test
    public void loadedAdReportsItsRewardWhenShown() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> loaded = new ArrayList<>();
        // The request is built from a bare AdRequestBuilder2, with no test devices or options
        // added.
        new RewardedAdLoadTask(activity, new RequestWrapper(new AdRequestBuilder2()), new LoadCallback() {
            @Override
            public void onAdLoaded(Object ad) {
                loaded.add(ad);
            }
        }).run();
        // Without this drain, a callback posted to the main looper would not have run yet, and the
        // count would still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());

        final List<RewardItem> rewards = new ArrayList<>();
        ((AdPresenter) loaded.get(0)).show(activity, rewards::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rewards.size());
        assertTrue(rewards.get(0).getAmount() > 0);
    }
}
