/*
 * Keeps unsent reports in an SQLite table so they survive a restart. init opens the database once,
 * insert adds a report with its channel and time, query reads the oldest reports, delete removes
 * those that were sent, and updateDBData drops any older than a cutoff. Every method is
 * synchronized on the single shared instance, so only one thread at a time uses the helper. Before
 * init every method does nothing, and query then returns an empty list.
 */
package com.belletec.eventAnalyzer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 未发送成功的上报，存于 SQLite，等待重发
 */
public class DBProcessor {
    private static final String DB_NAME = "funnydb_events.db";
    private static final String TABLE = "events";
    private static final DBProcessor sInstance = new DBProcessor();

    /**
     * This stays null until init, and each method checks it before touching the database.
     */
    private SQLiteOpenHelper mHelper;
    private Context mContext;

    /** A stored report: its row id, channel and JSON text. */
    public static class Row {
        public final long id;
        public final int channel;
        public final String content;

        /**
         * Rows are built only by query, so each id names a row that existed when it was read.
         */
        Row(long id, int channel, String content) {
            this.id = id;
            this.channel = channel;
            this.content = content;
        }
    }

    public static DBProcessor getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Opened once per application.
        if (mHelper != null && mContext == context.getApplicationContext()) {
            return;
        }
        // The first call, or a call with a different application context, makes a new helper; the
        // file name is the same, so stored rows remain.
        mContext = context.getApplicationContext();
        // At version 1 only onCreate matters; it creates the table the first time the database
        // file is opened.
        mHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The id is AUTOINCREMENT, so ids only grow, which lets query order by id to
                // return the oldest reports first.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " channel INTEGER NOT NULL, time REAL NOT NULL, content TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Drops the reports stored before the cutoff, in milliseconds. */
    public synchronized void updateDBData(double cutoffTime) {
        if (mHelper == null) {
            return;
        }
        // Rows with times 1000 and 5000 and a cutoff of 3000 lose only the first; the text
        // "3000.0" is compared as a number because the column has REAL affinity.
        mHelper.getWritableDatabase().delete(TABLE, "time < ?", new String[]{String.valueOf(cutoffTime)});
    }

    public synchronized void insert(int channel, double time, String content) {
        if (mHelper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("channel", channel);
        values.put("time", time);
        values.put("content", content);
        // getWritableDatabase opens or creates the file on first use, which runs onCreate.
        mHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** The oldest stored reports, at most limit of them. */
    public synchronized List<Row> query(int limit) {
        List<Row> rows = new ArrayList<>();
        if (mHelper == null) {
            return rows;
        }
        // Rows are ordered by id ascending, so the earliest inserted come first; the limit goes to
        // SQLite as text, where 0 returns no rows and a negative limit returns all of them.
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"id", "channel", "content"},
                null, null, null, null, "id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order: id, then channel, then content.
                rows.add(new Row(cursor.getLong(0), cursor.getInt(1), cursor.getString(2)));
            }
        }
        return rows;
    }

    public synchronized void delete(List<Row> rows) {
        if (mHelper == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (Row row : rows) {
            // Each id gets its own delete, outside any transaction; a row that is already gone
            // matches nothing and is skipped silently.
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(row.id)});
        }
    }
}
