/*
 * Robolectric tests of the app's start paths. Each test runs against ReplacementServer, drives
 * real activities, and uses waitFor to wait for work that finishes on background threads and posts
 * to the main looper. Started screens are read from the application's queue of started intents,
 * and stored settings are checked through Preferences.
 */
package com.evtenor.playtuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.playtuber.entity.Lyric;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The start, the new-app message, TemplateActivity and the lyrics. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The same application context the activities use, so Preferences reads here see their writes.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void serve() {
		// Starts the server before every test, so no test relies on an earlier one having started
		// it.
		ReplacementServer.start();
	}

	@After
	public void defaultMode() {
		// Clears the property a test may have set, so the next test runs without it.
		System.clearProperty("launch.mode");
	}

	/**
	 * Checks once, then up to 100 times sleeps 50 ms and idles the main looper so posted results
	 * run; after about 5 seconds the assertion fails.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean met = done.getAsBoolean();
		for (int i = 0; i < 100 && !met; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			met = done.getAsBoolean();
		}
		assertTrue(met);
	}

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent. getNextStartedActivity removes the intent
		// from the queue, so each call returns a later start.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void launchStoresTheSettingsAndOpensTheServedScreen() throws Exception {
		// Set before the splash is built; the screen expected below is the one launch mode 1
		// selects.
		System.setProperty("launch.mode", "1");
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MainActivityPlayer.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The splash finishes itself once it has started the next screen.
		assertTrue(splash.isFinishing());
		assertEquals("k3y-playtuber-test", Preferences.getApiKey(context));
		assertEquals("com.evtenor.playtuber.plus", Preferences.getStorePackage(context));
		assertEquals(1, Preferences.getBackgroundPlayFlag(context));
		assertTrue(Preferences.getNewAppInfo(context).startsWith("2;"));
	}

	@Test
	public void offlineOpensTheStoredScreenAndATouchOpensTemplate() throws Exception {
		Preferences.setLaunchMode(context, 1);
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash falls back to the stored launch mode and shows the
		// toast checked below.
		shadowOf(manager).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MainActivityPlayer.class.getName(), nextStarted(offline).getComponent().getClassName());
		assertEquals("Network is not available!", ShadowToast.getTextOfLatestToast());

		// A second splash, still without a network; a touch down on its content view opens
		// TemplateActivity.
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		splash.findViewById(android.R.id.content).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(TemplateActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void newAppMessageShowsOncePerVersionAndOpensTheStore() throws Exception {
		// a message sent without an image: the record ends with an empty field
		Preferences.setVersionApp(context, "3;com.other.app;Other App;Try it;");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the posted dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Other App", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Try it", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
		// The positive button opens the store page for the record's package.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://play.google.com/store/apps/details?id=com.other.app",
				nextStarted(main).getDataString());

		// Reset, so the null check below sees only dialogs from the second start: the same record
		// must not show its message again.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void templateListsThePlaylistAndATapOpensTheWatchLink() throws Exception {
		// Set before the activity is built, so its first request already has a key.
		Preferences.setYoutubeApiKey(context, "k3y-playtuber-test");
		Activity template = Robolectric.buildActivity(TemplateActivity.class).setup().get();
		ListView list = template.findViewById(R.id.listViewVideo);
		// Waits until all four rows of the served playlist have loaded.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Position 1 is the second row; its id forms the watch link checked below.
		list.performItemClick(null, 1, 1);
		assertEquals("http://www.youtube.com/watch?v=rainPiano01", nextStarted(template).getDataString());
	}

	@Test
	public void lyricSearchReadsATextAndShowsNoResult() throws Exception {
		// The song name in the extra starts a search when the activity is created.
		Intent intent = new Intent(context, LricActivity.class).putExtra("songName", "Rain");
		LricActivity lyrics = Robolectric.buildActivity(LricActivity.class, intent).setup().get();
		ListView list = lyrics.findViewById(R.id.listview_lyrics);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Rain on the Window", ((Lyric) list.getItemAtPosition(0)).getSongName());
		// Tapping the only result loads its text into tv_lyrics.
		list.performItemClick(null, 0, 0);
		TextView text = lyrics.findViewById(R.id.tv_lyrics);
		waitFor(() -> text.getText().toString().startsWith("Rain on the window"));
		// Back returns from the text to the result list.
		lyrics.findViewById(R.id.img_back_lyric).performClick();
		assertEquals(View.VISIBLE, lyrics.findViewById(R.id.relay_listview_lyric).getVisibility());
		// a lyric whose text the server does not have
		lyrics.fetchLyric("lyric/unknown");
		waitFor(() -> text.getText().length() == 0);

		// A search with no match leaves an empty, non-null list and shows the no-result layout.
		lyrics.searchLyrics("no such song");
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, lyrics.findViewById(R.id.layoutNoResult).getVisibility());
		assertNotNull(lyrics.lyricList);
	}
}
