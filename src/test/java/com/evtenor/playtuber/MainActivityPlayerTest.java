/*
 * Drives MainActivityPlayer in launch mode 1 under Robolectric against the replacement server.
 * Each test clicks through search, favorites, history, playlists, the player controls,
 * notifications and the options dialog, then checks both the screen and the bound PlayerService or
 * the repositories. setUp must store the preferences and build the service before the activity, so
 * the activity binds to that same service object. Every helper follows one pattern: act on a view,
 * run the main looper with idle(), and poll with until() for results that background threads
 * deliver later. closeDatabase closes the shared database after every test.
 */
package com.evtenor.playtuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtenor.playtuber.api.Comment;
import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.dragsortlistview.DragSortListView;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.SearchResult;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.AddToPlaylistFragment;
import com.evtenor.playtuber.fragment.FavoriteRootFragment;
import com.evtenor.playtuber.fragment.HistoryRootFragment;
import com.evtenor.playtuber.fragment.PlayingRootFragment;
import com.evtenor.playtuber.fragment.PlaylistDetailFragment;
import com.evtenor.playtuber.fragment.PlaylistRootFragment;
import com.evtenor.playtuber.fragment.SearchFragment;
import com.evtenor.playtuber.fragment.SearchResultFragment;
import com.evtenor.playtuber.fragment.SearchRootFragment;
import com.evtenor.playtuber.fragment.VideoListFragment;
import com.evtenor.playtuber.fragment3.CommentFragment;
import com.evtenor.playtuber.fragment3.PlaylistFragment;
import com.evtenor.playtuber.fragment3.RelatedFragment;
import com.evtenor.playtuber.fragment3.VideoInfoFragment;
import com.evtenor.playtuber.history.PlaylistRepository;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.stubs.ReplacementServer;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The jobs of MainActivityPlayer (launch mode 1) on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPlayerTest {
	/**
	 * One Robolectric application shared by preferences, repositories, the service binding and the
	 * notification manager, so all of them see the same state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivityPlayer> controller;
	private MainActivityPlayer activity;
	/**
	 * The object the activity binds to, so assertions on it see exactly what the screen's buttons
	 * changed.
	 */
	private PlayerService service;

	@Before
	public void setUp() throws Exception {
		ReplacementServer.registerMedia();
		// as LoadingActivity stores the app server's settings
		Preferences.setYoutubeApiKey(app, "k3y-playtuber-test");
		// All four settings are written before the service and activity are built below, so both
		// start with them already stored.
		Preferences.setSeparatorYT(app, ",");
		Preferences.setLaunchMode(app, 1);
		Preferences.setEnablePlayer(app, 1);
		service = Robolectric.setupService(PlayerService.class);
		// Makes Robolectric's bindService for the PlayerService component return this service's
		// binder, so the activity binds to this object rather than building another one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
		// setup() walks the activity through create, start, resume and visible before the test
		// touches any view.
		controller = Robolectric.buildActivity(MainActivityPlayer.class).setup();
		activity = controller.get();
		// Runs the work the activity posted while starting, such as the service connection
		// callback, which Robolectric delivers through the main looper.
		idle();
	}

	@After
	public void closeDatabase() {
		// The database comes from a shared DatabaseManager instance, so closing it here ends every
		// test with it closed, whatever that test wrote.
		DatabaseManager.getDatabase(app).close();
	}

	@Test
	public void searchLoadsMoreRowsAtTheEndAndPlaysAVideo() throws Exception {
		ListView list = search("music");
		// getCount includes the single loading row under the results, so 11 rows means a first
		// page of 10 videos.
		assertEquals(10, list.getCount() - 1);
		// Reporting the last row as visible makes the search page ask for its next page; the
		// server then adds two more videos, giving 12.
		scrollToEnd(fragment(SearchFragment.class), list);
		until(() -> list.getCount() - 1 == 12);
		VideoYoutube first = (VideoYoutube) list.getItemAtPosition(0);
		list.performItemClick(null, 0, 0);
		// Playback starts on a background path, so the test waits for STARTED before reading the
		// current video.
		until(() -> service.getState() == PlayerService.PlaybackState.STARTED);
		assertEquals(first.getVideoId(), service.getCurrentVideo().getVideoId());
		View playing = root(PlayingRootFragment.class);
		assertEquals(first.getTitle(), text(playing, R.id.tv_title_play));
		// The total-duration label must be the TimeFormat text of the duration the service
		// reports, not a value cached from the search row.
		assertEquals(TimeFormat.format(service.getDuration()), text(playing, R.id.tvTotalDuration));
	}

	@Test
	public void suggestionsWhileTypingAndTheSearchHistory() throws Exception {
		View search = root(SearchRootFragment.class);
		EditText field = search.findViewById(R.id.editText);
		ListView suggestions = search.findViewById(R.id.listViewSuggestion);
		field.setText("jaz");
		// Suggestions arrive asynchronously, so the test waits until the first one actually starts
		// with the typed text rather than being a stale list.
		until(() -> suggestions.getCount() > 0 && suggestions.getItemAtPosition(0).toString().startsWith("jaz"));
		String word = suggestions.getItemAtPosition(0).toString();
		suggestions.performItemClick(null, 0, 0);
		// Picking a suggestion searches with it and stores it as the only entry of the saved
		// search history.
		until(() -> Preferences.loadSearchHistory(app).equals(Arrays.asList(word)));
		field.setText("");
		// With the field emptied, the same list shows the saved history instead of suggestions,
		// here the single word just picked.
		until(() -> suggestions.getCount() == 1 && word.equals(suggestions.getItemAtPosition(0)));
		suggestions.getOnItemLongClickListener().onItemLongClick(suggestions, null, 0, 0);
		// A long click opens a dialog whose item 0 deletes the entry; both the stored history and
		// the list become empty at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Preferences.loadSearchHistory(app).isEmpty());
		assertEquals(0, suggestions.getCount());
	}

	@Test
	public void playlistSearchOpensItsVideosAndAChannelIsKeptAsAPlaylist() throws Exception {
		RadioGroup type = root(SearchRootFragment.class).findViewById(R.id.radioGroup);
		// Checking the playlists button makes the next search return playlists, and a click on one
		// opens its videos in a SearchResultFragment.
		type.check(R.id.button_playlists);
		search("jazz").performItemClick(null, 0, 0);
		idle();
		ListView videos = fragment(SearchResultFragment.class).getView().findViewById(R.id.listViewVideo);
		until(() -> videos.getCount() == 4);
		activity.onBackPressed();
		idle();
		// Back closes the opened result, so no SearchResultFragment is left anywhere in the
		// fragment tree.
		assertNull(fragment(SearchResultFragment.class));

		type.check(R.id.button_channels);
		ListView channels = root(SearchRootFragment.class).findViewById(R.id.listViewVideo);
		// Switching to channels reloads the list with the same query; waiting for a SearchResult
		// row skips any rows left from the playlist search.
		until(() -> channels.getItemAtPosition(0) instanceof SearchResult);
		String name = ((SearchResult) channels.getItemAtPosition(0)).getChannelName();
		channels.performItemClick(null, 0, 0);
		idle();
		View channel = fragment(PlaylistDetailFragment.class).getView();
		until(() -> ((ListView) channel.findViewById(R.id.listViewVideo)).getCount() > 0);
		TextView keep = channel.findViewById(R.id.playlist_fragment_add_playlist);
		// The keep button toggles. The first click saves the channel as a local playlist and
		// relabels itself "Remove Playlist", and the second click deletes that playlist again.
		keep.performClick();
		ListView local = root(PlaylistRootFragment.class).findViewById(R.id.listView);
		until(() -> local.getCount() == 1 && "Remove Playlist".equals(keep.getText().toString()));
		assertEquals(name, ((Playlist) local.getItemAtPosition(0)).getName());
		keep.performClick();
		until(() -> local.getCount() == 0);
	}

	@Test
	public void aResultRowAddsItsVideoToFavoritesAndToANewPlaylist() throws Exception {
		ListView list = search("piano");
		String id = ((VideoYoutube) list.getItemAtPosition(0)).getVideoId();
		// Item 1 of a result row's menu adds that row's video to the favorites.
		menu(list, 0, 1);
		ListView favorites = root(FavoriteRootFragment.class).findViewById(R.id.listViewVideo);
		until(() -> favorites.getCount() == 1);
		assertEquals(id, ((VideoYoutube) favorites.getItemAtPosition(0)).getVideoId());

		menu(list, 0, 0);
		// Item 0 of the same menu opens the add-to-playlist chooser as its own fragment.
		ListView choices = fragment(AddToPlaylistFragment.class).getView().findViewById(R.id.listView);
		// Choice 0 asks for a new playlist name in a dialog whose view is an EditText.
		choices.performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Keep");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the name closes the chooser.
		assertNull(fragment(AddToPlaylistFragment.class));
		// No playlist existed before this test, so the new one is the only entry at index 0.
		Playlist playlist = new PlaylistRepository(app).getAllPlaylists().get(0);
		assertEquals("Keep", playlist.getName());
		assertEquals(Arrays.asList(id), ids(new VideoRepository(app).getPlaylistVideos(playlist)));
	}

	@Test
	public void favoritesArePlayedAndDeleted() throws Exception {
		VideoRepository store = new VideoRepository(app);
		store.addToFavorites(video("rainPiano01"));
		store.addToFavorites(video("nightJazz02"));
		// The favorites are written straight to the repository, so this broadcast is what makes
		// the favorites screen reload them.
		activity.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
		ListView list = root(FavoriteRootFragment.class).findViewById(R.id.listViewVideo);
		until(() -> list.getCount() == 2);
		list.performItemClick(null, 1, 0);
		// Clicking row 1 hands the whole shown list to the service as its playlist and starts at
		// the clicked index.
		assertEquals(ids(list), ids(service.getPlaylist()));
		assertEquals(1, service.getPlaylistIndex());
		// Item 1 removes only that row. Item 2, used on the last remaining row, leaves the list
		// empty.
		menu(list, 0, 1);
		until(() -> list.getCount() == 1);
		menu(list, 0, 2);
		until(() -> list.getCount() == 0);
	}

	@Test
	public void historyRecordsPlayedVideosAndIsReorderedPlayedAndDeleted() throws Exception {
		// setPlaylist plays index 0 and playNext moves to index 1, so both videos are recorded in
		// the history.
		service.setPlaylist(videos("rainPiano01", "nightJazz02"), 0);
		service.playNext();
		ListView list = root(HistoryRootFragment.class).findViewById(R.id.listViewVideo);
		until(() -> list.getCount() == 2);
		// The shown order is read rather than assumed, because the screen may sort the history
		// differently from how it was played.
		List<String> order = ids(list);
		// Moving row 0 to row 1 swaps the two rows, and the repository's history order must follow
		// the swap.
		drop(list, 0, 1);
		until(() -> ids(new VideoRepository(app).getHistory()).equals(Arrays.asList(order.get(1), order.get(0))));
		// After the swap, row 1 holds order.get(0), which is therefore the video that must now
		// play.
		list.performItemClick(null, 1, 0);
		assertEquals(order.get(0), service.getCurrentVideo().getVideoId());
		// Item 2 deletes one history row; item 3, used on the last row, empties the list.
		menu(list, 0, 2);
		until(() -> list.getCount() == 1);
		menu(list, 0, 3);
		until(() -> list.getCount() == 0);
	}

	@Test
	public void aLocalPlaylistIsListedOpenedReorderedPlayedAndShortened() throws Exception {
		Playlist playlist = new Playlist();
		playlist.setName("Mix");
		// The id returned by addPlaylist is stored on the object so that the video inserts below
		// attach to the saved row.
		playlist.setPlaylistId(new PlaylistRepository(app).addPlaylist(playlist));
		VideoRepository store = new VideoRepository(app);
		for (VideoYoutube video : videos("rainPiano01", "nightJazz02"))
			store.addVideoToPlaylistIfAbsent(video, playlist);
		idle();
		((ListView) root(PlaylistRootFragment.class).findViewById(R.id.listView)).performItemClick(null, 0, 0);
		idle();
		// the system recreates the screen with the playlist open
		Bundle state = new Bundle();
		// The saved bundle records that the playlist is open; the old activity is then fully
		// destroyed before a new one is rebuilt from that bundle.
		controller.saveInstanceState(state).pause().stop().destroy();
		// The new activity binds again, and the mapping set in setUp gives it the same service
		// object.
		controller = Robolectric.buildActivity(MainActivityPlayer.class).setup(state);
		activity = controller.get();
		idle();
		ListView local = root(PlaylistRootFragment.class).findViewById(R.id.listView);
		// After the rebuild, the playlist row reports the two videos added before the screen was
		// opened.
		assertEquals(2, ((Playlist) local.getItemAtPosition(0)).getVideoCount());
		// The reopened playlist must come back from the saved state as a VideoListFragment,
		// without any new click.
		ListView list = fragment(VideoListFragment.class).getView().findViewById(R.id.listViewVideo);
		until(() -> list.getCount() == 2);
		List<String> order = ids(list);
		// Swapping rows 0 and 1 must be written into the playlist's stored order.
		drop(list, 0, 1);
		until(() -> ids(store.getPlaylistVideos(playlist)).equals(Arrays.asList(order.get(1), order.get(0))));
		// After the swap, row 0 holds order.get(1), so that video must become current.
		list.performItemClick(null, 0, 0);
		assertEquals(order.get(1), service.getCurrentVideo().getVideoId());
		// Item 0 in this list removes the video from the playlist, so both the list and the
		// playlist row's count drop to 1.
		menu(list, 0, 0);
		until(() -> list.getCount() == 1 && ((Playlist) local.getItemAtPosition(0)).getVideoCount() == 1);
	}

	@Test
	public void nextPreviousPauseRepeatAndShuffle() throws Exception {
		// The two picks before any video is loaded have no assertions: they must only return
		// without an exception.
		View playing = root(PlayingRootFragment.class);
		// the player's menu before any video is loaded
		playerMenu(playing, R.id.actionAddFavorite);
		playerMenu(playing, R.id.actionShare);
		service.setPlaylist(videos("rainPiano01", "nightJazz02", "lofiBeat003"), 0);
		// Next moves from index 0 to 1.
		playing.findViewById(R.id.btnNext).performClick();
		assertEquals(1, service.getPlaylistIndex());
		playing.findViewById(R.id.btnPrevious).performClick();
		// Previous twice from index 1 goes to 0 and then wraps around to the last index, 2.
		playing.findViewById(R.id.btnPrevious).performClick();
		assertEquals(2, service.getPlaylistIndex());
		until(() -> service.getState() == PlayerService.PlaybackState.STARTED);
		assertEquals("lofiBeat003", text(playing, R.id.tv_title_play));
		// Pausing changes the service state at once, so no polling is needed.
		playing.findViewById(R.id.btnPlayPause).performClick();
		assertEquals(PlayerService.PlaybackState.PAUSED, service.getState());
		playerMenu(playing, R.id.actionRepeat);
		playerMenu(playing, R.id.actionRandom);
		// Repeat and random each toggle one flag, and both flags must be on afterwards.
		assertTrue(service.isLooping() && service.isShuffle());
	}

	@Test
	public void notificationActionsActOnPlaybackInTheBackground() throws Exception {
		service.setPlaylist(videos("rainPiano01", "nightJazz02"), 0);
		until(() -> service.getState() == PlayerService.PlaybackState.STARTED);
		// Pausing and stopping the activity sends playback to the background, where the service
		// shows a notification with actions.
		controller.pause().stop();
		Notification.Action[] actions = notification().actions;
		// Clearing first makes getNextStartedService return only the intent that the next action
		// sends.
		shadowOf(app).clearStartedServices();
		// Action 1 pauses. Robolectric only records the started service intent, so the test hands
		// it to onStartCommand itself.
		actions[1].actionIntent.send();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		assertEquals(PlayerService.PlaybackState.PAUSED, service.getState());
		// Action 2 plays the next video, index 1, and the notification title follows; it equals
		// the id because video() copies the id into the title.
		actions[2].actionIntent.send();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		assertEquals("nightJazz02", service.getCurrentVideo().getVideoId());
		assertEquals("nightJazz02", notification().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void playInBackgroundFromTheOptionsKeepsANotificationUntilTheScreenComesBack() throws Exception {
		service.setPlaylist(videos("rainPiano01"), 0);
		until(() -> service.getState() == PlayerService.PlaybackState.STARTED);
		// The option picks "Play in Background", which launches the home screen while playback
		// keeps running.
		option("Play in Background");
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("rainPiano01", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(PlayerService.PlaybackState.STARTED, service.getState());
		// Bringing the screen back removes every notification.
		controller.pause().resume();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void aFinishedCacheDownloadSwitchesPlaybackToTheFileAndMarksTheSearchedRow() throws Exception {
		// The setting is stored, and the activity is then rebuilt so that it starts with the
		// setting already present.
		Preferences.setAdmobEnable(app, 1);
		// the cache setting is stored before the main screen starts, as LoadingActivity stores it
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivityPlayer.class).setup();
		activity = controller.get();
		ListView list = search("rain");
		String id = ((VideoYoutube) list.getItemAtPosition(0)).getVideoId();
		// The cache file for a video is named by its id plus ".mp4" inside the cache folder.
		String file = AppConfig.CACHE_FOLDER + id + ".mp4";
		// ShadowMediaPlayer can only prepare data sources it has info for: a duration of 215000 ms
		// and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file)), new ShadowMediaPlayer.MediaInfo(215000, 0));
		list.performItemClick(null, 0, 0);
		// Buffer complete together with STARTED shows the download finished and playback moved on
		// to the file.
		until(() -> service.isBufferComplete() && service.getState() == PlayerService.PlaybackState.STARTED);
		assertTrue(new File(file).exists());
		// The downloaded video is stored with cache status 1.
		assertEquals(1, new VideoRepository(app).getVideoById(id).getCacheStatus());
		// A freshly built row view for position 0 shows the cache mark once the adapter knows
		// about the download.
		until(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.tvCache).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aCachedVideoPlaysFromItsFileWhateverTheAdMode() throws Exception {
		// downloaded while the cache mode was on; it is off now
		String file = AppConfig.CACHE_FOLDER + "rainPiano01.mp4";
		// An empty file is enough at this path, because ShadowMediaPlayer reads only the media
		// info registered below.
		new File(file).createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file)), new ShadowMediaPlayer.MediaInfo(215000, 0));
		ArrayList<VideoYoutube> cached = videos("rainPiano01");
		// Cache status 1 on the entry makes the service play from the file instead of resolving a
		// stream.
		cached.get(0).setCacheStatus(1);
		service.setPlaylist(cached, 0);
		until(() -> service.isBufferComplete() && service.getState() == PlayerService.PlaybackState.STARTED);
	}

	@Test
	public void aServiceStoppedWhileTheStreamIsResolvedBuildsNoPlayer() throws Exception {
		service.setPlaylist(videos("rainPiano01"), 0);
		// The service is destroyed straight after setPlaylist, while the stream is still being
		// resolved in the background.
		service.onDestroy();
		// Nothing signals that the background work ended, so 50 rounds of about 30 ms let it
		// finish.
		settle(50);
		// The service still reports -1, so the late result did not build a player after the
		// service was destroyed.
		assertEquals(-1, service.getAudioSessionId());
	}

	@Test
	public void thePlayerPagesShowTheListInfoCommentsAndRelatedVideosWithTheirNextPages() throws Exception {
		service.setPlaylist(videos("rainPiano01", "nightJazz02"), 0);
		idle();
		// The player pages are nested fragments, which fragment() finds by searching the child
		// managers as well.
		ListView current = fragment(PlaylistFragment.class).getView().findViewById(R.id.listView);
		View info = fragment(VideoInfoFragment.class).getView();
		ListView comments = fragment(CommentFragment.class).getView().findViewById(R.id.lvComment);
		RelatedFragment related = fragment(RelatedFragment.class);
		ListView relatedList = related.getView().findViewById(R.id.listView);
		// The info, comments and related pages each load on their own, so the test waits for all
		// three in one condition.
		until(() -> "Rain on the Window - Piano Cover".equals(text(info, R.id.tvNameVideo))
				&& comments.getCount() >= 3 && relatedList.getCount() >= 10);
		// The playlist page lists the service's playlist in the order it was given.
		assertEquals(Arrays.asList("rainPiano01", "nightJazz02"), ids(current));
		int relatedCount = relatedList.getCount();
		// The related page has its own scroll listener and loads its next page the same way the
		// search page does.
		scrollToEnd(related, relatedList);
		until(() -> relatedList.getCount() > relatedCount);
		// the loading row below the related videos plays nothing
		relatedList.performItemClick(null, relatedList.getCount() - 1, 0);
		idle();
		assertEquals("rainPiano01", service.getCurrentVideo().getVideoId());
		// a video whose details can't be had, then the page loads again
		VideoInfoFragment infoPage = fragment(VideoInfoFragment.class);
		// An id the server does not know makes the details fetch fail; the test gives it 20 rounds
		// and then reloads the page with loadVideo.
		infoPage.setVideo(video("noSuchVideo"));
		settle(20);
		infoPage.loadVideo();
		// A click on row 1 of the playlist page switches playback to that video.
		current.performItemClick(null, 1, 0);
		idle();
		assertEquals("nightJazz02", service.getCurrentVideo().getVideoId());
		// nightJazz02 has 30 comments: a full first page with the loading row, then the last five once
		until(() -> comments.getCount() == 25 + 1);
		scrollToEnd(fragment(CommentFragment.class), comments);
		// The loading row is removed once the last page of comments has arrived.
		until(() -> comments.getFooterViewsCount() == 0);
		// Collecting "name: text" pairs shows that 30 rows are 30 distinct comments, with no page
		// added twice.
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < comments.getCount(); i++) {
			Comment comment = (Comment) comments.getItemAtPosition(i);
			shown.add(comment.getName() + ": " + comment.getText());
		}
		assertEquals(30, comments.getCount());
		assertEquals(30, shown.size());
	}

	@Test
	public void backClosesAnOpenedPlaylistFirstThenExitFromTheOptionsStopsThePlayer() throws Exception {
		Playlist playlist = new Playlist();
		playlist.setName("Mix");
		new PlaylistRepository(app).addPlaylist(playlist);
		activity.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
		activity.selectTab(3);
		idle();
		((ListView) root(PlaylistRootFragment.class).findViewById(R.id.listView)).performItemClick(null, 0, 0);
		idle();
		activity.onBackPressed();
		idle();
		assertNull(fragment(VideoListFragment.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Preferences.setIsDownload(app, 1);
		option("Web Download App");
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		option("Exit");
		assertTrue(activity.isFinishing());
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Types the query and fires the keyboard's search action, then waits until a real row exists
	 * beyond the loading row and row 0 is not null.
	 */
	private ListView search(String query) throws Exception {
		View search = root(SearchRootFragment.class);
		EditText field = search.findViewById(R.id.editText);
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = search.findViewById(R.id.listViewVideo);
		until(() -> list.getCount() > list.getFooterViewsCount() && list.getItemAtPosition(0) != null);
		return list;
	}

	/** Opens a row's menu and picks an item of it. */
	private void menu(ListView list, int row, int item) {
		// A freshly built row view has an option button whose listener acts on that row, and
		// clicking it opens the row's AlertDialog list.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btnOption).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * The popup is opened from btn_more, and its listener is called directly with the item looked
	 * up by id, as a tap on that item would.
	 */
	private void playerMenu(View playing, int item) {
		playing.findViewById(R.id.btn_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	private void option(String label) {
		// On this screen, back opens the options dialog, and the item is then chosen by its label
		// rather than by its position.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
		idle();
	}

	private static void drop(ListView list, int from, int to) throws Exception {
		// dropListener is a private field of DragSortListView; calling it commits a move as a
		// finished drag would, without any touch events.
		Field listener = DragSortListView.class.getDeclaredField("dropListener");
		listener.setAccessible(true);
		((DragSortListView.DropListener) listener.get(list)).drop(from, to);
	}

	private static void scrollToEnd(AbsListView.OnScrollListener screen, ListView list) {
		// Reports rows 0 up to count as visible out of count, so the last row is on screen, then
		// reports the scroll as idle; the screen's listener loads its next page on that pair of
		// calls.
		screen.onScroll(list, 0, list.getCount(), list.getCount());
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		// Returns the first posted notification; these tests expect exactly one.
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	private static VideoYoutube video(String id) {
		VideoYoutube video = new VideoYoutube();
		video.setVideoId(id);
		// The title is the id, so titles on screen and in notifications can be compared with ids.
		video.setTitle(id);
		return video;
	}

	private static ArrayList<VideoYoutube> videos(String... ids) {
		ArrayList<VideoYoutube> videos = new ArrayList<VideoYoutube>();
		for (String id : ids)
			videos.add(video(id));
		return videos;
	}

	private static List<String> ids(List<VideoYoutube> videos) {
		List<String> ids = new ArrayList<String>();
		for (VideoYoutube video : videos)
			ids.add(video.getVideoId());
		return ids;
	}

	private static List<String> ids(ListView list) {
		List<VideoYoutube> videos = new ArrayList<VideoYoutube>();
		// Footer rows sit after the videos, so stopping at count minus footers reads only
		// VideoYoutube rows.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			videos.add((VideoYoutube) list.getItemAtPosition(i));
		return ids(videos);
	}

	/** The last fragment of this type in the screen, overlays and pages included. */
	private <T extends Fragment> T fragment(Class<T> type) {
		return find(activity.getSupportFragmentManager(), type);
	}

	/**
	 * Searches depth-first. For each fragment in order, a match inside an added fragment's
	 * children wins over the fragment itself, and later fragments replace earlier ones. For
	 * example, with A holding a child B of the type and a later top-level C of the type, A gives B
	 * and then C replaces it.
	 */
	private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		T found = null;
		for (Fragment f : manager.getFragments()) {
			// Only added fragments are searched inside.
			T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
			found = inner != null ? inner : type.isInstance(f) ? type.cast(f) : found;
		}
		return found;
	}

	private View root(Class<? extends Fragment> type) {
		return fragment(type).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs every task the main looper has due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work run for this many short rounds, where nothing shows that it ended. */
	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(30);
			idle();
		}
	}

	/**
	 * Polls up to 100 rounds of 30 ms, about 3 s, then checks once more so that a timeout fails as
	 * an assertion.
	 */
	private static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(30);
			idle();
		}
		assertTrue(condition.call());
	}
}
