/*
 * Keeps one process-wide SQLite database handle, opened lazily through a private helper that
 * creates the three tables when the file is first created. Callers obtain the handle from
 * getDatabase and pass it to the DAOs. beginTransaction and commitTransaction act on that same
 * shared handle and do nothing while it is null or closed.
 */
package com.evtenor.playtuber.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager {

    private static SQLiteDatabase database;
    private static SQLiteOpenHelper helper;

    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // Database file "PlayTubeDb" at schema version 1.
            super(context, "PlayTubeDb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, and creates the playlist,
            // playlist-link and video tables.
            VideoDao.createTable(db);
            PlaylistLocalDao.createTable(db);
            PlaylistVideoDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized, so concurrent first calls open the database once. The handle is reopened if it
     * was closed, and on failure the error is logged and the previous value, possibly null, is
     * returned.
     */
    public synchronized static SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            try {
                helper = new OpenHelper(context);
                database = helper.getWritableDatabase();
                Log.i("open()", "DEV------------>Create db");

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("open()", "DEV------------>" + e.getMessage());
            }
        }

        return database;
    }

    /**
     * Must be paired with commitTransaction on the same shared handle.
     */
    public static void beginTransaction() {
        if (database != null && database.isOpen()) {
            database.beginTransaction();
        }
    }

    public static void commitTransaction() {
        if (database != null && database.isOpen()) {
            // Marks the transaction successful before ending it, so its writes are kept.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }
}
