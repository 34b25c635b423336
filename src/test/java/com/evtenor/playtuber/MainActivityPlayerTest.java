package com.evtenor.playtuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.playtuber.database.DatabaseManager;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.PlayingRootFragment;
import com.evtenor.playtuber.fragment.SearchRootFragment;
import com.evtenor.playtuber.stubs.ReplacementServer;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPlayerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivityPlayer activity;
	private PlayerService service;

	@Before
	public void setUp() throws Exception {
		ReplacementServer.registerMedia();
		Preferences.setYoutubeApiKey(app, "k3y-playtuber-test");
		Preferences.setSeparatorYT(app, ",");
		Preferences.setLaunchMode(app, 1);
		Preferences.setEnablePlayer(app, 1);
		service = Robolectric.setupService(PlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
		activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
		idle();
	}

	@After
	public void closeDatabase() {
		DatabaseManager.getDatabase(app).close();
	}

	@Test
	public void searchAndPlayAVideo() throws Exception {
		final ListView list = search("piano");
		final VideoYoutube first = (VideoYoutube) list.getItemAtPosition(0);
		list.performItemClick(null, 0, 0);
		until(() -> service.getState() == PlayerService.PlaybackState.STARTED);
		View playing = root(PlayingRootFragment.class);
		assertEquals(first.getTitle(), text(playing, R.id.tv_title_play));
		assertEquals(TimeFormat.format(service.getDuration()), text(playing, R.id.tvTotalDuration));
	}

	private ListView search(String query) throws Exception {
		View search = root(SearchRootFragment.class);
		EditText field = search.findViewById(R.id.editText);
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = search.findViewById(R.id.listViewVideo);
		until(() -> list.getCount() > list.getFooterViewsCount());
		return list;
	}

	private View root(Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(30);
			idle();
		}
		assertTrue(condition.call());
	}
}
