/*
 * Binds NotesTableProvider to match history: its authority, the content URI for inserted rows, and
 * the twelve columns queries may name.
 */
package live.aha.bprovider;

import app.provider.MatchHistoryPadNotes;

/**
 * Serves the "match" table under authority live.aha.bprovider.MatchHistoryPad.
 */
public class MatchHistoryProvider extends NotesTableProvider {

    /**
     * Static and not final, so a new value redirects every later call of every instance.
     */
    public static String tableName= "match";

    public MatchHistoryProvider() {
        super("live.aha.bprovider.MatchHistoryPad", MatchHistoryPadNotes.CONTENT_URI,
                "_id", "hino", "name", "img", "l", "gender", "r", "title", "created", "type", "dur", "pl");
    }

    @Override
    final String table() {
        return tableName;
    }
}
