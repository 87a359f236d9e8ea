package com.qualefen.tap.sdk.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualefen.tap.sdk.android.logging.Logger;
import com.qualefen.tap.sdk.android.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One queued request row. url, data, user_agent and add_date together identify the row that delete
 * removes.
 */
public class OfflineQueue {

    /** table for offline queue */
    public static final String TABLE_NAME = "offline_queue";

    /** URL */
    private String url;
    /** User-Agent */
    private String user_agent;
    /** data */
    private String json;
    /** data add date */
    private String add_date;

    /** Logger for debug */
    private Logger logger;

    /**
     * constructor
     *
     * @param url fetched url
     * @param json fetched json
     * @param user_agent User-Agent of the request first fetched
     * @param add_date first add date of this json
     * @param logger logger for debug
     */
    public OfflineQueue(String url, String json, String user_agent,
            double add_date, Logger logger) {
        // Double.toString gives scientific form, e.g. 1303776000000.0 becomes "1.303776E12", not
        // the digit string the database returns.
        this(url, json, user_agent, Double.toString(add_date), logger);
    }

    /**
     * constructor
     *
     * @param url fetched url
     * @param json fetched json
     * @param user_agent User-Agent of the request first fetched
     * @param add_date first add date of this json
     * @param logger logger for debug
     */
    public OfflineQueue(String url, String json, String user_agent,
            String add_date, Logger logger) {
        this.url = url;
        this.user_agent = user_agent;
        this.json = json;
        this.add_date = add_date;
        this.logger = logger;
    }

    /**
     * Double form of the String overload; oldest_time goes through Double.toString.
     */
    public static int deleteOldData(
            DatabaseHelper db,
            int keep_count,
            double oldest_time,
            Logger logger) {

        return OfflineQueue.deleteOldData(db, keep_count,
                Double.toString(oldest_time), logger);
    }

    /**
     * Deletes every row whose add_date is at or below a cutoff. The cutoff is oldest_time, or the
     * (keep_count+1)-th newest add_date if that compares greater. Example: keep_count 2, dates
     * 5,4,3,2, oldest_time "1" gives cutoff 3 and deletes 3 and 2. Kept rows that tie with the
     * cutoff date are deleted too.
     */
    public static int deleteOldData(
            DatabaseHelper db,
            int keep_count,
            String oldest_time,
            Logger logger) {

        SQLiteDatabase dbm;
        try {
            dbm = db.getWritableDatabase();
            if (oldest_time == null) {
                // Null means no age limit, so only keep_count decides.
                oldest_time = "0";
            }
        } catch (SQLiteException e) {
            logger.e("[OfflineQueue] getting SQLiteDatabase object failed : " + e.getMessage());
            // Returns 0 when the database cannot be opened; nothing is deleted.
            return 0;
        }

        Cursor cursor = null;
        int result = 0;
        String oldest_add_date = oldest_time;
        try {
            // The limit "keep_count,1" skips keep_count rows and reads one, so an empty result
            // means no more than keep_count rows exist.
            cursor = dbm.query(
                    TABLE_NAME,
                    new String[] {"add_date"},
                    null, null, null, null,
                    "add_date DESC ",
                    keep_count + ",1 "
                    );

            logger.v("[OfflineQueue] keep_count : " + keep_count);
            logger.v("[OfflineQueue] oldest time : " + oldest_time);

            // increment oldest time
            if (cursor.moveToNext()){
                // judge old date as the fetched date is larger than oldest_time.
                if (cursor.getDouble(0) > Double.parseDouble(oldest_time)){
                    // Compared as numbers: oldest_time may be in scientific form, e.g. "1.7E12".
                    oldest_add_date = cursor.getString(0);
                    logger.v("[OfflineQueue] replaced oldest time : " + oldest_add_date);
                }
            }
        } catch (SQLiteException e) {
            // On query failure the cutoff stays oldest_time and the delete below still runs.
            logger.e("[OfflineQueue] query failed:" + e.getMessage());
        } catch (Exception e) {
            logger.e("[OfflineQueue] query failed:" + e.getMessage());
        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        // delete
        dbm.beginTransaction();
        try {
            logger.v("[OfflineQueue] add_date : " + oldest_add_date);
            result += dbm.delete(
                    TABLE_NAME,
                    "add_date <= ? ",
                    new String[] { oldest_add_date }
            );
            // Without this, endTransaction rolls the delete back.
            dbm.setTransactionSuccessful();
        } catch (SQLiteException e) {
            logger.e("[OfflineQueue] delete from queue failed : " + e.getMessage());
        } finally {
            dbm.endTransaction();
        }

        logger.d("[OfflineQueue] delete " + result + " record(s) successful");

        return result;
    }

    /**
     *  Get all records added after the given date
     *
     *  @param db DatabaseHelper instance
     *  @param date value of some date
     *  @param logger Logger instance for debug
     *  @return a list of OfflineQueue
     */
    public static List<OfflineQueue> getOfflineData(
            DatabaseHelper db, double date, Logger logger) {
        // Returned empty when the database cannot be opened or the query fails before any row is
        // read.
        List<OfflineQueue> list = new ArrayList<OfflineQueue>();

        SQLiteDatabase dbm = null;
        try {
            dbm = db.getReadableDatabase();
        } catch (SQLiteException e) {
            logger.e("[OfflineQueue] getting SQLiteDatabase object failed : " + e.getMessage());
            return list;
        }

        Cursor cursor = null;

        try {
            // Rows come oldest first, and add_date is read back as its stored text, which delete
            // later matches exactly.
            cursor = dbm.query(
                    TABLE_NAME,
                    new String[] {"url", "data", "user_agent", "add_date" },
                    "add_date > ? ",
                    new String[] { Double.toString(date) },
                    null, null, "add_date ASC ");

            while (cursor.moveToNext()) {
                OfflineQueue queue = new OfflineQueue(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        logger);
                list.add(queue);
            }
        } catch (SQLiteException e) {
            logger.e("[OfflineQueue] query failed : " + e.getMessage());
        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }

            if (dbm != null && dbm.isOpen()) {
            }
        }

        return list;
    }

