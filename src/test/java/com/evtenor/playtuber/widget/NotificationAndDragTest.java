/*
 * Exercises two UI paths end to end. The first stores three favorites and opens MainActivityPlayer
 * with PlayerService bound. It drags the first favorites row to the bottom, waits for the list to
 * be rebuilt after a broadcast and checks the order, then swipes a row away. The second posts the
 * player notification and fires each of its actions, checking that each one starts PlayerService
 * with the expected action. It then delivers the last action to confirm that the service stops
 * itself.
 */
package com.evtenor.playtuber.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.PlayerService;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.VideoFavoriteAdapter;
import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.dragsortlistview.DragSortListView;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.stubs.ReplacementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndDragTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeDatabase() {
		DatabaseManager.getDatabase(app).close();
	}

	@Test
	public void dragReordersStoredFavoritesAndFlingRemovesARow() throws Exception {
		ReplacementServer.start();
		for (String id : new String[] { "a", "b", "c" }) {
			VideoYoutube video = new VideoYoutube();
			video.setVideoId(id);
			video.setTitle("title " + id);
			new VideoRepository(app).addToFavorites(video);
		}
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				Robolectric.buildService(PlayerService.class).create().get().onBind(null));
		MainActivityPlayer activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
		DragSortListView list = favorites(activity.getWindow().getDecorView());
		// Rows appear only after loading work reaches the main looper, so it is settled up to 100
		// times, about two seconds, until three rows exist.
		for (int i = 0; i < 100 && list.getChildCount() < 3; i++)
			settle();
		assertEquals(Arrays.asList("a", "b", "c"), ids(list));

		View handle = list.getChildAt(0).findViewById(R.id.drag);
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// Converts the drag handle's bounds into list coordinates, so the touch lands on the
		// handle of the first row.
		list.offsetDescendantRectToMyCoords(handle, rect);
		touch(list, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		// Releasing one pixel above the bottom of the third row drops the dragged row last.
		touch(list, MotionEvent.ACTION_UP, rect.centerX(), list.getChildAt(2).getBottom() - 1);
		Object shown = list.getItemAtPosition(0);
		activity.sendBroadcast(new Intent("com.send.intent.free.action.BOOK_MARK"));
		// Waiting until position 0 holds a different object after the broadcast shows the list was
		// rebuilt, so the order b, c, a checked next is the rebuilt one, not only the dragged
		// adapter state.
		for (int i = 0; i < 100 && list.getItemAtPosition(0) == shown; i++)
			settle();
		assertNotSame(shown, list.getItemAtPosition(0));
		assertEquals(Arrays.asList("b", "c", "a"), ids(list));

		// A horizontal swipe across the second row, c, from 5 pixels in to 5 pixels short of the
		// right edge removes it, leaving b and a.
		int y = list.getChildAt(1).getTop() + 1;
		touch(list, MotionEvent.ACTION_DOWN, 5, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, y);
		assertEquals(Arrays.asList("b", "a"), ids(list));
	}

	@Test
	public void notificationActionsReachPlayerService() throws Exception {
		VideoYoutube video = new VideoYoutube();
		video.setTitle("song");
		new NotificationController(app).update(video, true);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		List<String> actions = new ArrayList<String>();
		Intent close = null;
		for (Notification.Action action : notification.actions) {
			// Each action's PendingIntent is sent in turn and the service start it causes is read
			// at once, so actions and starts pair one to one.
			action.actionIntent.send();
			close = shadowOf(app).getNextStartedService();
			assertEquals(PlayerService.class.getName(), close.getComponent().getClassName());
			actions.add(close.getAction().replace("com.send.intent.action.NOTIFICATION_", ""));
		}
		assertEquals(Arrays.asList("PREVIOUS", "PLAY", "NEXT", "CLOSE"), actions);
		// close holds the last action's intent, which is CLOSE given the asserted order;
		// delivering it to a fresh service must make that service stop itself.
		PlayerService service = Robolectric.buildService(PlayerService.class, close).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * Sleeps 20 ms of real time for background threads, then advances the main looper's clock by
	 * 20 ms and runs whatever falls due.
	 */
	private static void settle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static List<String> ids(DragSortListView list) {
		List<String> ids = new ArrayList<String>();
		// Reads adapter items by position, so rows scrolled out of view are counted too.
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((VideoYoutube) list.getItemAtPosition(i)).getVideoId());
		return ids;
	}

	/**
	 * Depth-first search for the first DragSortListView backed by a VideoFavoriteAdapter; returns
	 * null if the tree has none.
	 */
	private static DragSortListView favorites(View view) {
		if (view instanceof DragSortListView && ((DragSortListView) view).getAdapter() instanceof VideoFavoriteAdapter)
			return (DragSortListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DragSortListView found = favorites(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
