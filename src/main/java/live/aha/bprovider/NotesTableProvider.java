/*
 * Shared ContentProvider logic for one table of the notes database. Subclasses pass an authority,
 * the content URI for inserted rows and the allowed query columns, and supply table(). Each
 * operation matches the URI, gets the database from NotesDatabaseHelper on each call, runs its SQL
 * on table(), and notifies observers so cursors from query refresh.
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

import app.provider.NotesDatabaseHelper;

/**
 * One table of the notes database under one authority: path notes means every row, notes/# one
 * row by _id. The table name is read on each call, since it changes with the logged-in user.
 */
abstract class NotesTableProvider extends ContentProvider {

    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;

    /**
     * Built per instance from the constructor's authority; any other path fails to match.
     */
    private final UriMatcher uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
    /**
     * Maps each allowed column to itself; SQLiteQueryBuilder rejects projection names outside it,
     * and a null projection selects every mapped column.
     */
    private final HashMap<String, String> projectionMap = new HashMap<String, String>();
    private final Uri contentUri;

    NotesTableProvider(String authority, Uri contentUri, String... columns) {
        uriMatcher.addURI( authority, "notes", NOTES );
        uriMatcher.addURI( authority, "notes/#", NOTE_ID );
        for (String column : columns) {
            projectionMap.put( column, column);
        }
        this.contentUri = contentUri;
    }

    abstract String table();

    @Override
    public final boolean onCreate() {
        // No setup: the database is fetched lazily in each operation.
        return true;
    }

    @Override
    public final String getType(Uri uri) {

        // Unmatched URIs throw rather than returning null.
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
        // table() is read per call, so a changed table name applies from the next query.
        qb.setTables(table());
        qb.setProjectionMap(projectionMap);

        switch (uriMatcher.match(url)) {
            case NOTES:
                break;
            case NOTE_ID:
                // UriMatcher's # matches digits only, so segment 1 (after "notes") is a numeric
                // id.
                qb.appendWhere("_id=" + url.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Newest rows come first unless the caller gives an order.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder= "created DESC";
        }
        Cursor c= qb.query(NotesDatabaseHelper.getInstance(getContext()).getReadableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);

        // The cursor is told of changes when notifyChange is called for this URI.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public final Uri insert(Uri url, ContentValues initialValues) {

        // Inserts go only to the collection path; notes/5 throws.
        if (uriMatcher.match(url) != NOTES) {
            throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Works on a copy, so the caller's values are left as given.
        ContentValues values= initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        // insert returns -1 on failure rather than throwing.
        long rowId= NotesDatabaseHelper.getInstance(getContext()).getWritableDatabase().insert(table(), null, values);

        if (rowId != -1) {
            // Built on contentUri, not the incoming url: row 7 becomes contentUri/7.
            Uri noteUri= ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        // Turns the -1 return into an exception for the caller.
        throw new SQLException("Failed to insert row into "+url);
    }

    @Override
    public final int update(Uri url, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db= NotesDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        int count;

        switch (uriMatcher.match(url)) {
            case NOTES:
                count= db.update(table(), values, selection, selectionArgs);
                break;
            case NOTE_ID:
                // The selection is parenthesised: id 5 with "a=1 OR b=2" becomes "_id=5 AND (a=1
                // OR b=2)", so the OR cannot reach other ids.
                count= db.update(table(), values, "_id="+url.getPathSegments().get(1)
                        +(!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public final int delete(Uri url, String selection, String[] selectionArgs) {

        SQLiteDatabase db= NotesDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        int count;

        switch (uriMatcher.match(url)) {
            case NOTES:
                count= db.delete(table(), selection, selectionArgs);
                break;
            case NOTE_ID:
                // Same id-and-selection rule as update.
                count= db.delete(table(), "_id="+url.getPathSegments().get(1)
                        +(!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+url);
        }

        // Notifies the request URI, not contentUri, even when nothing was deleted.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
