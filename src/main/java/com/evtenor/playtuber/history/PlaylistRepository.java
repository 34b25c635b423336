/*
 * Wraps the local playlist DAOs for callers that hold only a Context. Each method opens a fresh
 * DAO on the database that DatabaseManager returns for the context, then delegates to it. Only
 * addPlaylist runs inside an explicit transaction. deletePlaylist touches two DAOs: it removes the
 * playlist row first, then the playlist's video links.
 */
package com.evtenor.playtuber.history;

import android.content.Context;

import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.database.PlaylistLocalDao;
import com.evtenor.playtuber.database.PlaylistVideoDao;
import com.evtenor.playtuber.entity.Playlist;

import java.util.ArrayList;

public class PlaylistRepository {

    private Context context;

    public PlaylistRepository(Context context) {
        this.context = context;
    }

    /**
     * The insert runs between beginTransaction and commitTransaction. The id returned is whatever
     * insertPlaylist reports for the new row.
     */
    public int addPlaylist(Playlist playlist) {
        PlaylistLocalDao playlistLocalDao = new PlaylistLocalDao(DatabaseManager.getDatabase(context));
        DatabaseManager.beginTransaction();
        int id = playlistLocalDao.insertPlaylist(playlist);
        DatabaseManager.commitTransaction();
        return id;
    }

    /**
     * The playlist row and its video links are removed as two separate calls with no transaction
     * around them.
     */
    public void deletePlaylist(Playlist playlist) {
        PlaylistLocalDao playlistLocalDao = new PlaylistLocalDao(DatabaseManager.getDatabase(context));
        playlistLocalDao.deletePlaylist(playlist);
        PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.getDatabase(context));
        playlistVideoDao.removeAllVideos(playlist);
    }

    /**
     * The name is set on the caller's object before the DAO call, so the DAO writes the new name,
     * and the caller's object keeps it afterwards.
     */
    public void renamePlaylist(Playlist playlist, String name) {
        PlaylistLocalDao playlistLocalDao = new PlaylistLocalDao(DatabaseManager.getDatabase(context));
        playlist.setName(name);
        playlistLocalDao.renamePlaylist(playlist);
    }

    public ArrayList<Playlist> getAllPlaylists() {
        PlaylistLocalDao playlistLocalDao = new PlaylistLocalDao(DatabaseManager.getDatabase(context));
        return playlistLocalDao.getAllPlaylists();
    }

    public Playlist getPlaylistByName(String name) {
        PlaylistLocalDao playlistLocalDao = new PlaylistLocalDao(DatabaseManager.getDatabase(context));
        return playlistLocalDao.getPlaylistByTitle(name);
    }

    public Playlist getPlaylistById(int id) {
        PlaylistLocalDao playlistLocalDao = new PlaylistLocalDao(DatabaseManager.getDatabase(context));
        return playlistLocalDao.getPlaylistById(id);
    }
}
