/*
 * Keeps the links between local playlists and YouTube video ids in the PlaylistAndVideo table,
 * whose AUTOINCREMENT key indexPlaylist numbers links in insertion order. Links are added only if
 * the same playlist and video pair is absent. They can be checked, removed singly or all per
 * playlist, or rewritten by key. Video ids are bound as query parameters, and playlist ids are
 * written into the SQL as numbers.
 */
package com.evtenor.playtuber.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.PlaylistEntry;
import com.evtenor.playtuber.entity.VideoYoutube;

public class PlaylistVideoDao {

    private final SQLiteDatabase database;

    public static void createTable(SQLiteDatabase db) {
        String query = "CREATE TABLE PlaylistAndVideo(playlistLocalId INTEGER, indexPlaylist INTEGER PRIMARY KEY AUTOINCREMENT, youtubeIdVideo TEXT );";
        db.execSQL(query);
    }

    public PlaylistVideoDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void addVideoToPlaylist(PlaylistEntry entry) {
        ContentValues values = new ContentValues();
        values.put("youtubeIdVideo", entry.getVideoId());
        values.put("playlistLocalId", entry.getPlaylistId());
        // The same id string fills both placeholders, once as the stored value and once in the
        // existence check.
        String videoId = String.valueOf(entry.getVideoId());
        // inserts only when the pair is not stored yet
        String query = "INSERT INTO PlaylistAndVideo(playlistLocalId, youtubeIdVideo) SELECT " + entry.getPlaylistId()
                + ", ? WHERE NOT EXISTS(SELECT * FROM PlaylistAndVideo WHERE playlistLocalId = "
                + entry.getPlaylistId() + " AND youtubeIdVideo = ?);";
        database.execSQL(query, new Object[]{videoId, videoId});
    }

    public boolean isVideoInPlaylist(PlaylistEntry entry) {
        String selectQuery = "SELECT * FROM PlaylistAndVideo WHERE youtubeIdVideo = ? AND playlistLocalId = "
                + entry.getPlaylistId();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(entry.getVideoId())});
        // Any matching row counts; the rows themselves are not read.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void removeAllVideos(Playlist list) {
        try {
            // Clears every link of the playlist, but the PlaylistLocal row itself stays.
            database.delete("PlaylistAndVideo", "playlistLocalId = " + list.getPlaylistId(),
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeVideo(VideoYoutube video, Playlist list) {
        try {
            // Removes only the link for this video in this playlist; the same video in other
            // playlists is kept.
            database.delete("PlaylistAndVideo", "playlistLocalId = " + list.getPlaylistId()
                            + " AND youtubeIdVideo = ?",
                    new String[]{String.valueOf(video.getVideoId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row whose key equals getPlaylistIndex, so that field must hold the indexPlaylist
     * value. Errors are logged, not thrown.
     */
    public void updateVideoEntry(VideoYoutube video, Playlist list) {
        ContentValues values = new ContentValues();
        values.put("youtubeIdVideo", video.getVideoId());
        values.put("playlistLocalId", list.getPlaylistId());
        try {
            // Passing a different playlist moves the entry there while keeping its key; if no row
            // has that key, nothing changes.
            database.update("PlaylistAndVideo", values, "indexPlaylist = " + video.getPlaylistIndex(), null);
        } catch (Exception ex) {
            Log.e("updateBookmark()", "DEV------------>" + ex.getMessage());
        }
    }
}
