/*
 * Holds the content URI for RecentPad notes; BaseColumns supplies the _ID and _COUNT column names.
 */
package app.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecentPadNotes implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://live.aha.bprovider.RecentPad/notes");
}
