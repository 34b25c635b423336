/*
 * Hosts a YouTube player fragment beside a four-page pager (playlist, info, comments, related),
 * and keeps a current video list and position that drive both. initViews wires up the player
 * callback, the pager and a broadcast receiver. When the player arrives in the three-argument a()
 * callback, playVideoAt hands the selected video id to it and updates the pages. Other screens
 * steer playback through broadcasts such as SET_LIST and PLAY_POS, while the buttons and g() step
 * through the list with wrap-around, shuffle or repeat-one. f() records the current video in
 * history on a background thread.
 */
package com.evtenor.playtuber.fragment3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.evtenor.playtuber.MainActivity;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.fragment.AddToPlaylistFragment;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.fragment.FragmentNavigator;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		com.google.android.youtube.player.c.b,
		com.google.android.youtube.player.c.c_2, com.google.android.youtube.player.c.d,
		com.google.android.youtube.player.c.f {


	private VideoRepository videoStore;
	/**
	 * Uses sensor-driven portrait on Gingerbread and later, and fixed portrait before that. It is
	 * applied to the activity when the player is first set up.
	 */
	private static final int playerOrientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
			: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	public com.google.android.youtube.player.c player;
	private int pendingIndex = 0;
	protected View bottomLayout;
	/**
	 * Guards hideBottomLayout and showBottomLayout, which updateLayoutForOrientation may call
	 * before initPlayerViews has found the bottom view.
	 */
	private boolean hasBottomLayout = false;
	private YouTubePlayerSupportFragment youtubeFragment;
	private FragmentNavigator frameSwitcher;

	// current playlist
	private ArrayList<VideoYoutube> videoList = new ArrayList<VideoYoutube>();
	/**
	 * Index into videoList of the current video. Every videoList.get(mPosition) relies on the list
	 * being non-empty and the index being in range.
	 */
	private int mPosition;
	private boolean videoErrored = false;
	private boolean repeatOne = false;
	private boolean shuffle = false;
	private Random random = new Random();
	private AddToPlaylistFragment playlistDialogFragment;

	// fragment

	private PlayerPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private VideoInfoFragment videoInfoFragment;
	private RelatedFragment relatedFragment;
	private CommentFragment commentFragment;
	private PlaylistFragment playlistFragment;
	private List<BaseFragment> pagerFragments;
	private PagerSlidingTabStrip tabStrip;

	/**
	 * Acts on only four of the actions that registerActions subscribes to; any other action
	 * matches no branch and does nothing.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
				if (playlistDialogFragment != null
						&& playlistDialogFragment.isVisible()
						&& frameSwitcher != null) {
					frameSwitcher.popBackStack();
				}
			} else if (action.equals("com.send.intent.action.SET_LIST")) {
				ArrayList<VideoYoutube> list = intent
						.getParcelableArrayListExtra("list");
				int pos = intent.getIntExtra(
						"pos", 0);
				// A missing list or an out-of-range position drops the whole message, so videoList
				// and mPosition stay consistent. For example, a list of 3 with pos 3 is ignored.
				if (list == null || pos < 0 || pos >= list.size()) {
					return;
				}
				videoList.clear();
				videoList = list;
				mPosition = pos;
				// If there is no player yet, the new list and position are kept and the
				// three-argument a() callback plays them once the player arrives.
				if (player != null) {
					playVideoAt(mPosition);
				}
			} else if (action.equals("com.send.intent.action.PLAY_POS")) {
				int pos = intent.getIntExtra(
						"pos", 0);
				// PLAY_POS reuses the current list; playVideoAt ignores positions outside it and
				// does nothing before the player exists.
				playVideoAt(pos);
			} else if (action
					.equals("com.send.intent.free.action.ADD_TO_PLAYLIST_PLAYING")) {
				VideoYoutube video = intent
						.getParcelableExtra("video");
				if (video != null) {
					// Kept in playlistDialogFragment so that onBackPressed and
					// HIDE_FRAGMENT_ADD_TO_FAVORITE can check whether it is visible and pop
					// frameSwitcher's back stack.
					playlistDialogFragment = new AddToPlaylistFragment(
							video);
					frameSwitcher.addFragment(playlistDialogFragment, true);
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
		return R.layout.edit_fragment_playing_nostream;
	}

	/**
	 * Replaces the fragment view's layout params with new RelativeLayout params of the given size,
	 * so any positioning rules from the XML layout are dropped. requestLayout applies the new
	 * size.
	 */
	private void setFragmentSize(Fragment fragment, int width, int height) {
		if (fragment != null) {
			View view = fragment.getView();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			view.setLayoutParams(params);
			view.requestLayout();
		}
	}

	/**
	 * Fullscreen portrait shows the bottom controls and uses full width with wrapped height.
	 * Fullscreen landscape and the non-fullscreen case hide the controls and use wrapped width
	 * with full height. Only the non-fullscreen case passes MINIMAL to the player instead of
	 * DEFAULT.
	 */
	public void updateLayoutForOrientation(boolean isFullScreen,
			boolean isPortrait) {

		if (isFullScreen) {
			if (isPortrait) {
				showBottomLayout();
				setFragmentSize(youtubeFragment,
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (player != null)
					player.a(com.google.android.youtube.player.c.e.DEFAULT);
			} else {
				hideBottomLayout();
				setFragmentSize(youtubeFragment,
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				if (player != null)
					player.a(com.google.android.youtube.player.c.e.DEFAULT);
			}
		} else {
			hideBottomLayout();
			setFragmentSize(youtubeFragment,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			if (player != null)
				player.a(com.google.android.youtube.player.c.e.MINIMAL);
		}

	}

	private void hideBottomLayout() {
		if (hasBottomLayout) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	private void showBottomLayout() {
		if (hasBottomLayout) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews(View layout) {
		// Everything below, including the receiver registration, happens only when the package
		// name matches AppInfo.getAppId. Otherwise youtubeFragment, frameSwitcher and the pager
		// pages stay null.
		if (activity.getPackageName().equals(AppInfo.getAppId(""))) {
			// Assumes the host is a MainActivity whose layout contains youtube_fragment. The
			// fragment gets the API key from Preferences and this object as its callback, which
			// later delivers the player.
			youtubeFragment = (YouTubePlayerSupportFragment) ((MainActivity) activity)
					.getSupportFragmentManager().findFragmentById(
							R.id.youtube_fragment);
			youtubeFragment.a(Preferences.getApiKey(activity), this);
			videoStore = new VideoRepository(getActivity());
			frameSwitcher = new FragmentNavigator(getActivity(),
					R.id.framePlaying);

			// Order matters: initPager creates the pages that updateFragments writes to, and the
			// receiver is registered last, so SET_LIST and PLAY_POS cannot arrive before those
			// pages exist.
			initPlayerViews(layout);
			initPager(layout);
			registerActions();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void registerActions() {
		// Registration goes through the activity, and onDestroy unregisters through the same
		// activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.send.intent.free.action.UPDATE_VIDEO_DETAIL");
		filter.addAction("com.send.intent.free.action.BOOK_MARK");
		filter.addAction("com.send.intent.free.action.SET_CURRENT_PLAYLIST");
		filter.addAction("com.send.intent.free.action.SERVICE_IS_CONNECTED");
		filter.addAction("com.send.intent.free.action.VOLUME_UP");
		filter.addAction("com.send.intent.free.action.VOLUME_DOWN");
		filter.addAction("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
		filter.addAction("com.send.intent.free.action.UPDATE_DOWNLOAD_STATUS");
		filter.addAction("com.send.intent.free.action.ADD_TO_PLAYLIST_PLAYING");
		filter.addAction("com.send.intent.action.UPDATE_TITLE");
		filter.addAction("com.send.intent.action.UPDATE_SELECTED");
		filter.addAction("com.send.intent.action.SEEKBAR");
		filter.addAction("com.send.intent.action.UPDATE_BUFFER");
		filter.addAction("com.send.intent.action.STATUS_LOADING");
		filter.addAction("com.send.intent.action.STATUS_LOADING_MORE");
		filter.addAction("com.send.intent.action.STATUS_START");
		filter.addAction("com.send.intent.action.STATUS_PLAY");
		filter.addAction("com.send.intent.action.STATUS_PAUSE");
		filter.addAction("com.send.intent.action.STATUS_STOP");
		filter.addAction("com.send.intent.action.NOTIFICATION_CLOSE");
		filter.addAction("com.send.intent.action.SHOW_MESSAGE");
		filter.addAction("com.send.intent.action.SET_LIST");
		filter.addAction("com.send.intent.action.PLAY_POS");

		getActivity().registerReceiver(actionReceiver, filter);
	}

	private void initPlayerViews(View layout) {
		// Only the ringtone, previous and next buttons act in onClick; clicks on layoutVideoPlayer
		// fall to the default case.
		layout.findViewById(R.id.layoutVideoPlayer).setOnClickListener(this);
		layout.findViewById(R.id.btnRingtone).setOnClickListener(this);
		layout.findViewById(R.id.btnPrevious).setOnClickListener(this);
		layout.findViewById(R.id.btnNext).setOnClickListener(this);
		bottomLayout = layout.findViewById(R.id.layoutBottom);
		// The bottom controls start hidden until updateLayoutForOrientation reports fullscreen
		// portrait.
		hasBottomLayout = true;
		hideBottomLayout();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRingtone: {
			// Opens the add-to-playlist screen for the current video, the same screen the
			// ADD_TO_PLAYLIST_PLAYING broadcast opens for the video it carries.
			if (videoList != null && videoList.size() > 0) {
				playlistDialogFragment = new AddToPlaylistFragment(
						videoList.get(mPosition));
				frameSwitcher.addFragment(playlistDialogFragment, true);
			}
			break;
		}
		case R.id.btnPrevious: {
			if (player != null) {
				// Previous steps back with wrap-around: from position 0 in a 5-item list it goes
				// to 4. Shuffle instead picks any index, possibly the current one again.
				if (shuffle) {
					mPosition = random.nextInt(videoList.size());
				} else {
					if (mPosition > 0) {
						mPosition--;
					} else {
						mPosition = videoList.size() - 1;
					}
				}
				playVideoAt(mPosition);
			}
			break;
		}
		case R.id.btnNext: {
			if (player != null) {
				if (shuffle) {
					mPosition = random.nextInt(videoList.size());
				} else {
					// Next wraps the other way: from the last index of a 5-item list (4) it goes
					// back to 0.
					if (mPosition < videoList.size() - 1) {
						mPosition++;
					} else {
						mPosition = 0;
					}
				}
				playVideoAt(mPosition);
			}
			break;
		}
		default:
			break;
		}

	}

	private void playVideoAt(int pos) {
		// Positions outside the list are ignored. mPosition and the pages change only once the
		// player exists, so a call made before that leaves mPosition untouched.
		if (videoList == null || pos < 0 || pos >= videoList.size()) {
			return;
		}
		if (player != null) {
			mPosition = pos;
			// The pages are updated with the same index that is then handed to the player.
			updateFragments();
			player.a(videoList.get(mPosition).getVideoId());
		}
	}

	private Handler handler = new Handler();
	/**
	 * Only reposts itself every 1000 ms. f() and a_() start it, and b(), c() and onDestroy remove
	 * it. Because it can be posted more than once, removeCallbacks is needed to drop every pending
	 * copy at once.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The repeating runnable is dropped first so that nothing reposts on the handler after the
		// fragment is destroyed.
		handler.removeCallbacks(progressRunnable);
		if (player != null) {
			player.a();
		}
		activity.unregisterReceiver(actionReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An item click does not play directly. It goes through the same SET_LIST broadcast other
		// screens use, carrying the current list and the clicked row, and this fragment's own
		// receiver handles it.
		Intent intent = new Intent("com.send.intent.action.SET_LIST");
		intent.putParcelableArrayListExtra("list", videoList);
		intent.putExtra("pos", position);
		activity.sendBroadcast(intent);
	}

	public boolean onBackPressed() {
		// Returns false after popping a visible add-to-playlist screen, meaning the back press was
		// used here. true means nothing here needed it.
		boolean canExit = true;
		if (playlistDialogFragment != null
				&& playlistDialogFragment.isVisible()) {
			frameSwitcher.popBackStack();
			canExit = false;
		}
		return canExit;
	}

	@Override
	public void a(com.google.android.youtube.player.c.g provider,
			com.google.android.youtube.player.b result) {

	}

	@Override
	public void a(com.google.android.youtube.player.c.g provider,
			com.google.android.youtube.player.c player, boolean wasRestored) {
		// Only a freshly created player is stored and set up; a restored one changes nothing here.
		// Setup passes View.GONE to b(), plays the kept position if a list is waiting, and passes
		// DEFAULT to a(). It then passes this object to a() under three of the interfaces it
		// implements and applies playerOrientation. Finally it ORs 4 into the value read by c()
		// and writes it back with a(int).
		if (!wasRestored) {
			this.player = player;
			this.player.b(View.GONE);
			// A list that arrived through SET_LIST before the player existed is played now, at the
			// kept mPosition.
			if (videoList != null && videoList.size() > 0) {
				playVideoAt(mPosition);
			}
			this.player.a(com.google.android.youtube.player.c.e.DEFAULT);
			this.player.a((com.google.android.youtube.player.c.d) this);
			this.player.a((com.google.android.youtube.player.c.f) this);
			this.player.a((com.google.android.youtube.player.c.c_2) this);
			activity.setRequestedOrientation(playerOrientation);

			int flags = this.player.c();

			flags |= 4;
			this.player.a(flags);

		}
	}

	@Override
	public void e() {

	}

	@Override
	public void a(com.google.android.youtube.player.c.a reason) {
		videoErrored = true;
	}

	@Override
	public void a(String videoId) {

	}

	@Override
	public void d() {

	}

	@Override
	public void g() {
		// Repeats the current index when repeatOne is on. Otherwise it advances the same way the
		// next button does, wrapping from the last index to 0, or picks a random index when
		// shuffle is on.
		if (repeatOne && player != null) {
			playVideoAt(mPosition);
		} else if (player != null) {
			if (shuffle) {
				mPosition = random.nextInt(videoList.size());
			} else {
				if (mPosition < videoList.size() - 1) {
					mPosition++;
				} else {
					mPosition = 0;
				}
			}
			playVideoAt(mPosition);
		}
	}

	@Override
	public void f() {
		// Clears the error flag, starts the 1000 ms runnable and records the current video in
		// history.
		videoErrored = false;
		handler.postDelayed(progressRunnable, 1000);
		updateHistory();
	}

	@Override
	public void a(boolean buffering) {

	}

	@Override
	public void b() {
		handler.removeCallbacks(progressRunnable);
	}

	@Override
	public void a_() {
		handler.postDelayed(progressRunnable, 1000);

	}

	@Override
	public void a(int seek) {

	}

	@Override
	public void c() {
		handler.removeCallbacks(progressRunnable);
	}

	@Override
	public void i() {
	}

	@Override
	public void j() {
	}

	@Override
	public void h() {

	}

	/**
	 * The repository work runs on a new thread. A video not yet stored is saved and added to
	 * history. A stored video has its saved fields copied into playing, and is added to history
	 * only when its getHistoryPosition() is 0. Each addition is followed by the UPDATE_HISTORY and
	 * REFRESH_PLAYLIST_LOCAL broadcasts; a stored video with a non-zero history position sends
	 * neither.
	 */
	private void updateHistory() {
		// the playing video is taken here, as a new list may replace videoList while the thread runs
		final VideoYoutube playing = videoList != null && videoList.size() > 0 ? videoList.get(mPosition) : null;
		new Thread(new Runnable() {
			public void run() {
				if (playing != null) {
					VideoYoutube video = videoStore.getVideoById(playing.getVideoId());
					if (video == null) {
						videoStore.saveVideo(playing);
						videoStore.addToHistory(playing);
						activity.sendBroadcast(new Intent(
								"com.send.intent.free.action.UPDATE_HISTORY"));
						activity.sendBroadcast(new Intent(
								"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					} else {
						playing.copyFrom(video);
						if (video.getHistoryPosition() == 0) {
							videoStore.addToHistory(playing);
							activity.sendBroadcast(new Intent(
									"com.send.intent.free.action.UPDATE_HISTORY"));
							activity.sendBroadcast(new Intent(
									"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Assumes initPager has run and mPosition is valid. Every page gets the current video, and the
	 * playlist page also gets the whole list with the index.
	 */
	private void updateFragments() {
		videoInfoFragment.setVideo(videoList.get(mPosition));
		relatedFragment.setVideo(videoList.get(mPosition));
		commentFragment.setVideoId(videoList.get(mPosition).getVideoId());
		playlistFragment.setPlaylist(videoList, mPosition);
	}

	private void initPager(View layout) {
		videoInfoFragment = new VideoInfoFragment();
		relatedFragment = new RelatedFragment();
		commentFragment = new CommentFragment();
		playlistFragment = new PlaylistFragment();
		pagerFragments = new ArrayList<BaseFragment>();
		// The order of the add calls sets the tab order: playlist, info, comments, related.
		pagerFragments.add(playlistFragment);
		pagerFragments.add(videoInfoFragment);
		pagerFragments.add(commentFragment);
		pagerFragments.add(relatedFragment);
		viewPager = (ViewPager) layout.findViewById(R.id.player_pager);
		// A limit equal to the page count keeps all four pages alive instead of recreating them
		// when they are swiped away.
		viewPager.setOffscreenPageLimit(pagerFragments.size());
		pagerAdapter = new PlayerPagerAdapter(getActivity()
				.getSupportFragmentManager(), pagerFragments);
		viewPager.setAdapter(pagerAdapter);
		tabStrip = (PagerSlidingTabStrip) layout
				.findViewById(R.id.player_tapstrip);
		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorHeight(10);
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
		tabStrip.setTextColor(getResources().getColor(R.color.white));
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
