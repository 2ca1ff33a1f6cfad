/*
 * Checks the content providers behind RecentPadNotes, MatchHistoryPadNotes and PhonebookPadNotes
 * by writing rows through the resolver and reading them back. The second test switches to a user
 * database of its own before inserting, then checks the row counts and which row comes first.
 */
package live.aha.bprovider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.provider.MatchHistoryPadNotes;
import app.provider.PhonebookPadNotes;
import app.provider.RecentPadNotes;

import live.brainbattle.TrackingInstant;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * A single resolver from the Robolectric application context is shared by both tests.
     */
    private final ContentResolver cr = ApplicationProvider.getApplicationContext().getContentResolver();

    /**
     * Queries the URI that insert returned, so only the new row is read, and moves to it before
     * returning. The caller has to close the cursor.
     */
    private Cursor insertAndQuery(Uri uri, ContentValues values, String... projection) {
        final Uri row = cr.insert(uri, values);
        final Cursor c = cr.query(row, projection, null, null, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void recentPadServesTheRecentsTable() {
        final ContentValues v = new ContentValues();
        // An explicit _id is given so the read-back can check it: 12345 is written and 12345 must
        // come back in column 0.
        v.put("_id", 12345L);
        v.put("myself", 2);
        v.put("created", 1000L);
        final Cursor c = insertAndQuery(RecentPadNotes.CONTENT_URI, v, "_id", "myself", "created");
        assertEquals(12345L, c.getLong(0));
        assertEquals(2, c.getInt(1));
        c.close();
    }

    @Test
    public void newestHistoryAndPhonebookRowsComeFirst() {
        // tables of their own, apart from the rows other tests' users left
        TrackingInstant.switchUserDatabase(ApplicationProvider.getApplicationContext(), "900001");
        // Runs for t = 1 and t = 2 and inserts rows with hino "71" then "72", and phonebook _id 1
        // then 2, using created 1 then 2.
        for (long t = 1; t <= 2; t++) {
            final ContentValues h = new ContentValues();
            h.put("hino", "7" + t);
            h.put("created", t);
            cr.insert(MatchHistoryPadNotes.CONTENT_URI, h);
            final ContentValues p = new ContentValues();
            p.put("_id", t);
            p.put("type", 1);
            p.put("created", t);
            cr.insert(PhonebookPadNotes.CONTENT_URI, p);
        }
        final Cursor h = cr.query(MatchHistoryPadNotes.CONTENT_URI, new String[]{"hino"}, null, null, null);
        h.moveToFirst();
        // The row with created 2 ("72") comes first even though it was inserted last, so the order
        // is newest first.
        assertEquals("72", h.getString(0));
        h.close();
        final Cursor p = cr.query(PhonebookPadNotes.CONTENT_URI, new String[]{"_id", "type"}, null, null, null);
        // The count is exactly 2 only because the database switched to above was empty.
        assertEquals(2, p.getCount());
        p.moveToFirst();
        // _id 2 has the larger created value, so it must be the first row.
        assertEquals(2L, p.getLong(0));
        p.close();
    }
}
