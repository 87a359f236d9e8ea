package com.qualefen.tap.sdk.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.qualefen.tap.sdk.android.logging.Logger;

/**
 * Help DB manage.
 *
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version. Format = yyyymmdd
     public final static int DATABASE_VERSION       = 20110426;

    // Singleton instance.
    private static DatabaseHelper instance;

    /** get DatabaseHelper instance */
    public static DatabaseHelper getInstance(Context context) {
        // Lazily creates one shared helper; the Context from the first call is kept and later
        // Context arguments are ignored.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Constructor.
     */
    private DatabaseHelper(Context context) {
        // SQLiteOpenHelper runs onCreate when this file has no tables yet, and onUpgrade when its
        // stored version is below DATABASE_VERSION.
        super(context, "mobylog.db", null, DATABASE_VERSION);
    }

    /*
     * Try to release unused memory held by SQLite.
     */
    public static void releaseMemory(Logger logger) {
        // Returns the number of bytes SQLite gave back, which may be 0.
        int freed = SQLiteDatabase.releaseMemory();
        logger.d(freed + " byte(s) memory released that SQLite holds");
    }

    /*
     * Create new table
     *
     * @param db SQLiteDatabase instance
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // add_date holds the millisecond timestamp written by OfflineQueue.save; 13 digits fit
            // values such as 1303776000000.
            String create_table_offline_queue = "" +
            "CREATE TABLE " + OfflineQueue.TABLE_NAME + " (" +
                "url VARCHAR(128) NOT NULL," +
                "data TEXT NOT NULL," +
                "user_agent VARCHAR(256) NOT NULL," +
                "add_date NUMBER(13) NOT NULL" +
            ");";

            db.execSQL(create_table_offline_queue);

            Log.i("SDK4A", "queue table was created");
        } catch (Exception e) {
            // A failure is only logged, so a missing table surfaces later as SQLiteException in
            // the OfflineQueue queries.
            Log.e("SDK4A", "beacon failed : " + e.getMessage());
        }
    }

    /** Upgrade function is not implemented yet. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*
     * try to free up disk space
     *
     * @param logger Logger instance for debug
     */
    public void vacuum(Logger logger) {

        SQLiteDatabase db = null;

        try {
            db = this.getReadableDatabase();
            db.execSQL("VACUUM;");
        } catch (SQLiteException e) {
            logger.e("[DatabaseHelper] vacuum failed : " + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
            }
        }
    }
}
