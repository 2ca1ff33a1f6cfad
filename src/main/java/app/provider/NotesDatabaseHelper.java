/*
 * Shares one SQLite helper per process for the 10secs.db database at schema version 1. getInstance
 * creates the helper on first use and binds it to the application context. When the database is
 * first created, onCreate builds six tables by concatenating CREATE TABLE statements. The table
 * names come from the provider classes and the column names are literal strings.
 */
package app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import live.aha.bprovider.BlockProvider;
import live.aha.bprovider.BuddyProvider;
import live.aha.bprovider.ChatProvider;
import live.aha.bprovider.MatchHistoryProvider;
import live.aha.bprovider.PhonebookProvider;
import live.aha.bprovider.RecentProvider;

public final class NotesDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read and written only inside the synchronized getInstance, so access goes through the class
     * lock.
     */
    private static NotesDatabaseHelper instance;

    /**
     * Synchronized so concurrent first calls cannot create two helpers; later calls return the
     * first instance whatever context they pass.
     */
    public static synchronized NotesDatabaseHelper getInstance(Context context) {
        if (NotesDatabaseHelper.instance == null) {
            NotesDatabaseHelper.instance = new NotesDatabaseHelper(context);
        }

        return NotesDatabaseHelper.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is being created, on the first
        // getReadableDatabase or getWritableDatabase.
        NotesDatabaseHelper.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing.
    }

    private NotesDatabaseHelper(Context context) {
        // Uses the application context so the singleton does not hold an Activity. A null factory
        // selects the default cursor factory. onUpgrade is only called once version 1 is raised.
        super(context.getApplicationContext(), "10secs.db", null, 1);
    }

    /**
     * Public and static so any open database can get the tables. Each table goes through its own
     * execSQL because execSQL runs a single statement. The statements have no IF NOT EXISTS, so
     * running this against a database that already has a table throws.
     */
    public static void createTables(SQLiteDatabase db) {
        StringBuilder chatSql = new StringBuilder("CREATE TABLE ");
        // Each column fragment ends with a comma; the last column of each table instead closes
        // with ");" before execSQL.
        chatSql.append(ChatProvider.tableName).append(" (").append("_id").append(" INTEGER PRIMARY KEY,");
        chatSql.append("title").append(" INTEGER,").append("note").append(" TEXT,");
        chatSql.append("created").append(" INTEGER,").append("myself").append(" TINYINT,");
        // Chat table columns: _id, title, note, created, myself, tm, ex.
        db.execSQL(chatSql.append("tm").append(" TEXT,").append("ex").append(" TEXT);").toString());
        StringBuilder buddySql = new StringBuilder();
        buddySql.append("CREATE TABLE ");
        buddySql.append(BuddyProvider.tableName).append(" (").append("_id").append(" INTEGER PRIMARY KEY,");
        buddySql.append("hino").append(" TEXT,").append("name").append(" TEXT,");
        buddySql.append("gender").append(" TINYINT,").append("img").append(" TEXT,");
        buddySql.append("ls").append(" INTEGER,").append("nn").append(" INTEGER,");
        buddySql.append("ut").append(" INTEGER,").append("pt").append(" INTEGER,");
        // Buddy table columns: _id, hino, name, gender, img, ls, nn, ut, pt, c, status.
        db.execSQL(buddySql.append("c").append(" TEXT,").append("status").append(" TEXT);").toString());
        StringBuilder recentSql = new StringBuilder();
        recentSql.append("CREATE TABLE ");
        recentSql.append(RecentProvider.tableName).append(" (").append("_id").append(" INTEGER PRIMARY KEY,");
        // The recent table holds only _id, created and myself.
        db.execSQL(recentSql.append("created").append(" INTEGER,").append("myself").append(" TINYINT);").toString());
        StringBuilder blockSql = new StringBuilder();
        blockSql.append("CREATE TABLE ");
        blockSql.append(BlockProvider.tableName).append(" (").append("_id").append(" INTEGER PRIMARY KEY,");
        blockSql.append("hino").append(" TEXT,").append("img").append(" TEXT,");
        // Block table columns: _id, hino, img, name.
        db.execSQL(blockSql.append("name").append(" TEXT);").toString());
        StringBuilder phonebookSql = new StringBuilder();
        phonebookSql.append("CREATE TABLE ");
        phonebookSql.append(PhonebookProvider.tableName).append(" (").append("_id").append(" INTEGER PRIMARY KEY,");
        phonebookSql.append("created").append(" INTEGER,").append("type").append(" TINYINT,");
        phonebookSql.append("dis").append(" INTEGER,").append("lu").append(" INTEGER,");
        phonebookSql.append("ls").append(" INTEGER,").append("ns").append(" INTEGER,");
        // Phonebook table columns: _id, created, type, dis, lu, ls, ns, txt.
        db.execSQL(phonebookSql.append("txt").append(" TEXT);").toString());
        StringBuilder matchHistorySql = new StringBuilder();
        matchHistorySql.append("CREATE TABLE ");
        matchHistorySql.append(MatchHistoryProvider.tableName).append(" (").append("_id").append(" INTEGER PRIMARY KEY,");
        matchHistorySql.append("hino").append(" TEXT,").append("name").append(" TEXT,");
        matchHistorySql.append("img").append(" TEXT,").append("l").append(" TINYINT,");
        matchHistorySql.append("gender").append(" TINYINT,").append("r").append(" TINYINT,");
        matchHistorySql.append("title").append(" TEXT,").append("created").append(" INTEGER,");
        matchHistorySql.append("type").append(" TINYINT,").append("dur").append(" INTEGER,");
        // Match history table columns: _id, hino, name, img, l, gender, r, title, created, type,
        // dur, pl.
        db.execSQL(matchHistorySql.append("pl").append(" TEXT);").toString());
    }
}
