/*
 * Runs the settings screens under Robolectric against the test backend. Each test signs in with
 * HomeTabsTest.start and reaches SettingsNewActivity through the profile screen's settings menu
 * item, then clicks preferences by key. The next screen is always built from the intent the
 * previous activity started, so each step relies on the click before it having started the
 * expected activity. The deletion test holds the server's Backend.User object and watches its
 * deleted field together with the latest toast text.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SettingsAccountNewActivity;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;

import live.aha.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Jobs: the settings screens open from my profile; a setting persists; a deletion is made and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the screen the intent names, checking it is the expected one. */
    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Checking the class name makes a click that started some other screen fail here, rather
        // than later with a bad cast or a missing preference.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its preference
        // fragment is attached before callers look it up.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static PreferenceFragmentCompat prefs(FragmentActivity a) {
        // Assumes the screen keeps a PreferenceFragmentCompat in R.id.content; a fragment of
        // another type there throws ClassCastException.
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static SettingsNewActivity openSettings() {
        // A fresh profile screen is built on every call, so two calls give two independent
        // settings screens that share only stored preferences.
        final MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        shadowOf(profile).clickMenuItem(R.id.menu_settings);
        return open(shadowOf(profile).getNextStartedActivity(), SettingsNewActivity.class);
    }

    @Test
    public void aSettingPersists() {
        HomeTabsTest.start();
        final SettingsNewActivity settings = openSettings();
        SignedIn.ownBroadcastsOnly(settings);
        final TwoStatePreference hide = prefs(settings).findPreference("pre_hide_keyboard");
        // Reading the starting value, instead of assuming a default, keeps the test valid either
        // way: if was is false, one click must make both the stored value and a newly opened
        // screen read true.
        final boolean was = hide.isChecked();
        hide.performClick();
        // Passing was as the default makes a missing key read as unchanged, so an unsaved click
        // fails here.
        assertEquals(!was, PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pre_hide_keyboard", was));
        // The second settings screen is built from scratch, so its checkbox can only reflect what
        // was written to default shared preferences.
        final TwoStatePreference again = prefs(openSettings()).findPreference("pre_hide_keyboard");
        assertEquals(!was, again.isChecked());
    }

    @Test
    public void aDeletionReachesTheServerAndCanBeCancelled() {
        HomeTabsTest.start();
        // The user record is fetched before the deletion so that its deleted field and its
        // identity can be checked after the cancel.
        final Backend.User me = TestServer.backend().user(ChatService.myHiNo);
        final SettingsNewActivity settings = openSettings();
        prefs(settings).findPreference("pre_account").performClick();
        final SettingsAccountNewActivity account = open(shadowOf(settings).getNextStartedActivity(),
                SettingsAccountNewActivity.class);
        prefs(account).findPreference("pre_delete_account").performClick();
        // Robolectric's showDialog builds dialogs with onCreateDialog(int) only; the framework
        // calls onCreateDialog(int, Bundle), the form this screen writes
        assertEquals(33, (int) shadowOf(account).getLastShownDialogId());
        // Calls onCreateDialog(int, Bundle) by reflection with id 33 and a null Bundle to get the
        // dialog the framework would build; showing it by hand gives its buttons views that can be
        // clicked.
        final android.app.AlertDialog warning = ReflectionHelpers.callInstanceMethod(account, "onCreateDialog",
                ReflectionHelpers.ClassParameter.from(int.class, 33), ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        warning.show();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so the reasons dialog is already showing
        // when getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first reason; getChildAt(0) needs the list to have at least one row.
        reasons.getListView().performItemClick(reasons.getListView().getChildAt(0), 0, 0);
        final android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et)).setText("moving on");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String done = account.getString(R.string.delete_account_done);
        // The server's flag and the toast can arrive in either order, so both are polled together
        // until they hold.
        SignedIn.waitFor(() -> me.deleted && done.equals(ShadowToast.getTextOfLatestToast()));
        // the deletion waits: the same entry now cancels it, and the account stays
        prefs(account).findPreference("pre_delete_account").performClick();
        final String canceled = account.getString(R.string.delete_account_request_canceled);
        SignedIn.waitFor(() -> canceled.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(me.deleted);
        // assertSame checks that the backend still keeps the very same user object under its id,
        // so the cancel did not recreate the account.
        assertSame(me, TestServer.backend().user(me.id));
    }

    @Test
    public void aboutShowsTheVersion() {
        HomeTabsTest.start();
        final SettingsNewActivity settings = openSettings();
        prefs(settings).findPreference("pre_about").performClick();
        final AboutActivity about = open(shadowOf(settings).getNextStartedActivity(), AboutActivity.class);
        // Expects the app name followed by a space and the version name 1.0 that the test build
        // reports.
        assertEquals(about.getString(R.string.app_name_10s) + " 1.0",
                ((TextView) about.findViewById(R.id.tv_name)).getText().toString());
    }
}
