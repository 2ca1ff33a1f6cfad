/*
 * Serves the "recents" table through the shared NotesDatabaseHelper as a content provider. The
 * UriMatcher sorts each URI into the whole collection ("notes") or a single row ("notes/#"), and
 * any other URI throws IllegalArgumentException. For a single row, the _id is taken from the
 * second path segment and ANDed with any caller selection. Queries default to newest first. Every
 * insert, update and delete notifies observers, so cursors registered on the same URI see the
 * change.
 */
package live.aha.bprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import app.provider.RecentPadNotes;
import app.provider.NotesDatabaseHelper;

/**
 * Serves the "recents" table under authority live.aha.bprovider.RecentPad: path notes means every
 * row, notes/# one row by _id.
 */
public class RecentProvider extends ContentProvider {

    /**
     * Every query, insert, update and delete reads this name, so changing it redirects all four.
     */
    public static String tableName= "recents";

    /**
     * Once set on the query builder, only these three columns can be named in a projection. A null
     * projection returns all three.
     */
    private static HashMap<String, String> projectionMap;

    private static final UriMatcher uriMatcher;
    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;

    static {
        // "#" matches only a numeric segment, so "notes/abc" falls to NO_MATCH and the default
        // branches throw.
        uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( "live.aha.bprovider.RecentPad", "notes", NOTES );
        uriMatcher.addURI( "live.aha.bprovider.RecentPad", "notes/#", NOTE_ID );

        projectionMap = new HashMap<String, String>();
        projectionMap.put( "_id", "_id");
        projectionMap.put( "myself", "myself");
        projectionMap.put( "created", "created");
    }

    private NotesDatabaseHelper dbHelper;

    @Override
    public final boolean onCreate() {
        dbHelper= NotesDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public final String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {

            case NOTES:
                return "vnd.android.cursor.dir/vnd.google.note";
            case NOTE_ID:
                return "vnd.android.cursor.item/vnd.google.note";
            default:
                throw new IllegalArgumentException("Unknown URI "+uri);
        }
    }

    @Override
    public final Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb= new SQLiteQueryBuilder();

        Cursor c;

        switch (uriMatcher.match(url)) {
            case NOTES:
                qb.setTables(tableName);
                qb.setProjectionMap(projectionMap);
                break;

            case NOTE_ID:
                qb.setTables(tableName);
                qb.setProjectionMap(projectionMap);
                // Segment 1 is the id: ".../notes/42" has segments ["notes","42"] and adds
                // "_id=42". The builder ANDs this with the caller's selection.
                qb.appendWhere("_id=" + url.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Newest rows come first unless the caller asks for another order.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder= "created DESC";
        }
        c= qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null,
                null, sortOrder);

        // The cursor listens on the queried URI, so the notifyChange calls below reach it.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public final Uri insert(Uri url, ContentValues initialValues) {

        // Rows can be added only through the collection URI; "notes/5" throws here.
        if (uriMatcher.match(url) != NOTES) {
            throw new IllegalArgumentException("Unknown URI "+url);
        }

        ContentValues values;
        if (initialValues != null) {
            // The caller's values are copied before the insert, and a null becomes an empty set.
            values= new ContentValues(initialValues);
        } else {
            values= new ContentValues();
        }

        long rowId= dbHelper.getWritableDatabase().insert(tableName, null, values);

        // SQLiteDatabase.insert returns -1 on failure, which ends in the SQLException below.
        if (rowId != -1) {
            // The notification names the new row's URI built on RecentPadNotes.CONTENT_URI, not
            // the URI passed in.
            Uri noteUri= ContentUris.withAppendedId(RecentPadNotes.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into "+url);
    }

    @Override
    public final int update(Uri url, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db= dbHelper.getWritableDatabase();

        int count;

        switch (uriMatcher.match(url)) {

            case NOTES:

                count= db.update(tableName, values, selection, selectionArgs);
                break;
            case NOTE_ID:

                String noteId= url.getPathSegments().get(1);
                // Example: updating "notes/7" with selection "myself=1" runs with "_id=7 AND
                // (myself=1)".
                count= db.update(tableName, values, "_id="+noteId
                        +(!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""),
                        selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public final int delete(Uri url, String selection, String[] selectionArgs) {

        SQLiteDatabase db= dbHelper.getWritableDatabase();

        int count;

        switch (uriMatcher.match(url)) {
            case NOTES:

                // With a null selection, every row of the table is deleted.
                count= db.delete(tableName, selection, selectionArgs);
                break;

            case NOTE_ID:
                String noteId= url.getPathSegments().get(1);
                count= db.delete(tableName, "_id="+noteId
                        +(!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""), selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // As in update, the notification uses the request URI, whatever the count.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
