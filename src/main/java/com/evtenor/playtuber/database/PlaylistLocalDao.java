/*
 * Stores user playlists as rows of id and title in PlaylistLocal, using an open database handle
 * supplied by the caller. Inserts skip titles that already exist, ignoring case, and return the id
 * of the new or existing row. Renames are refused when the new title already exists. Listing joins
 * the PlaylistAndVideo link table to count each playlist's videos. Every title is stored and
 * looked up with apostrophes replaced by spaces.
 */
package com.evtenor.playtuber.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtenor.playtuber.entity.Playlist;

import java.util.ArrayList;

public class PlaylistLocalDao {

    private final SQLiteDatabase database;

    public static void createTable(SQLiteDatabase db) {
        // The id is AUTOINCREMENT, so ids of deleted playlists are not reused.
        String query = "CREATE TABLE PlaylistLocal(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT );";
        db.execSQL(query);
    }

    public PlaylistLocalDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Apostrophes become spaces both when storing and when looking up, so "Bob's" is stored and
     * found as "Bob s". Titles are compared whole, without regard to case. Returns the id of the
     * new or existing row, or 0 if none is found.
     */
    public int insertPlaylist(Playlist entity) {
        int playlistId = 0;
        // Inserts through SELECT with NOT EXISTS, so a title already present, ignoring case, adds
        // nothing; with "Rock" stored, inserting "rock" adds no row and the lookup below returns
        // Rock's id.
        String query = "INSERT INTO PlaylistLocal(title) SELECT '" + entity.getName().replaceAll("'", " ")
                + "' WHERE NOT EXISTS(SELECT * FROM PlaylistLocal WHERE title = '"
                + entity.getName().replaceAll("'", " ")
                + "' COLLATE NOCASE);";
        database.execSQL(query);

        // get playlistId
        String selectQuery = "SELECT * FROM PlaylistLocal WHERE title = '"
                + entity.getName().replaceAll("'", " ") + "' COLLATE NOCASE";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // If several titles match, the last row's id wins.
        if (cursor.moveToFirst()) {
            do {
                playlistId = cursor.getInt(cursor.getColumnIndex("id"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return playlistId;
    }

    public void deletePlaylist(Playlist entity) {
        try {
            // Removes only the playlist row; its link rows in PlaylistAndVideo stay unless
            // removeAllVideos is also called.
            database.delete("PlaylistLocal", "id = " + entity.getPlaylistId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renamePlaylist(Playlist entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getName().replaceAll("'", " "));
        try {
            // The update applies only when no row, including this one, already has the new title
            // ignoring case; renaming "Rock" to "rock" therefore changes nothing. Errors are
            // logged, not thrown.
            database.update("PlaylistLocal", values, "id = "
                            + entity.getPlaylistId() + " AND NOT EXISTS(SELECT * FROM PlaylistLocal WHERE title = '"
                            + entity.getName().replaceAll("'", " ") + "' COLLATE NOCASE)",
                    null);
        } catch (Exception ex) {
            Log.e("updateBookmark()", "DEV------------>" + ex.getMessage());
        }
    }

    public ArrayList<Playlist> getAllPlaylists() {
        Playlist entity = null;
        ArrayList<Playlist> list = new ArrayList<>();
        // The LEFT JOIN keeps playlists without videos, and COUNT skips their NULL link column,
        // giving count 0; the newest ids come first.
        String selectQuery = "SELECT COUNT(PlaylistAndVideo.playlistLocalId) as 'count', PlaylistLocal.id, PlaylistLocal.title FROM PlaylistLocal LEFT JOIN PlaylistAndVideo ON PlaylistLocal.id = PlaylistAndVideo.playlistLocalId GROUP BY PlaylistLocal.id ORDER BY PlaylistLocal.id DESC";
        Cursor cursor = database.rawQuery(selectQuery, null);
        Log.i("getAllPlaylistLocal()", "PlayTube------------>" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                entity = new Playlist();
                entity.setPlaylistId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("title")));
                entity.setVideoCount(cursor.getInt(cursor.getColumnIndex("count")));
                list.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no title matches; if several match, the last row read is returned.
     */
    public Playlist getPlaylistByTitle(String title) {
        Playlist entity = null;
        String selectQuery = "SELECT * FROM PlaylistLocal WHERE title = '"
                + title.replaceAll("'", " ") + "' COLLATE NOCASE";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                entity = new Playlist();
                entity.setPlaylistId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("title")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entity;
    }

    public Playlist getPlaylistById(int id) {
        Playlist entity = null;
        // Compares id with LIKE against the number as text and returns null when no row matches.
        String selectQuery = "SELECT * FROM PlaylistLocal WHERE id like '"
                + id + "'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                entity = new Playlist();
                entity.setPlaylistId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("title")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entity;
    }

}
