/*
 * Sends a picture from a chat through the picker flow and checks that it is stored, uploaded, and
 * shown. The stored file name is then delivered back as an "np" event from a second id, which must
 * produce a picture row for that id. picture() finds a chat's picture row by the id's hash in the
 * title column.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.buddy.BuddyStore;
import app.chat.Contact;
import app.provider.AimPadNotes;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: a picture picked in the chat is uploaded, its row shows as a picture, and the picture the
 * server stored reaches a receiver as a new-picture event. The receiver and sender travel
 * encrypted in the upload, so the test hands the stored picture on as the server's event.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPhotoTest {

    /** The picture row ("p://<file>") of the chat with this id, or null. */
    static String picture(ContentResolver cr, String hiNo) {
        // Picture rows keep the chat's id as the decimal String.hashCode of that id in the title
        // column, so the query compares against that hash, not the id.
        try (Cursor c = cr.query(AimPadNotes.CONTENT_URI, new String[]{"note"},
                "note LIKE 'p://%' AND title=?", new String[]{String.valueOf(hiNo.hashCode())}, null)) {
            // Only the first match is read, and null means no picture row exists yet.
            return c == null || !c.moveToFirst() ? null : c.getString(0);
        }
    }

    @Test
    public void aPickedPictureIsSentAndReceived() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        // The upload count is taken first, so exactly one upload from this test can be checked.
        final long before = BlockTest.requests(backend, "/10seconds/sp");
        final ContentResolver cr = a.getContentResolver();
        BuddyStore.refreshBuddy(cr, new Contact(1, "700171", "Gus"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700171")).setup().get();
        // This view opens a dialog of choices, and item 1 is the one that starts the picker for a
        // result.
        chat.findViewById(192341).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        final ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The result must be returned with this request code for the chat to accept it as a picked
        // picture.
        assertEquals(1231, pick.requestCode);

        // A real 64x48 PNG is written to the cache so the chat has an image to decode and upload.
        final File png = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Both the row's appearance and its status of 6 are waited for, since the row exists
        // before the upload is answered.
        SignedIn.waitFor(() -> picture(cr, "700171") != null && SendChatTest.status(picture(cr, "700171")) == 6);
        assertEquals(before + 1, BlockTest.requests(backend, "/10seconds/sp"));
        final RecyclerView list = chat.findViewById(android.R.id.list);
        SignedIn.waitFor(() -> {
            list.measure(1080 | (1 << 30), 1920 | (1 << 30));
            list.layout(0, 0, 1080, 1920);
            // A picture row shows its image in the view with id text1, and a drawable there means
            // the picture was loaded.
            final ImageView shown = list.findViewById(android.R.id.text1);
            return shown != null && shown.getDrawable() != null;
        });

        final String file = picture(cr, "700171").substring(4);
        // The "np" event hands the same stored file to the receiver's side from id 700172.
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "np").put("f", "700172")
                .put("n", "Ola").put("d", file));
        SignedIn.waitFor(() -> picture(cr, "700172") != null);
    }
}
