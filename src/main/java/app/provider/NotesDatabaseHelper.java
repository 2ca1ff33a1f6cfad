package app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.b_2;

import androidx.appcompat.view.g_2;

import live.aha.bprovider.BlockProvider;
import live.aha.bprovider.BuddyProvider;
import live.aha.bprovider.ChatProvider;
import live.aha.bprovider.MatchHistoryProvider;
import live.aha.bprovider.PhonebookProvider;
import live.aha.bprovider.RecentProvider;

public final class NotesDatabaseHelper extends SQLiteOpenHelper {
    private static NotesDatabaseHelper instance;

    /**
     * Synchronized, so concurrent first calls create only one helper for the whole process.
     */
    public static synchronized NotesDatabaseHelper getInstance(Context context) {
        if (NotesDatabaseHelper.instance == null) {
            NotesDatabaseHelper.instance = new NotesDatabaseHelper(context);
        }

        return NotesDatabaseHelper.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        NotesDatabaseHelper.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing.
    }

    private NotesDatabaseHelper(Context context) {
        // The application context stops the process-wide singleton from holding an Activity. The
        // schema version is 1.
        super(context.getApplicationContext(), "10secs.db", null, 1);
    }

    /**
     * Each table starts with _id INTEGER PRIMARY KEY to match BaseColumns. The statements use
     * plain CREATE TABLE, so calling this on a database that already has these tables throws
     * SQLException. Every column fragment except the last must end with a comma, and the last must
     * end with ");".
     */
    public static void createTables(SQLiteDatabase db) {
        StringBuilder chatSql = b_2.e("CREATE TABLE ");
        b_2.g(chatSql, ChatProvider.tableName, " (", "_id", " INTEGER PRIMARY KEY,");
        b_2.g(chatSql, "title", " INTEGER,", "note", " TEXT,");
        b_2.g(chatSql, "created", " INTEGER,", "myself", " TINYINT,");
        db.execSQL(g_2.f(chatSql, "tm", " TEXT,", "ex", " TEXT);"));
        StringBuilder buddySql = new StringBuilder();
        buddySql.append("CREATE TABLE ");
        b_2.g(buddySql, BuddyProvider.tableName, " (", "_id", " INTEGER PRIMARY KEY,");
        b_2.g(buddySql, "hino", " TEXT,", "name", " TEXT,");
        b_2.g(buddySql, "gender", " TINYINT,", "img", " TEXT,");
        b_2.g(buddySql, "ls", " INTEGER,", "nn", " INTEGER,");
        b_2.g(buddySql, "ut", " INTEGER,", "pt", " INTEGER,");
        db.execSQL(g_2.f(buddySql, "c", " TEXT,", "status", " TEXT);"));
        StringBuilder recentSql = new StringBuilder();
        recentSql.append("CREATE TABLE ");
        b_2.g(recentSql, RecentProvider.tableName, " (", "_id", " INTEGER PRIMARY KEY,");
        db.execSQL(g_2.f(recentSql, "created", " INTEGER,", "myself", " TINYINT);"));
        StringBuilder blockSql = new StringBuilder();
        blockSql.append("CREATE TABLE ");
        b_2.g(blockSql, BlockProvider.tableName, " (", "_id", " INTEGER PRIMARY KEY,");
        b_2.g(blockSql, "hino", " TEXT,", "img", " TEXT,");
        db.execSQL(blockSql.append("name").append(" TEXT);").toString());
        StringBuilder phonebookSql = new StringBuilder();
        phonebookSql.append("CREATE TABLE ");
        b_2.g(phonebookSql, PhonebookProvider.tableName, " (", "_id", " INTEGER PRIMARY KEY,");
        b_2.g(phonebookSql, "created", " INTEGER,", "type", " TINYINT,");
        b_2.g(phonebookSql, "dis", " INTEGER,", "lu", " INTEGER,");
        b_2.g(phonebookSql, "ls", " INTEGER,", "ns", " INTEGER,");
        db.execSQL(phonebookSql.append("txt").append(" TEXT);").toString());
        StringBuilder matchHistorySql = new StringBuilder();
        matchHistorySql.append("CREATE TABLE ");
        b_2.g(matchHistorySql, MatchHistoryProvider.tableName, " (", "_id", " INTEGER PRIMARY KEY,");
        b_2.g(matchHistorySql, "hino", " TEXT,", "name", " TEXT,");
        b_2.g(matchHistorySql, "img", " TEXT,", "l", " TINYINT,");
        b_2.g(matchHistorySql, "gender", " TINYINT,", "r", " TINYINT,");
        b_2.g(matchHistorySql, "title", " TEXT,", "created", " INTEGER,");
        b_2.g(matchHistorySql, "type", " TINYINT,", "dur", " INTEGER,");
        db.execSQL(matchHistorySql.append("pl").append(" TEXT);").toString());
    }
}
