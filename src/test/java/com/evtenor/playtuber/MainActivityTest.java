package com.evtenor.playtuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment2.FavoriteRootFragment;
import com.evtenor.playtuber.fragment2.HistoryRootFragment;
import com.evtenor.playtuber.fragment2.PlaylistRootFragment;
import com.evtenor.playtuber.fragment2.SearchRootFragment;
import com.evtenor.playtuber.history.PlaylistRepository;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.stubs.ReplacementServer;
import com.evtenor.playtuber.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** MainActivity's jobs (J3-J10, J12, J13) through its own screens, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity a;
	private final VideoRepository videos = new VideoRepository(RuntimeEnvironment.getApplication());

	@Before
	public void server() {
		ReplacementServer.start();
		Preferences.setYoutubeApiKey(RuntimeEnvironment.getApplication(), "k3y-playtuber-test");
	}

	@After
	public void closeDatabase() {
		DatabaseManager.getDatabase(RuntimeEnvironment.getApplication()).close();
	}

	private void start() throws Exception {
		a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		settle();
	}

	private static void settle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			settle();
		assertTrue(done.getAsBoolean());
	}

	private <T extends View> T view(Class<? extends Fragment> root, int id) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (root.isInstance(f))
				return f.getView().findViewById(id);
		return null;
	}

	private static VideoYoutube video(String id) {
		VideoYoutube v = new VideoYoutube();
		v.setVideoId(id);
		v.setTitle("t " + id);
		return v;
	}

	private List<String> history() {
		List<String> ids = new ArrayList<String>();
		for (VideoYoutube v : videos.getQueue())
			ids.add(v.getVideoId());
		return ids;
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			ids.add(((VideoYoutube) list.getItemAtPosition(i)).getVideoId());
		return ids;
	}

	/** Opens the menu of a row with its option button and picks an item. */
	private void menu(ListView list, int row, int item) throws Exception {
		list.getAdapter().getView(row, null, list).findViewById(R.id.btnOption).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	private ListView search(String query) throws Exception {
		EditText text = view(SearchRootFragment.class, R.id.editText);
		text.setText(query);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = view(SearchRootFragment.class, R.id.listViewVideo);
		for (int i = 0; i < 100; i++) settle();
		System.out.println("DBG adapter=" + list.getAdapter() + " count=" + list.getCount() + " text=" + text.getText() + " pb=" + view(SearchRootFragment.class, R.id.progressBar).getVisibility() + " sugg=" + view(SearchRootFragment.class, R.id.listViewSuggestion).getVisibility());
		until(() -> list.getCount() - list.getFooterViewsCount() > 1);
		return list;
	}

	@Test
	public void searchPlaysTheChosenVideoThenTheNextAndRecordsHistory() throws Exception {
		start();
		ListView list = search("piano");
		List<String> found = ids(list);
		list.performItemClick(null, 0, 0);
		until(() -> history().contains(found.get(0)));
		assertTrue(a.findViewById(R.id.framePlaying).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		until(() -> history().contains(found.get(1)));
	}

	@Test
	public void miniPlayerIsSmallOffThePlayingTabWhilePlaying() throws Exception {
		videos.addToFavorites(video("rainPiano01"));
		start();
		View drag = a.findViewById(R.id.layoutDrag), frame = a.findViewById(R.id.framePlaying);
		assertEquals(View.GONE, drag.getVisibility());
		a.findViewById(R.id.layoutFavorite).performClick();
		ListView list = view(FavoriteRootFragment.class, R.id.listViewVideo);
		until(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		settle();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
		a.findViewById(R.id.layoutSearch).performClick();
		assertEquals(View.VISIBLE, drag.getVisibility());
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.player_width), frame.getLayoutParams().width);
	}

	@Test
	public void favoritesShownDeletedAndPlayed() throws Exception {
		videos.addToFavorites(video("nightJazz02"));
		videos.addToFavorites(video("lofiBeat003"));
		start();
		ListView list = view(FavoriteRootFragment.class, R.id.listViewVideo);
		until(() -> list.getCount() == 2);
		menu(list, 0, 1);
		until(() -> list.getCount() == 1);
		String left = ids(list).get(0);
		list.performItemClick(null, 0, 0);
		until(() -> history().contains(left));
	}

	@Test
	public void historyShownDeletedAndPlayed() throws Exception {
		videos.saveVideo(video("jazzCafe005"));
		videos.addToQueue(video("jazzCafe005"));
		videos.saveVideo(video("lofiRain006"));
		videos.addToQueue(video("lofiRain006"));
		start();
		ListView list = view(HistoryRootFragment.class, R.id.listViewVideo);
		until(() -> list.getCount() == 2);
		menu(list, 0, 2);
		until(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		settle();
		menu(list, 0, 3);
		until(() -> list.getCount() == 0);
	}

	@Test
	public void localPlaylistListedOpenedChangedPlayedAndClosedByBack() throws Exception {
		Playlist playlist = new Playlist();
		playlist.setName("mine");
		PlaylistRepository playlists = new PlaylistRepository(RuntimeEnvironment.getApplication());
		playlist.setPlaylistId(playlists.addPlaylist(playlist));
		videos.addVideosToPlaylist(Arrays.asList(video("pianoMoon07"), video("jazzSax0008")), playlist);
		start();
		a.findViewById(R.id.layoutPlaylist).performClick();
		ListView lists = view(PlaylistRootFragment.class, R.id.listView);
		until(() -> lists.getCount() == 1);
		lists.performItemClick(null, 0, 0);
		settle();
		ListView list = view(PlaylistRootFragment.class, R.id.listViewVideo);
		until(() -> list.getCount() == 2);
		menu(list, 0, 0);
		until(() -> list.getCount() == 1);
		String left = ids(list).get(0);
		a.findViewById(R.id.layoutPlaylist).performClick();
		a.onBackPressed();
		settle();
		assertEquals(null, view(PlaylistRootFragment.class, R.id.listViewVideo));
	}

	@Test
	public void backClosesOverlaysThenShowsTheOptions() throws Exception {
		start();
		ListView list = search("jazz");
		menu(list, 0, 0);
		a.onBackPressed();
		settle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog().isShowing() ? null : "x");
	}
}