    /**
     * delete from the queue. matching criteria are
     *   1. url
     *   2. data
     *   3. user_agent
     *   4. add_date
     *
     * @param db DatabaseHelper instance
     */
    public void delete(DatabaseHelper db) {
        SQLiteDatabase dbm;
        try {
            // Returns without deleting when the database cannot be opened.
            dbm = db.getWritableDatabase();
        } catch (SQLiteException e) {
            this.getLogger().e("[OfflineQueue] getting SQLiteDatabase object failed : " + e.getMessage());
            return;
        }

        // delete the matching record from queue
        dbm.beginTransaction();
        try {
            String[] params = new String[] {
                this.getUrl(),
                this.getJson(),
                this.getUserAgent(),
                this.getAddDate()
            };
            this.getLogger().v("[OfflineQueue] url : " + this.getUrl());
            this.getLogger().v("[OfflineQueue] data : " + this.getJson());
            this.getLogger().v("[OfflineQueue] user_agent : " + this.getUserAgent());
            this.getLogger().v("[OfflineQueue] add_date : " + this.getAddDate());

            // All four columns must match. Identical duplicate rows are removed together.
            dbm.delete(TABLE_NAME,
                    "url = ? AND data = ? AND user_agent = ? AND add_date = ? ",
                    params);

            dbm.setTransactionSuccessful();
        } catch (SQLiteException e) {
            this.getLogger().e("[OfflineQueue] delete from queue failed : " + e.getMessage());
        } finally {
            dbm.endTransaction();
        }

        this.getLogger().d("[OfflineQueue] delete successful");
    }

    /** return add_date of this json */
    public String getAddDate() {
        return add_date;
    }

    /** return json */
    public String getJson() {
        return json;
    }

    /** return Logger instance */
    public Logger getLogger() {
        return this.logger;
    }

    /** return url */
    public String getUrl() {
        return url;
    }

    /** return user_agent used to GET */
    public String getUserAgent() {
        return user_agent;
    }

    /**
     * Save fetched data to database as queue, using the current time as add_date.
     *
     * @param db DatabaseHelper instance
     */
    public void save(DatabaseHelper db) {
        SQLiteDatabase dbm;
        try {
            // The add_date of this object is not used; the insert stamps the current time.
            dbm = db.getWritableDatabase();
        } catch (SQLiteException e) {
            this.getLogger().e("[OfflineQueue] getting SQLiteDatabase object failed : " + e.getMessage());
            return;
        }

        dbm.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("url", this.getUrl());
            values.put("data", this.getJson());
            values.put("user_agent", this.getUserAgent());
            values.put("add_date", DateUtil.now().getTimeInMillis());

            this.getLogger().v("[OfflineQueue] insert to queue : " + this.toString());

            // A null url, data or user_agent breaks a NOT NULL column and throws SQLiteException,
            // which is caught and only logged.
            dbm.insertOrThrow(TABLE_NAME, null, values);

            dbm.setTransactionSuccessful();
        } catch (SQLiteException e) {
            this.getLogger().e("[OfflineQueue] insert to queue failed : " + e.getMessage());
        } finally {
            dbm.endTransaction();

        }

        this.getLogger().d("[OfflineQueue] save successful");
    }

    /*
     * for debug
     */
    @Override
    public String toString() {
        return "url : " + getUrl() + ", "
                + "data : " + getJson() + ", "
                + "user_agent : " + getUserAgent() + ", "
                + "add_date : " + getAddDate()
                ;
    }

}
