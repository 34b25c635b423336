/*
 * Tests MainActivity under Robolectric with the replacement server started. A test may seed the
 * repositories first; start() then builds a visible activity, and the test drives it through
 * views, dialogs and real touch events, polling with until() while background loaders and the
 * player fill the lists and the history. The helpers find fragments by class, read video ids from
 * lists, open row menus and build playlists directly in the repository. Data meant to show at
 * launch must be seeded before start(), and closeDatabase waits for the app's threads before
 * closing the shared database.
 */
package com.evtenor.playtuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.SearchResult;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.PlaylistDetailFragment;
import com.evtenor.playtuber.fragment2.FavoriteRootFragment;
import com.evtenor.playtuber.fragment2.HistoryRootFragment;
import com.evtenor.playtuber.fragment2.PlaylistRootFragment;
import com.evtenor.playtuber.fragment2.SearchRootFragment;
import com.evtenor.playtuber.fragment3.CommentFragment;
import com.evtenor.playtuber.fragment3.PlaylistFragment;
import com.evtenor.playtuber.fragment3.RelatedFragment;
import com.evtenor.playtuber.fragment3.VideoInfoFragment;
import com.evtenor.playtuber.history.PlaylistRepository;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.stubs.ReplacementServer;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** MainActivity through its own screens, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The repositories use the same application as the activity, so tests can seed data and read
	 * results without going through the screen.
	 */
	private final VideoRepository videos = new VideoRepository(app);
	private final PlaylistRepository playlists = new PlaylistRepository(app);
	private MainActivity activity;
	private ActivityController<MainActivity> controller;

	@Before
	public void server() {
		// The activity is not built here, so a test can still seed data before calling start().
		ReplacementServer.start();
		Preferences.setYoutubeApiKey(app, "k3y-playtuber-test");
	}

	@After
	public void closeDatabase() throws InterruptedException {
		// the app's worker threads (history recording, list loading) finish before the next test's database opens
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().matches("Thread-\\d+"))
				t.join(2000);
		DatabaseManager.getDatabase(app).close();
	}

	private void start() throws Exception {
		// visible() attaches the window, so rows are laid out and the touch helpers and getChildAt
		// have real coordinates to use.
		controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		activity = controller.get();
		settle();
	}

	private static void settle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void until(BooleanSupplier done) throws Exception {
		// Up to 250 rounds of a 20 ms sleep plus an idle, about 5 s, then a final check that fails
		// as an assertion.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			settle();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Looks only at top-level fragments. An exact class match is returned at once; otherwise the
	 * first fragment that is an instance of the type is returned, or null.
	 */
	private Fragment frag(Class<? extends Fragment> type) {
		Fragment found = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f.getClass() == type)
				return f;
			else if (found == null && type.isInstance(f))
				found = f;
		return found;
	}

	private <T extends View> T view(Class<? extends Fragment> type, int id) {
		Fragment f = frag(type);
		// Returns null when the fragment is absent, which lets tests assert that an overlay has
		// closed.
		return f == null ? null : f.getView().findViewById(id);
	}

	private static VideoYoutube video(String id) {
		VideoYoutube v = new VideoYoutube();
		v.setVideoId(id);
		v.setTitle(id);
		return v;
	}

	private List<String> history() {
		return ids(videos.getHistory());
	}

	private static List<String> ids(List<VideoYoutube> list) {
		List<String> ids = new ArrayList<String>();
		for (VideoYoutube v : list)
			ids.add(v.getVideoId());
		return ids;
	}

	private static List<String> ids(ListView list) {
		List<VideoYoutube> shown = new ArrayList<VideoYoutube>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			shown.add((VideoYoutube) list.getItemAtPosition(i));
		return ids(shown);
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	/**
	 * Returns the row's menu dialog so that a caller can later compare it with the latest dialog.
	 */
	private static AlertDialog menu(ListView list, int row, int item) throws Exception {
		list.getAdapter().getView(row, null, list).findViewById(R.id.btnOption).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		settle();
		return menu;
	}

	private ListView search(String query, int min) throws Exception {
		EditText text = view(SearchRootFragment.class, R.id.editText);
		text.setText(query);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = view(SearchRootFragment.class, R.id.listViewVideo);
		// Waits until at least min real rows are present, not counting the footer.
		until(() -> rows(list) >= min);
		return list;
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends one event at the current uptime with no meta state, through the view's normal
		// dispatch.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// a finger down on the first row's drag handle, lifted over the third row
	private static void dragFirstRowToThird(ListView list) {
		Rect r = new Rect();
		// Child 0 is the first visible row. Its handle's rectangle is converted into list
		// coordinates so the touch lands on the handle.
		View handle = list.getChildAt(0).findViewById(R.id.drag);
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		// The finger lifts one pixel above the third row's bottom, inside that row, so the drop
		// lands at index 2.
		touch(list, MotionEvent.ACTION_UP, r.centerX(), list.getChildAt(2).getBottom() - 1);
	}

	private Playlist playlist(String name, String... ids) {
		Playlist p = new Playlist();
		p.setName(name);
		// The returned id is stored so that addVideosToPlaylist links the videos to the saved row.
		p.setPlaylistId(playlists.addPlaylist(p));
		List<VideoYoutube> list = new ArrayList<VideoYoutube>();
		for (String id : ids)
			list.add(video(id));
		videos.addVideosToPlaylist(list, p);
		return p;
	}

	@Test
	public void suggestionsWhileTypingAndTheSearchHistoryKeptAndDeleted() throws Exception {
		start();
		EditText text = view(SearchRootFragment.class, R.id.editText);
		ListView words = view(SearchRootFragment.class, R.id.listViewSuggestion);
		text.setText("pia");
		until(() -> words.getCount() > 0 && words.getItemAtPosition(0).toString().startsWith("pia"));
		String word = words.getItemAtPosition(0).toString();
		words.performItemClick(null, 0, 0);
		// In this activity, the picked suggestion is stored as the only saved keyword.
		until(() -> Preferences.loadKeywords(app).equals(Arrays.asList(word)));
		text.setText("");
		// Emptying the field shows the saved keywords, here just the word picked above.
		until(() -> words.getCount() == 1 && word.equals(words.getItemAtPosition(0)));
		words.getOnItemLongClickListener().onItemLongClick(words, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> words.getCount() == 0 && Preferences.loadKeywords(app).isEmpty());
	}

	@Test
	public void videoSearchFiltersByDurationAndLoadsMoreAtTheEnd() throws Exception {
		start();
		ListView list = search("music", 10);
		assertEquals(10, rows(list));
		// The scroll listener is the first child fragment of the search screen.
		AbsListView.OnScrollListener screen = (AbsListView.OnScrollListener) frag(SearchRootFragment.class)
				.getChildFragmentManager().getFragments().get(0);
		// Reporting the last row as visible, then idle, loads page two: 10 rows become 12.
		screen.onScroll(list, 0, list.getCount(), list.getCount());
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> rows(list) == 12);
		// The more button opens the filters, row 1 of the duration list is chosen, and close
		// searches again, leaving 4 rows that include the four listed ids.
		view(SearchRootFragment.class, R.id.btnMore).performClick();
		ListView durations = view(SearchRootFragment.class, R.id.listviewOrderByDuration);
		durations.performItemClick(null, 1, 0);
		view(SearchRootFragment.class, R.id.btnClose).performClick();
		until(() -> rows(list) == 4);
		assertTrue(ids(list).containsAll(Arrays.asList("rainPiano01", "pianoSun004", "jazzSax0008", "lofiCat0009")));
	}

	@Test
	public void playlistAndChannelSearchOpenTheirVideosAndAChannelIsKeptAsPlaylist() throws Exception {
		start();
		RadioGroup type = view(SearchRootFragment.class, R.id.radioGroup);
		// The playlists type makes the search return playlists; a click on one opens its four
		// videos in PlaylistDetailFragment.
		type.check(R.id.button_playlists);
		search("piano", 1).performItemClick(null, 0, 0);
		settle();
		ListView videoList = view(PlaylistDetailFragment.class, R.id.listViewVideo);
		until(() -> rows(videoList) == 4);
		String first = ids(videoList).get(0);
		videoList.performItemClick(null, 0, 0);
		// Playing a video from the opened playlist records it in the history.
		until(() -> history().contains(first));
		// The search tab is selected before the detail's back button is pressed, which closes the
		// detail.
		activity.findViewById(R.id.layoutSearch).performClick();
		view(PlaylistDetailFragment.class, R.id.playlist_fragment_back_button).performClick();
		settle();
		type.check(R.id.button_channels);
		ListView channels = view(SearchRootFragment.class, R.id.listViewVideo);
		// Waiting for SearchResult rows skips any rows left over from the playlist search.
		until(() -> rows(channels) > 0 && channels.getItemAtPosition(0) instanceof SearchResult);
		channels.performItemClick(null, 0, 0);
		settle();
		TextView keep = view(PlaylistDetailFragment.class, R.id.playlist_fragment_add_playlist);
		until(() -> rows(view(PlaylistDetailFragment.class, R.id.listViewVideo)) > 0);
		keep.performClick();
		ListView kept = view(PlaylistRootFragment.class, R.id.listView);
		until(() -> kept.getCount() == 1 && "Remove Playlist".equals(keep.getText().toString()));
		keep.performClick();
		until(() -> kept.getCount() == 0);
	}

	@Test
	public void rowMenuAddsToFavoritesAndToALocalPlaylist() throws Exception {
		// Seeded before start() so the chooser already lists it.
		Playlist mine = playlist("mine");
		start();
		ListView list = search("jazz", 2);
		List<String> found = ids(list);
		// Item 1 of row 0's menu adds row 0 to the favorites.
		menu(list, 0, 1);
		ListView favorites = view(FavoriteRootFragment.class, R.id.listViewVideo);
		until(() -> ids(favorites).equals(found.subList(0, 1)));
		long views = ((VideoYoutube) list.getItemAtPosition(0)).getViewCount();
		assertTrue(views > 0);
		// The favorites row shows the view count formatted by AppUtils.formatCount, which must
		// match the search row's count.
		assertEquals(AppUtils.formatCount(views), ((TextView) favorites.getAdapter().getView(0, null, favorites).findViewById(R.id.tvPlaycount)).getText().toString());
		// Item 0 of row 1's menu opens a chooser inside the search screen with two entries; the
		// seeded playlist is at index 1.
		menu(list, 1, 0);
		ListView pick = view(SearchRootFragment.class, R.id.listView);
		until(() -> pick.getCount() == 2);
		pick.performItemClick(null, 1, 0);
		// The chooser's list view disappears once a pick is made.
		until(() -> view(SearchRootFragment.class, R.id.listView) == null);
		assertEquals(found.subList(1, 2), ids(videos.getPlaylistVideos(mine)));
	}

	@Test
	public void favoritesShownDeletedAndPlayed() throws Exception {
		videos.addToFavorites(video("nightJazz02"));
		videos.addToFavorites(video("lofiBeat003"));
		videos.addToFavorites(video("jazzCafe005"));
		start();
		ListView list = view(FavoriteRootFragment.class, R.id.listViewVideo);
		until(() -> rows(list) == 3);
		// Switching to the favorites tab and then advancing the looper clock by 100 ms runs the
		// work that the tab switch delays.
		activity.findViewById(R.id.layoutFavorite).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> before = ids(list);
		dragFirstRowToThird(list);
		// Dragging row 0 onto row 2 turns a, b, c into b, c, a, and the repository holds that
		// order as soon as the touch ends.
		assertEquals(Arrays.asList(before.get(1), before.get(2), before.get(0)), ids(videos.getFavorites()));
		String gone = ids(list).get(0);
		// Item 1 deletes that row only.
		menu(list, 0, 1);
		until(() -> rows(list) == 2 && !ids(list).contains(gone));
		String played = ids(list).get(1);
		list.performItemClick(null, 1, 0);
		// The history was empty before, so it now holds just the clicked video.
		until(() -> history().equals(Arrays.asList(played)));
		// Item 2 clears the remaining favorites.
		menu(list, 0, 2);
		until(() -> rows(list) == 0);
	}

	@Test
	public void historyShownDeletedAndPlayed() throws Exception {
		for (String id : new String[] { "jazzCafe005", "lofiRain006" }) {
			// Each video is saved before being added to the history.
			videos.saveVideo(video(id));
			videos.addToHistory(video(id));
		}
		start();
		ListView list = view(HistoryRootFragment.class, R.id.listViewVideo);
		until(() -> rows(list) == 2);
		// Item 2 deletes one history row; item 3 later clears both the list and the stored
		// history.
		menu(list, 0, 2);
		until(() -> rows(list) == 1);
		list.performItemClick(null, 0, 0);
		settle();
		// Playing a row from the history tab widens the player frame to full width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.framePlaying).getLayoutParams().width);
		menu(list, 0, 3);
		until(() -> rows(list) == 0 && history().isEmpty());
	}

	@Test
	public void localPlaylistListedOpenedChangedPlayedAndClosedByBack() throws Exception {
		Playlist mine = playlist("mine", "pianoMoon07", "jazzSax0008", "rainPiano01");
		start();
		activity.findViewById(R.id.layoutPlaylist).performClick();
		ListView lists = view(PlaylistRootFragment.class, R.id.listView);
		// The playlist row shows the count of its three seeded videos.
		assertEquals("3", ((TextView) lists.getAdapter().getView(0, null, lists).findViewById(R.id.playlist_count)).getText().toString());
		lists.performItemClick(null, 0, 0);
		settle();
		ListView list = view(PlaylistRootFragment.class, R.id.listViewVideo);
		// The test waits until three rows are laid out, because dragFirstRowToThird reads child
		// 2's bounds.
		until(() -> list.getChildCount() == 3);
		List<String> before = ids(videos.getPlaylistVideos(mine));
		dragFirstRowToThird(list);
		assertEquals(Arrays.asList(before.get(1), before.get(2), before.get(0)), ids(videos.getPlaylistVideos(mine)));
		// Item 0 removes the video from the playlist.
		menu(list, 0, 0);
		until(() -> rows(list) == 2);
		String left = ids(list).get(0);
		list.performItemClick(null, 0, 0);
		until(() -> history().contains(left));
		activity.findViewById(R.id.layoutPlaylist).performClick();
		// With the playlist tab selected, back closes the opened playlist before anything else.
		activity.onBackPressed();
		settle();
		assertNull(view(PlaylistRootFragment.class, R.id.listViewVideo));

		// the system recreates the screen with the playlist open: it shows the same videos
		lists.performItemClick(null, 0, 0);
		settle();
		Bundle state = new Bundle();
		// The bundle records that the playlist is open; the screen is destroyed and rebuilt from
		// it, and must show the playlist's stored videos.
		controller.saveInstanceState(state).pause().stop().destroy();
		activity = Robolectric.buildActivity(MainActivity.class).setup(state).visible().get();
		ListView restored = view(PlaylistRootFragment.class, R.id.listViewVideo);
		until(() -> ids(restored).equals(ids(videos.getPlaylistVideos(mine))));
	}

	@Test
	public void searchPlaysTheChosenVideoThenTheNextByItsEndAndByNext() throws Exception {
		start();
		ListView list = search("piano", 4);
		List<String> found = ids(list);
		list.performItemClick(null, 1, 0);
		// Clicking row 1 plays found[1] first.
		until(() -> history().equals(found.subList(1, 2)));
		// Advancing the main looper clock by 3 s lets the playing video reach its end, after which
		// found[2] is played and recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		until(() -> history().equals(found.subList(1, 3)));
		// Next plays found[3].
		activity.findViewById(R.id.btnNext).performClick();
		until(() -> history().equals(found.subList(1, 4)));
	}

	@Test
	public void playerPagesShowThePlayingListItsInfoCommentsAndRelatedVideos() throws Exception {
		videos.addToFavorites(video("rainPiano01"));
		start();
		ListView list = view(FavoriteRootFragment.class, R.id.listViewVideo);
		until(() -> rows(list) == 1);
		list.performItemClick(null, 0, 0);
		// The player pages exist only once playback has begun, so the test waits for the title
		// view itself before reading it.
		until(() -> view(VideoInfoFragment.class, R.id.tvNameVideo) != null);
		TextView title = view(VideoInfoFragment.class, R.id.tvNameVideo);
		until(() -> title.getText().toString().equals("Rain on the Window - Piano Cover"));
		// The playlist page holds only the single favorite that was played.
		assertEquals(1, rows(view(PlaylistFragment.class, R.id.listView)));
		until(() -> rows(view(CommentFragment.class, R.id.lvComment)) > 0);
		until(() -> rows(view(RelatedFragment.class, R.id.listView)) > 0);
	}

	@Test
	public void miniPlayerIsFullOnThePlayingTabAndSmallElsewhereWhilePlaying() throws Exception {
		videos.addToFavorites(video("rainPiano01"));
		start();
		View drag = activity.findViewById(R.id.layoutDrag), frame = activity.findViewById(R.id.framePlaying);
		// Before anything plays, the mini player's drag area is hidden.
		assertEquals(View.GONE, drag.getVisibility());
		ListView list = view(FavoriteRootFragment.class, R.id.listViewVideo);
		until(() -> rows(list) == 1);
		list.performItemClick(null, 0, 0);
		settle();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
		// Leaving the playing tab shows the drag area and shrinks the frame to the player_width
		// and player_height dimensions.
		activity.findViewById(R.id.layoutSearch).performClick();
		settle();
		assertEquals(View.VISIBLE, drag.getVisibility());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.player_width), frame.getLayoutParams().width);
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.player_width), drag.getWidth());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.player_height), drag.getHeight());
		int bottom = drag.getBottom();
		// a finger on the mini player's middle, moved up by 100 px, through the window
		int[] at = new int[2];
		drag.getLocationInWindow(at);
		// Coordinates of the mini player's centre in the window, so the events are dispatched from
		// the decor view as a real finger would be.
		int x = at[0] + drag.getWidth() / 2, y = at[1] + drag.getHeight() / 2;
		View window = activity.getWindow().getDecorView();
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		touch(window, MotionEvent.ACTION_MOVE, x, y - 100);
		touch(window, MotionEvent.ACTION_UP, x, y - 100);
		settle();
		// The 100 px upward move shifts the mini player's bottom by exactly 100.
		assertEquals(bottom - 100, drag.getBottom());
	}

	@Test
	public void backClosesTheOverlayThenTheResultsThenOffersTheOptionsAndExit() throws Exception {
		// Stored before start(), so the options dialog offers "Web Download App".
		Preferences.setIsDownload(app, 1);
		start();
		// Item 0 of row 0's menu opens the chooser overlay, which shows as the search screen's
		// listView.
		AlertDialog menu = menu(search("jazz", 1), 0, 0);
		assertNotNull(view(SearchRootFragment.class, R.id.listView));
		activity.onBackPressed();
		settle();
		assertNull(view(SearchRootFragment.class, R.id.listView));
		// The second back closes the results without opening a dialog, so the latest dialog is
		// still the row menu.
		activity.onBackPressed();
		assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
		// The third back opens the options dialog.
		activity.onBackPressed();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(menu, options);
		shadowOf(options).clickOnItem(Arrays.asList(shadowOf(options).getItems()).indexOf("Web Download App"));
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onBackPressed();
		options = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(options).getItems();
		// Exit is the last option, and picking it finishes the activity.
		assertEquals("Exit", items[items.length - 1]);
		shadowOf(options).clickOnItem(items.length - 1);
		assertTrue(activity.isFinishing());
	}
}
