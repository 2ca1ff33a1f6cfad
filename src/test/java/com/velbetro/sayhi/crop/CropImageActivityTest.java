/*
 * Checks that pressing save in CropImageActivity finishes it with RESULT_OK and returns a URI to a
 * non-empty file. A generated PNG is written to the app's cache directory and passed in the launch
 * intent, then the test waits for the activity to finish before reading the result from its
 * shadow.
 */
package com.velbetro.sayhi.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;

import server.SignedIn;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import live.brainbattle.R;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /**
     * Writes a black PNG of the given size with the desktop ImageIO API, then builds the intent
     * with "image-path" set to that file and "scale" set to true.
     */
    private static Intent cropIntent(int width, int height) throws Exception {
        final File source = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "avatar.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", source);
        return new Intent(ApplicationProvider.getApplicationContext(), CropImageActivity.class)
                .putExtra("image-path", source.getPath()).putExtra("scale", true);
    }

    @Test
    public void saveReturnsTheCroppedPicture() throws Exception {
        // A 120 × 80 source is used, so the picture is not square.
        final Activity activity = Robolectric.buildActivity(CropImageActivity.class, cropIntent(120, 80)).setup().get();
        activity.findViewById(R.id.bt_save).performClick();
        // Waits until the activity is finishing before the result is read, because saving may
        // complete after the click returns.
        SignedIn.waitFor(activity::isFinishing);
        final ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        final Intent result = shadow.getResultIntent();
        assertNotNull(result.getData());
        // The length check fails both when the file is missing and when it is empty.
        assertTrue(new File(result.getData().getPath()).length() > 0);
    }
}
