/*
 * Serves the "notes" table, whose rows carry a title column, through a ContentProvider under the
 * "live.aha.bprovider.AimPad" authority. The shared static uriMatcher sorts URIs into four kinds:
 * the whole table, one row by numeric _id, the latest rows for a title, or every row for a title.
 * getType, update and delete accept only the first two kinds, and insert takes only the
 * whole-table URI. Each operation reaches the database through NotesDatabaseHelper.getInstance.
 * Writes call notifyChange so that cursors registered for notifications reload.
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

import app.provider.AimPadNotes;
import app.provider.NotesDatabaseHelper;

public class ChatProvider extends ContentProvider {

    /**
     * Every operation uses this table; being a mutable static, reassigning it redirects all later
     * calls.
     */
    public static String tableName= "notes";

    /**
     * Lists the columns a builder-based query may return; "ex", which the title query reads, is
     * not listed, so requesting it through the other query URIs throws.
     */
    private static HashMap<String, String> projectionMap;

    private static final UriMatcher uriMatcher;
    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;
    private static final int NOTE_TITLE = 3;
    private static final int NOTE_PAGE=4;

    static {
        uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( "live.aha.bprovider.AimPad", "notes", NOTES );
        uriMatcher.addURI( "live.aha.bprovider.AimPad", "notes/#", NOTE_ID );
        // '*' matches any text in one segment, so for notes/title/<title> and notes/page/<title>
        // the title is path segment 2, after "notes" and "title" or "page".
        uriMatcher.addURI( "live.aha.bprovider.AimPad", "notes/title/*", NOTE_TITLE );
        uriMatcher.addURI( "live.aha.bprovider.AimPad", "notes/page/*", NOTE_PAGE );

        projectionMap = new HashMap<String, String>();
        projectionMap.put( "_id", "_id");
        projectionMap.put( "title", "title");
        projectionMap.put( "note", "note");
        projectionMap.put( "myself", "myself");
        projectionMap.put( "created", "created");
        projectionMap.put( "tm", "tm");
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final String getType(Uri uri) {

        // Only the collection and single-row URIs have MIME types; title and page URIs reach the
        // default branch and throw.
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
                qb.appendWhere("_id=" + url.getPathSegments().get(1));
                break;
            case NOTE_TITLE:

                // latest 300 messages of the title, returned in ascending order
                StringBuilder sql= new StringBuilder();
                // The inner query takes the title's 300 rows with the highest _id, newest first,
                // and the outer query reverses them; with 450 rows for a title, the rows ranked
                // 151 to 450 by _id come back in ascending order.
                sql.append( "SELECT * FROM (SELECT _id, note, myself, created, tm, ex FROM ");
                sql.append(tableName );
                sql.append( " WHERE title=?" );
                sql.append( " ORDER BY _id DESC LIMIT ").append( 300);
                sql.append( ") ORDER BY _id ASC" );

                // The title is bound as the "?" argument, while the caller's projection,
                // selection, selectionArgs and sortOrder are ignored; the cursor returns before
                // the shared ordering and notification code below.
                Cursor cursor= NotesDatabaseHelper.getInstance(getContext()).getReadableDatabase().rawQuery( sql.toString(),
                        new String[]{ url.getPathSegments().get( 2 ) });
                // Watches AimPadNotes.CONTENT_URI instead of the request URI, so the notification
                // insert sends on that URI with a new id appended also refreshes this cursor.
                cursor.setNotificationUri( getContext().getContentResolver(), AimPadNotes.CONTENT_URI);

                return cursor;
            case NOTE_PAGE:

                qb.setTables(tableName);
                qb.setProjectionMap(projectionMap);
                qb.appendWhere( "title=" );
                // The title is quoted and escaped, so a title containing an apostrophe stays one
                // SQL literal.
                qb.appendWhereEscapeString( url.getPathSegments().get(2));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Collection and page queries default to ascending _id.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder= "_id ASC";
        }
        c= qb.query(NotesDatabaseHelper.getInstance(getContext()).getReadableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);

        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public final Uri insert(Uri url, ContentValues initialValues) {

        if (uriMatcher.match(url) != NOTES) {
            throw new IllegalArgumentException("Unknown URI "+url);
        }

        ContentValues values;
        if (initialValues != null) {
            values= new ContentValues(initialValues);
        } else {
            values= new ContentValues();
        }

        // "note" is the null-column hack: an empty value set inserts a row whose note is NULL
        // instead of failing.
        long rowId= NotesDatabaseHelper.getInstance(getContext()).getWritableDatabase().insert(tableName, "note", values);

        if (rowId != -1) {
            Uri noteUri= ContentUris.withAppendedId(AimPadNotes.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into "+url);
    }

    @Override
    public final int update(Uri url, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db= NotesDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        int count;

        switch (uriMatcher.match(url)) {

            case NOTES:

                count= db.update(tableName, values, selection, selectionArgs);
                break;
            case NOTE_ID:

                String noteId= url.getPathSegments().get(1);
                // The parentheses keep an OR in the caller selection scoped: notes/7 with "a=? OR
                // b=?" becomes "_id=7 AND (a=? OR b=?)".
                count= db.update(tableName, values, "_id="+noteId
                        +(!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""),
                        selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public final int delete(Uri url, String selection, String[] selectionArgs) {

        SQLiteDatabase db= NotesDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        int count;

        switch (uriMatcher.match(url)) {
            case NOTES:

                count= db.delete(tableName, selection, selectionArgs);
                break;

            case NOTE_ID:
                String noteId= url.getPathSegments().get(1);
                // Uses the same id-plus-parenthesized-selection clause as update.
                count= db.delete(tableName, "_id="+noteId
                        +(!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""), selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
