/*
 * Reads and writes the Video table through an SQLiteDatabase that the caller supplies. insertVideo
 * writes every field, the setters and clear methods each change a single column, and every read
 * goes through query(). query() maps rows back into VideoYoutube using the same column swaps as
 * insertVideo. The playlist read joins the PlaylistAndVideo link table, and query() then takes
 * that table's indexPlaylist instead of the stored one.
 */
package com.evtenor.playtuber.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;

import java.util.ArrayList;

/**
 * One row per video, keyed by the video id. The columns keep their stored names: queueOrder holds
 * the favorite order and playlistPosition the history position (favorites and history are the rows
 * with a value above 0, each listed in the order of that column), viewCount the cache status,
 * addedTime the view count, sortOrder the duration and likeCount the like percentage.
 */
public class VideoDao {

    private final SQLiteDatabase database;

    public static void createTable(SQLiteDatabase db) {
        // commentCount holds the playlist index, as insertVideo shows. The column names here must
        // match both insertVideo and query().
        String query = "CREATE TABLE Video(videoId TEXT PRIMARY KEY, title TEXT, channelName TEXT, thumbnailUrl TEXT, tags TEXT, addedTime INTEGER, sortOrder INTEGER, queueOrder INTEGER, playlistPosition INTEGER, viewCount INTEGER, likeCount INTEGER, commentCount INTEGER );";
        db.execSQL(query);
    }

    public VideoDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void insertVideo(VideoYoutube video) {
        ContentValues values = new ContentValues();
        values.put("videoId", video.getVideoId());
        values.put("title", video.getTitle());
        values.put("channelName", video.getChannelName());
        values.put("thumbnailUrl", video.getThumbnailUrl());
        values.put("tags", video.getTags());
        // Each put follows the column mapping in the class doc. query() reads them back with the
        // same swaps, so a change to one side must be made on the other too.
        values.put("addedTime", video.getViewCount());
        values.put("sortOrder", video.getDuration());
        values.put("queueOrder", video.getFavoriteOrder());
        values.put("playlistPosition", video.getHistoryPosition());
        values.put("viewCount", video.getCacheStatus());
        values.put("likeCount", video.getLikePercent());
        values.put("commentCount", video.getPlaylistIndex());
        // Uses insert, not replace. Because videoId is the primary key, inserting an existing id
        // fails with -1 and leaves the stored row as it was.
        database.insert("Video", null, values);
    }

    /**
     * Writes the favorite order only, the one value its callers change.
     */
    public void updateVideo(VideoYoutube video) {
        setColumn(video, "queueOrder", video.getFavoriteOrder());
    }

    /**
     * Sets the history position; 0 takes the video out of the history.
     */
    public void setHistoryPosition(VideoYoutube video, int position) {
        setColumn(video, "playlistPosition", position);
    }

    /**
     * Sets the cache status (viewCount); callers pass 0 after deleting the cached file.
     */
    public void setCacheStatus(VideoYoutube video, int cacheStatus) {
        setColumn(video, "viewCount", cacheStatus);
    }

    private void setColumn(VideoYoutube video, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Rows are matched by videoId; a video without a row changes nothing.
        database.update("Video", values, "videoId = ?", new String[]{video.getVideoId()});
    }

    public void clearFavorites() {
        // Setting 0 on every row empties favorites, since getFavorites reads only values above 0.
        // The rows themselves are kept.
        database.execSQL("UPDATE Video SET queueOrder = 0");
    }

    public void clearHistory() {
        database.execSQL("UPDATE Video SET playlistPosition = 0");
    }

    public VideoYoutube getVideoById(String videoId) {
        ArrayList<VideoYoutube> list = query("SELECT * FROM Video WHERE videoId = ?", new String[]{videoId});
        // Null when no row has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every stored video, for the screens that take over a video's stored state.
     */
    public ArrayList<VideoYoutube> getAllVideos() {
        return query("SELECT * FROM Video", null);
    }

    /**
     * The favorites, in queueOrder.
     */
    public ArrayList<VideoYoutube> getFavorites() {
        return query("SELECT * FROM Video WHERE queueOrder > 0 ORDER BY queueOrder", null);
    }

    /**
     * The watch history, in playlistPosition.
     */
    public ArrayList<VideoYoutube> getHistory() {
        return query("SELECT * FROM Video WHERE playlistPosition > 0 ORDER BY playlistPosition", null);
    }

    /**
     * The playlist's videos in the order of their link rows; each video's playlistIndex holds its
     * row's indexPlaylist, the key PlaylistVideoDao.updateVideoEntry writes to.
     */
    public ArrayList<VideoYoutube> getPlaylistVideos(Playlist playlist) {
        String selectQuery = QueryBuilder.innerJoinQuery("Video", "PlaylistAndVideo", "videoId", "youtubeIdVideo",
                "playlistLocalId", "?") + " order by t2.indexPlaylist";
        return query(selectQuery, new String[]{String.valueOf(playlist.getPlaylistId())});
    }

    private ArrayList<VideoYoutube> query(String selectQuery, String[] args) {
        ArrayList<VideoYoutube> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(selectQuery, args);
        // indexPlaylist exists only in joined results. Elsewhere the lookup returns -1, and each
        // video's playlistIndex falls back to the commentCount column.
        int index = cursor.getColumnIndex("indexPlaylist");
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                VideoYoutube video = new VideoYoutube();
                video.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
                video.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                video.setChannelName(cursor.getString(cursor.getColumnIndex("channelName")));
                video.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("thumbnailUrl")));
                video.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                video.setViewCount(cursor.getLong(cursor.getColumnIndex("addedTime")));
                video.setDuration(cursor.getInt(cursor.getColumnIndex("sortOrder")));
                video.setFavoriteOrder(cursor.getInt(cursor.getColumnIndex("queueOrder")));
                video.setHistoryPosition(cursor.getInt(cursor.getColumnIndex("playlistPosition")));
                video.setCacheStatus(cursor.getInt(cursor.getColumnIndex("viewCount")));
                video.setLikePercent(cursor.getInt(cursor.getColumnIndex("likeCount")));
                video.setPlaylistIndex(cursor.getInt(index >= 0 ? index : cursor.getColumnIndex("commentCount")));
                list.add(video);
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the last row is read, and it is closed on empty results too.
        cursor.close();
        return list;
    }
}
