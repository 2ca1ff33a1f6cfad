/*
 * Checks that the request built from AdRequestBuilder2 has its zzf flag set only after this
 * device's own id is added as a test device, and that zze stays null.
 */
package ads.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.internal.client.zzl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.binder.ProcessUtils;

@RunWith(RobolectricTestRunner.class)
public class AdRequestBuilderTest {

    @Test
    public void requestFromThisDeviceIsATestRequestOnlyWhenItsIdIsAdded() {
        final Context context = ApplicationProvider.getApplicationContext();
        final AdRequestBuilder2 builder = new AdRequestBuilder2();
        // With an empty builder the flag must be false, which is the baseline for the change
        // below.
        assertFalse(AdRequestBuilder.buildAdRequest(context, new AdRequestOptions(builder)).zzf);

        // The id comes from ProcessUtils.getDeviceId for the same context, so the builder's list
        // now holds the running device's id.
        builder.addTestDeviceId(ProcessUtils.getDeviceId(context));
        final zzl request = AdRequestBuilder.buildAdRequest(context, new AdRequestOptions(builder));
        assertTrue(request.zzf);
        assertNull(request.zze);
    }
}
