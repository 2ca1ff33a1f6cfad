/*
 * Tests sticker packs through the chat screen, the explore and pack lists, the pack viewer and the
 * pack settings screen, against the test backend. start signs in, and each test then drives the
 * screens by clicking views found through find and titled, building every screen it opens from the
 * intent the previous one started and handing results back with receiveResult. Sends are checked
 * through SendChatTest.status, shown stamps through stamps, which counts bound chat rows, and
 * stored rows through ReceiveChatTest.rows. Favourite packs live in SmileyPanel.SmileyViewModel,
 * shared between screens, and in the "smIEs" preferences.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.velbetro.sayhi.AnimShowActivity;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.SmileySettingsActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.chat.Contact;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Sticker packs: downloaded from the explore list, sent from the panel or a word, saved, viewed and sorted. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    /** The views under v that match, in layout order. */
    static List<View> find(View v, Predicate<View> match) {
        // Pre-order walk: a view is added before its children, so a parent always comes ahead of
        // its descendants.
        final List<View> found = new ArrayList<>();
        if (match.test(v)) {
            found.add(v);
        }
        // The instanceof test is part of the loop condition, so leaf views end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) v).getChildAt(i), match));
        }
        return found;
    }

    /** The row titled so, the whole list laid out. */
    static View titled(Activity a, String title) {
        final View d = a.getWindow().getDecorView();
        // A 9000-pixel-tall layout lets a RecyclerView bind rows that would fall below a normal
        // screen, so their titles can be found.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 9000);
        final List<View> t = find(a.getWindow().getDecorView(), v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
        // Returns the parent of the first TextView whose text matches exactly, taken as its row,
        // or null when no row shows that title.
        return t.isEmpty() ? null : (View) t.get(0).getParent();
    }

    /** The chat's rows of a view type that show a stamp picture and no text. */
    static int stamps(ChatActivity chat, int type) {
        final RecyclerView list = chat.findViewById(android.R.id.list);
        // Only rows the RecyclerView has bound are counted, so the layout has to run first.
        GiftsTest.layout(chat.getWindow().getDecorView());
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            // A stamp row has an empty text1 whose background is a BitmapDrawable that already
            // holds a bitmap; a row whose picture has not loaded yet is not counted.
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == type && text.getText().length() == 0
                    && text.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) text.getBackground()).getBitmap() != null) {
                n++;
            }
        }
        return n;
    }

    static ChatActivity chatWith(Backend.User buddy) {
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("10s://chat/" + buddy.id))).setup().get();
    }

    /**
     * Signs in. Native graphics start on the test's thread first (their first start on a worker
     * thread aborts the JVM). The loaded packs are forgotten, as at a process's start: an earlier
     * test's app kept their files in its own folder.
     */
    static void start() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        AnimListActivity.AnimListViewModel.liveDataCache.clear();
        SignedIn.start();
    }

    @Test
    public void aPackFromTheExploreListSendsItsStampsFromThePanel() throws Exception {
        start();
        // Logs a second user in; its "h" value is the buddy's id and its "s" value is reused below
        // to post as that user.
        final JSONObject login = GiftsTest.post("l", "ed=x");
        final Backend.User buddy = TestServer.backend().user(login.getString("h"));
        final ChatActivity chat = chatWith(buddy);
        // one tap opens the panel; its last tab opens the explore list
        chat.findViewById(android.R.id.custom).performClick();
        // The pager's parent becoming visible shows that the panel opened.
        assertEquals(View.VISIBLE, ((View) chat.findViewById(R.id.pager).getParent()).getVisibility());
        GiftsTest.layout(chat.getWindow().getDecorView());
        final RecyclerView tabs = chat.findViewById(R.id.smiley_list);
        // The last tab sits at position itemCount minus one.
        tabs.findViewHolderForAdapterPosition(tabs.getAdapter().getItemCount() - 1).itemView.performClick();
        final Intent open = shadowOf(chat).getNextStartedActivity();
        final ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class, open).setup().get();
        final String moustache = explore.getString(R.string.anim_moustache);
        // The explore list loads its packs asynchronously, so the test waits for the row to
        // appear.
        SignedIn.waitFor(() -> titled(explore, moustache) != null);
        titled(explore, moustache).performClick();
        SignedIn.waitFor(explore::isFinishing);
        // The explore screen finishes with the chosen pack's id under "live.10.dt".
        assertEquals("com.renlevik.plugin.ml", shadowOf(explore).getResultIntent().getStringExtra("live.10.dt"));
        // Handing the result to the chat stands for the platform returning from
        // startActivityForResult.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(explore).getResultIntent());

        // the pack's tab shows its two stamps; each is sent
        final RecyclerView pages = GiftsTest.list(chat.findViewById(R.id.pager));
        // Waits until the first page of the pack's tab has been laid out with exactly its two
        // stamps.
        SignedIn.waitFor(() -> {
            GiftsTest.layout(chat.getWindow().getDecorView());
            return pages.getChildCount() > 0 && ((ViewGroup) pages.getChildAt(0)).getChildCount() == 2;
        });
        ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) pages.getChildAt(0)).getChildAt(1).performClick();
        // the sends travel encrypted; the chat shows both stamps sent
        SignedIn.waitFor(() -> SendChatTest.status("W://STAMP_ml_1") == 6 && SendChatTest.status("W://STAMP_ml_2") == 6);
        // Rows of view type 0 hold the stamps this user sent.
        SignedIn.waitFor(() -> stamps(chat, 0) == 2);

        // a stamp from the other user shows as a stamp, its picture fetched from the stand-in
        GiftsTest.post("sop", "s=" + login.getString("s") + "&gt=stamp&t=" + ChatService.myHiNo + "&d=STAMP_Sand_1_k&m=1");
        // Rows of view type 2 hold stamps received from the other user.
        SignedIn.waitFor(() -> stamps(chat, 2) == 1);
    }

    @Test
    public void typingAStampsWordSuggestsItAndPickingSendsIt() throws Exception {
        start();
        final Backend.User buddy = TestServer.backend().user(GiftsTest.post("l", "ed=x").getString("h"));
        final ChatActivity chat = chatWith(buddy);
        ((EditText) chat.findViewById(R.id.et)).setText("Happy");
        SignedIn.waitFor(() -> {
            final PopupWindow p = shadowOf(chat.getApplication()).getLatestPopupWindow();
            // Waits for a popup that is showing and lists exactly one suggestion.
            return p != null && p.isShowing() && GiftsTest.list(GiftsTest.layout(p.getContentView())).getChildCount() == 1;
        });
        GiftsTest.list(shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        SignedIn.waitFor(() -> SendChatTest.status("W://STAMP_Sand_2") == 6);
        // Picking the suggestion sends the stamp and clears the typed word from the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void aStampHandedToAChatIsSentOnceThoughTheScreenIsRecreated() throws Exception {
        start();
        final Backend.User buddy = TestServer.backend().user(GiftsTest.post("l", "ed=x").getString("h"));
        // The buddy is stored as a contact before either screen opens with its id.
        BuddyStore.refreshBuddy(ApplicationProvider.getApplicationContext().getContentResolver(),
                new Contact(1, buddy.id, "Sam"));
        // Both screen types run the same check; before is recounted on each pass because the first
        // pass adds a row.
        for (final Class<? extends Activity> type : List.of(ChatActivity.class, ChatOfficialActivity.class)) {
            final int before = ReceiveChatTest.rows("W://STAMP_Sand_1");
            final ActivityController<? extends Activity> screen = Robolectric.buildActivity(type,
                    new Intent(ApplicationProvider.getApplicationContext(), type)
                            .putExtra("live.10.dt", buddy.id).putExtra("10.txt", "W://STAMP_Sand_1")).setup();
            SignedIn.waitFor(() -> ReceiveChatTest.rows("W://STAMP_Sand_1") == before + 1);
            // Recreating replays the same intent with the stamp extra; the row count must stay at
            // before + 1.
            screen.recreate();
            // The pause gives background work time to send a second copy before the count is
            // checked.
            Thread.sleep(300);
            SignedIn.waitFor(() -> true);
            assertEquals(before + 1, ReceiveChatTest.rows("W://STAMP_Sand_1"));
        }
    }

    @Test
    public void thePackListSavesAGifAndViewPlaysIt() throws Exception {
        start();
        final AnimListActivity list = Robolectric.buildActivity(AnimListActivity.class, new Intent()
                .putExtra("live.10.dt", "com.renlevik.plugin.Sand").putExtra("live.10.dt2", "Sand")).setup().get();
        final RecyclerView grid = list.findViewById(R.id.rv_anim);
        // The layout runs on each poll so the grid binds its cells; the pack has two.
        SignedIn.waitFor(() -> GiftsTest.layout(list.getWindow().getDecorView()) != null && grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        SignedIn.waitFor(() -> list.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file is named by the md5 of "Sand_1" with a .gif ending in the share folder; a
        // GIF file begins with the bytes "GIF8".
        final File gif = new File(AppUtil.getShareDir(list), AppUtil.md5Hex("Sand_1") + ".gif");
        assertEquals("GIF8", new String(Files.readAllBytes(gif.toPath()), 0, 4));

        // "View" opens a stamp at most once in 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        final AnimShowActivity show = Robolectric.buildActivity(AnimShowActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final View anim = show.findViewById(R.id.iv_anim_show);
        // the stamp's frames play for one round, then the view hides and the screen closes
        SignedIn.waitFor(show::isFinishing);
        // The drawable played the pack's two frames.
        assertEquals(2, ((AnimationDrawable) anim.getBackground()).getNumberOfFrames());
        assertEquals(View.INVISIBLE, anim.getVisibility());
    }

    @Test
    public void removingAPackInPackSettingsKeepsTheOthers() throws Exception {
        start();
        final ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class,
                new Intent().putExtra("live.10.dt", true)).setup().get();
        final SmileyPanel.SmileyViewModel model = SmileyPanel.SmileyViewModel.getInstance(explore);
        final String moustache = explore.getString(R.string.anim_moustache);
        // two favourites (set again until the model has read its own)
        SignedIn.waitFor(() -> {
            SmileyPanel.SmileyViewModel.setFavorites(model, new ArrayList<>(List.of("ml", "Sand")));
            // Favourite packs are left out of the explore list, so the moustache row is missing,
            // and menu item 1 appears once there is something to sort.
            return titled(explore, moustache) == null && shadowOf(explore).getOptionsMenu().findItem(1) != null;
        });

        shadowOf(explore).clickMenuItem(1);
        final Intent open = shadowOf(explore).getNextStartedActivity();
        final SmileySettingsActivity settings = Robolectric.buildActivity(SmileySettingsActivity.class, open).setup().get();
        // The button on the moustache row removes that pack from the favourites.
        titled(settings, moustache).findViewById(R.id.smiley_item_btn).performClick();
        // Going back closes the settings screen with a result that the explore screen is then
        // given.
        settings.onBackPressed();
        shadowOf(explore).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        SignedIn.waitFor(() -> List.of("Sand").equals(SmileyPanel.SmileyViewModel.getFavoriteLive().getValue()));
        // The remaining favourite is also saved under "sm" in the "smIEs" preferences.
        assertEquals("Sand", model.getApplication().getSharedPreferences("smIEs", 0).getString("sm", ""));
        // the explore list offers the removed pack again, not the kept one
        SignedIn.waitFor(() -> titled(explore, moustache) != null);
        assertEquals(null, titled(explore, explore.getString(R.string.anim_sand)));
        // one favourite is left, so there is nothing to sort
        assertEquals(null, shadowOf(explore).getOptionsMenu().findItem(1));
    }
}
