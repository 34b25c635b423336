/*
 * Checks the rules that VideoRepository and PlaylistRepository keep in the local database.
 * Favorites, history and playlist entries are not duplicated, and manual reordering through the
 * adapters is written back to storage. Clearing one list leaves the others alone, and a second
 * playlist with an existing name resolves to the first one. Each test compares ids in stored order
 * by joining them into one string.
 */
package com.evtenor.playtuber.history;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evtenor.playtuber.adapter.VideoFavoriteAdapter;
import com.evtenor.playtuber.adapter2.PlaylistAdapter;
import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final VideoRepository repo = new VideoRepository(context);

    @After
    public void closeDatabase() {
        DatabaseManager.getDatabase(context).close();
    }

    /**
     * Builds an unsaved video whose title comes from its id; for example, id a gives the title
     * "title a".
     */
    private static VideoYoutube video(String id) {
        VideoYoutube v = new VideoYoutube();
        v.setVideoId(id);
        v.setTitle("title " + id);
        return v;
    }

    /**
     * Joins ids without separators so that an order check reads as a short string: a, b, c gives
     * "abc", and an empty list gives "".
     */
    private static String ids(List<VideoYoutube> videos) {
        StringBuilder s = new StringBuilder();
        for (VideoYoutube v : videos) s.append(v.getVideoId());
        return s.toString();
    }

    private Playlist playlist(String name) {
        Playlist p = new Playlist();
        p.setName(name);
        // addPlaylist returns the stored id, and it is set back on the object so later calls refer
        // to the stored row.
        p.setPlaylistId(new PlaylistRepository(context).addPlaylist(p));
        return p;
    }

    @Test
    public void favoritesAreAddedOnceRemovedAndCleared() {
        repo.addToFavorites(video("a"));
        repo.addToFavorites(video("b"));
        // Adding an already favored video again keeps one entry in its first place, so the list
        // reads ab, not aba.
        repo.addToFavorites(video("a"));
        assertEquals("ab", ids(repo.getFavorites()));
        repo.removeFromFavorites(repo.getVideoById("a"));
        assertEquals("b", ids(repo.getFavorites()));
        repo.clearFavorites();
        assertEquals("", ids(repo.getFavorites()));
    }

    @Test
    public void favoritesKeepTheirOrderAfterADrag() {
        for (String id : new String[]{"a", "b", "c"}) repo.addToFavorites(video(id));
        VideoFavoriteAdapter adapter = new VideoFavoriteAdapter(context);
        adapter.setVideos(repo.getFavorites());
        // moveItem must persist the new order: moving index 0 to 2 turns abc into bca in storage,
        // not only in the adapter.
        adapter.moveItem(0, 2);
        assertEquals("bca", ids(repo.getFavorites()));
    }

    @Test
    public void playedVideosAreRecordedRemovedAndCleared() {
        for (String id : new String[]{"a", "b", "c"}) {
            repo.saveVideo(video(id));
            repo.addToHistory(video(id));
        }
        repo.addToFavorites(video("a"));
        // Removing b from history leaves ac, and clearing history later does not touch the
        // favorite a.
        repo.removeFromHistory(video("b"));
        assertEquals("ac", ids(repo.getHistory()));
        repo.clearHistory();
        assertEquals("", ids(repo.getHistory()));
        assertEquals("a", ids(repo.getFavorites()));
    }

    @Test
    public void playlistVideosKeepTheirOrderAfterADrag() {
        Playlist p = playlist("mix");
        for (String id : new String[]{"a", "b", "c"}) repo.addVideoToPlaylistIfAbsent(video(id), p);
        assertEquals("abc", ids(repo.getPlaylistVideos(p)));
        PlaylistAdapter adapter = new PlaylistAdapter(context, p);
        adapter.setVideos(repo.getPlaylistVideos(p));
        adapter.moveVideo(0, 2, p);
        assertEquals("bca", ids(repo.getPlaylistVideos(p)));
    }

    @Test
    public void aRepeatedTitleKeepsOnePlaylist() {
        Playlist first = playlist("mix");
        List<VideoYoutube> videos = new ArrayList<>();
        videos.add(video("a"));
        repo.addVideosToPlaylist(videos, first);
        // Adding a playlist under an existing name gives back the first playlist's id, so both
        // objects point to one row and the absent check keeps a single a.
        Playlist again = playlist("mix");
        assertEquals(first.getPlaylistId(), again.getPlaylistId());
        repo.addVideoToPlaylistIfAbsent(video("a"), again);
        assertEquals(1, new PlaylistRepository(context).getAllPlaylists().size());
        assertEquals("a", ids(repo.getPlaylistVideos(again)));
        PlaylistRepository playlists = new PlaylistRepository(context);
        // A name containing an apostrophe is stored and found by name again under the same id.
        playlists.renamePlaylist(again, "Bob's");
        assertEquals(first.getPlaylistId(), playlists.getPlaylistByName("Bob's").getPlaylistId());
    }
}
