/*
 * Puts the local video store together with counters kept in Preferences. Favorites and history are
 * flags on each stored video: favoriteOrder and historyPosition hold a running counter value, and
 * 0 means absent. Adding a video to a list stores the video first if it is not yet saved. Changes
 * to favorite and playlist counts are followed by an UPDATE_TEXT_COUNT broadcast, and most
 * user-facing actions also show a short Toast.
 */
package com.evtenor.playtuber.history;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.database.PlaylistVideoDao;
import com.evtenor.playtuber.database.VideoDao;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.PlaylistEntry;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class VideoRepository {

    private Context context;

    public VideoRepository(Context context) {
        this.context = context;
    }

    /**
     * The insert is wrapped in a DatabaseManager transaction. Other methods call this when
     * getVideoById finds no stored row.
     */
    public void saveVideo(VideoYoutube video) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        DatabaseManager.beginTransaction();
        videoDao.insertVideo(video);
        DatabaseManager.commitTransaction();
    }

    /**
     * The next order value comes from the favorite counter, which is then advanced. For example,
     * with a counter of 5 the video gets order 5 and the counter becomes 6. A stored video whose
     * order is not 0 is treated as already a favorite, so only a Toast is shown and nothing
     * changes.
     */
    public void addToFavorites(VideoYoutube video) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        int nextOrder = Preferences.getFavoriteCounter(context);
        VideoYoutube v = videoDao.getVideoById(video.getVideoId());
        if (v == null) {
            // Saving comes before updateVideo, so the update has a row to write the new favorite
            // order into.
            saveVideo(video);
            video.setFavoriteOrder(nextOrder);
            Preferences.setFavoriteCounter(context, ++nextOrder);
            videoDao.updateVideo(video);
            Preferences.setFavoriteCount(context, Preferences.getFavoriteCount(context) + 1);
            context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_TEXT_COUNT"));
            Toast.makeText(context, "This video added to Favorites", Toast.LENGTH_SHORT).show();
        } else {
            // An order of 0 marks a video that is stored, for example through history or a
            // playlist, but is not a favorite.
            if (v.getFavoriteOrder() == 0) {
                video.setFavoriteOrder(nextOrder);
                Preferences.setFavoriteCounter(context, ++nextOrder);
                videoDao.updateVideo(video);
                Preferences.setFavoriteCount(context, Preferences.getFavoriteCount(context) + 1);
                context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_TEXT_COUNT"));
                Toast.makeText(context, "This video added to Favorites", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "This video is exist in Favorites", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clearing the order to 0 is what takes the video out of favorites. The stored count is
     * lowered only while it is above 0, so it never goes negative. The Toast is shown even when
     * the count is already 0.
     */
    public void removeFromFavorites(VideoYoutube video) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        video.setFavoriteOrder(0);
        videoDao.updateVideo(video);
        if (Preferences.getFavoriteCount(context) > 0) {
            Preferences.setFavoriteCount(context, Preferences.getFavoriteCount(context) - 1);
            context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_TEXT_COUNT"));
            }
        Toast.makeText(context, "This video removed from favorites", Toast.LENGTH_SHORT).show();
    }

    public void removeVideoFromPlaylist(VideoYoutube video, Playlist playlist) {
        PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.getDatabase(context));
        playlistVideoDao.removeVideo(video, playlist);
    }

    /**
     * The video row is saved first if missing, then the playlist link is inserted only when
     * isVideoInPlaylist reports it absent. Only that branch raises the stored playlist count by
     * one and sends both the playlist refresh broadcast and the count broadcast.
     */
    public void addVideoToPlaylistIfAbsent(VideoYoutube video, Playlist playlist) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        VideoYoutube v = videoDao.getVideoById(video.getVideoId());
        if (v == null) {
            saveVideo(video);
        }
        PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.getDatabase(context));

        PlaylistEntry playlistEntry = new PlaylistEntry();
        playlistEntry.setPlaylistId(playlist.getPlaylistId());
        playlistEntry.setVideoId(video.getVideoId());

        if (!playlistVideoDao.isVideoInPlaylist(playlistEntry)) {
            playlistVideoDao.addVideoToPlaylist(playlistEntry);
            Toast.makeText(context, "This video added to " + playlist.getName(), Toast.LENGTH_SHORT).show();
            context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));

            Preferences.setPlaylistCount(context, Preferences.getPlaylistCount(context) + 1);
            context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_TEXT_COUNT"));
        } else {
            Toast.makeText(context, "This video is exist in " + playlist.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the list from the last element to the first, saving any missing video and inserting a
     * link for each one without checking for an existing link.
     */
    public void addVideosToPlaylist(List<VideoYoutube> videos, Playlist playlist) {
        for (int i = videos.size() - 1; i >= 0; i--) {
            VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
            VideoYoutube v = videoDao.getVideoById(videos.get(i).getVideoId());
            if (v == null) {
                saveVideo(videos.get(i));
            }
            PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.getDatabase(context));

            PlaylistEntry playlistEntry = new PlaylistEntry();
            playlistEntry.setPlaylistId(playlist.getPlaylistId());
            playlistEntry.setVideoId(videos.get(i).getVideoId());
            playlistVideoDao.addVideoToPlaylist(playlistEntry);
        }

        // The playlist count is raised by exactly one per call after the loop, however many videos
        // were linked. This happens even when the list is empty.
        Preferences.setPlaylistCount(context, Preferences.getPlaylistCount(context) + 1);
        context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_TEXT_COUNT"));
    }

    public List<VideoYoutube> getAllVideos() {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        return videoDao.getAllVideos();
    }

    public ArrayList<VideoYoutube> getFavorites() {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        return videoDao.getFavorites();
    }

    public VideoYoutube getVideoById(String videoId) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        return videoDao.getVideoById(videoId);
    }

    public ArrayList<VideoYoutube> getPlaylistVideos(Playlist playlist) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        return videoDao.getPlaylistVideos(playlist);
    }

    public ArrayList<VideoYoutube> getHistory() {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        return videoDao.getHistory();
    }

    /**
     * Uses the current history counter as the video's position and stores the counter plus one.
     * For example, with a counter of 7 the video gets position 7 and the counter becomes 8.
     */
    public void addToHistory(VideoYoutube video) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        int pos = Preferences.getHistoryCounter(context);
        Preferences.setHistoryCounter(context, pos + 1);
        videoDao.setHistoryPosition(video, pos);
    }

    /**
     * Position 0 marks the video as outside the history. The row itself stays stored.
     */
    public void removeFromHistory(VideoYoutube video) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        videoDao.setHistoryPosition(video, 0);
    }

    /**
     * Writes back the historyPosition carried by the given object, rather than drawing a new value
     * from the counter.
     */
    public void restoreHistoryPosition(VideoYoutube video) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        videoDao.setHistoryPosition(video, video.getHistoryPosition());
    }

    public void updateVideo(VideoYoutube video) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        videoDao.updateVideo(video);
    }

    public void setCacheStatus(VideoYoutube video, int cacheStatus) {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        videoDao.setCacheStatus(video, cacheStatus);
    }

    /**
     * The counter is reset to 1, so the next addToHistory assigns position 1 and never the 0 that
     * means absent.
     */
    public void clearHistory() {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        Preferences.setHistoryCounter(context, 1);
        videoDao.clearHistory();
    }

    /**
     * Resets the favorite order counter to 1 before clearing. The separate favorite count
     * preference is not changed here.
     */
    public void clearFavorites() {
        VideoDao videoDao = new VideoDao(DatabaseManager.getDatabase(context));
        Preferences.setFavoriteCounter(context, 1);
        videoDao.clearFavorites();
    }

    public void updatePlaylistEntry(VideoYoutube video, Playlist playlist) {
        PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.getDatabase(context));
        playlistVideoDao.updateVideoEntry(video, playlist);
    }
}
