/*
 * Binds NotesTableProvider to the phonebook: its authority, the content URI for inserted rows, and
 * the eight columns queries may name.
 */
package live.aha.bprovider;

import app.provider.PhonebookPadNotes;

/**
 * Serves the "phonebook" table under authority live.aha.bprovider.PhonebookPad.
 */
public class PhonebookProvider extends NotesTableProvider {

    /**
     * Static and not final, so a new value redirects every later call of every instance.
     */
    public static String tableName= "phonebook";

    public PhonebookProvider() {
        super("live.aha.bprovider.PhonebookPad", PhonebookPadNotes.CONTENT_URI,
                "_id", "created", "type", "dis", "lu", "ls", "ns", "txt");
    }

    @Override
    final String table() {
        return tableName;
    }
}
