/*
 * Checks that a "shortcut_created" broadcast to ShortcutReceiver shows the "Shortcut created"
 * toast.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutReceiverTest {

    @Test
    public void pinnedShortcutIsConfirmed() {
        final Context context = ApplicationProvider.getApplicationContext();
        // An explicit intent targets the receiver class directly, and the action selects the
        // branch under test.
        context.sendBroadcast(new Intent(context, ShortcutReceiver.class).setAction("shortcut_created"));
        // The broadcast is only delivered once the main looper runs, so the toast does not exist
        // before this drain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shortcut created", ShadowToast.getTextOfLatestToast());
    }
}
