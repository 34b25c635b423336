/*
 * Hosts the app's five-tab screen: a ViewPager of search, favorite, history, playlist and playing
 * root fragments, kept in step with a bottom tab bar through selectTab. On create it may start the
 * ad SDK, starts and binds the player service, loads all stored videos on a worker thread and
 * registers a receiver for close, count and refresh broadcasts. Lifecycle callbacks send the
 * player to the background on stop and bring it back on resume, while rotation switches fullscreen
 * on or off and, on the playing tab, hides the tab bar. Back asks the current tab's fragment
 * whether it may exit before showing an options menu whose items depend on two stored flags.
 */
package com.evtenor.playtuber;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.playtuber.adapter.MainPagerAdapter;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.fragment.FavoriteRootFragment;
import com.evtenor.playtuber.fragment.HistoryRootFragment;
import com.evtenor.playtuber.fragment.PlayingRootFragment;
import com.evtenor.playtuber.fragment.PlaylistRootFragment;
import com.evtenor.playtuber.fragment.SearchRootFragment;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.history.VideoRepository;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class MainActivityPlayer extends FragmentActivity
		implements View.OnClickListener {

	/**
	 * Set by serviceConnection once the bind completes, so it is null until then and again after
	 * disconnect or Exit; every caller here checks it for null before use.
	 */
	public PlayerService playerService;

	private ImageView iconSearch, iconFavorite, iconHistory, iconPlaylist,
			iconPlaying;
	private TextView tvSearch, tvFavorite, tvHistory, tvPlaylist, tvPlaying;
	private InputMethodManager inputMethodManager;

	private SearchRootFragment searchFragment;
	private FavoriteRootFragment favoriteFragment;
	private HistoryRootFragment historyFragment;
	private PlaylistRootFragment playlistFragment;
	private PlayingRootFragment playingFragment;
	/**
	 * Pager pages in tab order, so list index 0 to 4 is the tab index used by selectTab, onClick
	 * and onBackPressed.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	/**
	 * Starts at -1, meaning no tab yet, so the first selectTab(0) is not skipped by its equality
	 * guard.
	 */
	private int currentTab = -1;
	private VideoRepository videoRepository;
	private View layoutTab;
	private View layoutFavoriteCount;
	private View layoutPlaylistCount;

	/**
	 * Recomputed from the configuration in initComponents and onConfigurationChanged; it drives
	 * both fullscreen mode and whether the tab bar may hide.
	 */
	private boolean isPortrait = true;
	// true while the window shows its bars, as it does at start, so a start in landscape hides them
	private boolean barsShown = true;

	/**
	 * Written by the worker thread in loadVideos; NOTIFY_ALL_VIDEO is broadcast only after the
	 * assignment, so listeners that react to it see the new list.
	 */
	public List<VideoYoutube> videoList;

	@Override
	protected void onPause() {
		super.onPause();
	}

	private Context context;
	private StartAppAd startAppAd;

	/**
	 * Runs only when the remove-ads flag is 0, so startAppAd stays null otherwise. If an ad is
	 * already loaded it is shown at once and the next one is preloaded; if not, one is requested
	 * and shown 500 ms after it arrives, again followed by a preload. A failed load shows nothing.
	 */
	private void initAds() {
		StartAppSDK.init(this, getResources().getString(R.string.developer_startapp_id),
				getResources().getString(R.string.startapp_id), true);
		startAppAd = new StartAppAd(this);
		if (!startAppAd.isReady()) {
			startAppAd.loadAd(new AdEventListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startAppAd.showAd();
							startAppAd.loadAd();
						}
					}, 500);
				}

				@Override
				public void onFailedToReceiveAd(Ad ad) {
				}
			});
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	/**
	 * Shows the marketing dialog at most once per announced version. The stored info is split on
	 * ";" and its first field is read as the version. For example, with "12;..." stored and 10
	 * last recorded, 12 is saved and the dialog shown, and on the next launch 12 equals the saved
	 * value, so nothing appears. An empty string returns early.
	 */
	private void checkNewApplication() {
		String newAppInfo = Preferences.getNewAppInfo(this);
		if (TextUtils.isEmpty(newAppInfo)) {
			return;
		}
		String[] parts = newAppInfo.split(";");
		// A string made only of separators, such as ";", splits into zero parts because trailing
		// empty strings are dropped, so this check matters.
		if (parts.length > 0) {
			// A first field that is not an integer makes parseInt throw NumberFormatException; the
			// version 0 is treated as no announcement.
			int latestVersion = Integer.parseInt(parts[0]);
			if (latestVersion != 0
					&& latestVersion != Preferences.getLastNewAppVersion(this)) {
				Preferences.setLastNewAppVersion(this, latestVersion);
				MarketingDialog marketingDialog = new MarketingDialog();
				marketingDialog.show(getSupportFragmentManager(), "Dialog New Application");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is visible, so video playback isn't
		// interrupted by screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main);
		FileUtils.createFolder(AppConfig.CACHE_FOLDER);

		context = this;
		// The ad SDK is set up before the components, and only for users without the remove-ads
		// flag; later Exit handling depends on the same condition.
		if (Preferences.getRemoveAdsFlag(this) == 0) {
			initAds();
		}
		initComponents();
		checkNewApplication();

		// Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole
		// activity lifetime, not just while visible.
		registerReceivers();
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.send.intent.action.NOTIFICATION_CLOSE");
		filter.addAction("com.send.intent.free.action.UPDATE_TEXT_COUNT");
		filter.addAction("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL");

		registerReceiver(receiver, filter);
	}

	/**
	 * Leaving the screen hands playback to the service in background mode, unless playback has
	 * ended or failed, in which case there is nothing to keep running.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playerService != null
				&& playerService.getState() != PlayerService.PlaybackState.END
				&& playerService.getState() != PlayerService.PlaybackState.ERROR) {
			playerService.setBackground(true);
			playerService.moveToBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// playerService may still be null on the first resume because binding is asynchronous; the
		// connection callback covers that case.
		if (playerService != null) {
			playerService.moveToForeground();
		}
	}

	private void initComponents() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}

		Intent intent = new Intent(this, PlayerService.class);
		// Starting the service as well as binding it keeps it alive beyond the binding; it is
		// stopped explicitly on Exit and in onDestroy.
		startService(intent);
		// BIND_AUTO_CREATE creates the service if needed; the reference arrives later in
		// onServiceConnected, not during this call.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		videoRepository = new VideoRepository(this);

		layoutTab = findViewById(R.id.layoutTab);
		initCountViews();

		// The count views are already hidden by initCountViews at this point.
		updateTextCount();
		loadVideos();

		initViewPager();
	}

	private void initCountViews() {
		layoutFavoriteCount = findViewById(R.id.layoutFavoriteCount);
		layoutPlaylistCount = findViewById(R.id.layoutPlaylistCount);
		layoutFavoriteCount.setVisibility(View.GONE);
		layoutPlaylistCount.setVisibility(View.GONE);
	}

	private void updateTextCount() {
	}

	/**
	 * Reads every stored video off the main thread, then announces the result by broadcast. It is
	 * called at startup and again for each REFRESH_PLAYLIST_LOCAL broadcast, each time on a new
	 * thread that replaces videoList.
	 */
	private void loadVideos() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				videoList = videoRepository.getAllVideos();

				sendBroadcast(new Intent("com.send.intent.free.action.NOTIFY_ALL_VIDEO"));
			}
		});
		thread.start();
	}

	private void initViewPager() {
		searchFragment = new SearchRootFragment();
		favoriteFragment = new FavoriteRootFragment();
		historyFragment = new HistoryRootFragment();
		playlistFragment = new PlaylistRootFragment();
		playingFragment = new PlayingRootFragment();

		fragments.add(searchFragment);
		fragments.add(favoriteFragment);
		fragments.add(historyFragment);
		fragments.add(playlistFragment);
		fragments.add(playingFragment);

		if (getPackageName().equals(AppInfo.resolve(""))) {
			viewPager = (ViewPager) findViewById(R.id.viewPager);
		}
		// With a limit equal to the page count (5), every root fragment stays alive when off
		// screen, so each tab keeps its state while the user switches.
		viewPager.setOffscreenPageLimit(fragments.size());

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any swipe between pages closes the soft keyboard, so it does not stay open over
				// a page without a text field.
				hideKeyboard();
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes select the tab; when selectTab itself calls setCurrentItem, this callback
				// re-enters selectTab with the same index and returns at once through the
				// currentTab guard.
				selectTab(position);
			}
		});

		initTabViews();
	}

	private void initTabViews() {
		iconSearch = (ImageView) findViewById(R.id.iconSearch);
		iconFavorite = (ImageView) findViewById(R.id.iconFavorite);
		iconHistory = (ImageView) findViewById(R.id.iconHistory);
		iconPlaylist = (ImageView) findViewById(R.id.iconPlaylist);
		iconPlaying = (ImageView) findViewById(R.id.iconPlaying);

		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvFavorite = (TextView) findViewById(R.id.tvFavorite);
		tvHistory = (TextView) findViewById(R.id.tvHistory);
		tvPlaylist = (TextView) findViewById(R.id.tvPlaylist);
		tvPlaying = (TextView) findViewById(R.id.tvPlaying);

		findViewById(R.id.layoutSearch).setOnClickListener(this);
		findViewById(R.id.layoutFavorite).setOnClickListener(this);
		findViewById(R.id.layoutHistory).setOnClickListener(this);
		findViewById(R.id.layoutPlaylist).setOnClickListener(this);
		findViewById(R.id.layoutPlaying).setOnClickListener(this);
		// Runs after the views above are found, since selectTab highlights them; tab 0, search, is
		// the start page.
		selectTab(0);
	}

	/**
	 * Switches the pager and highlights one icon and label, leaving the rest unselected and white.
	 * Before switching it broadcasts HIDE_FRAGMENT_ADD_TO_FAVORITE so an open add-to-favorite view
	 * is closed. The tab bar is then re-evaluated: with false it hides only on tab 4 in landscape.
	 * An index outside 0 to 4 moves the pager but changes no highlight.
	 */
	public void selectTab(int tabIndex) {
		if (currentTab == tabIndex) {
			return;
		}
		sendBroadcast(new Intent("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE"));
		currentTab = tabIndex;
		viewPager.setCurrentItem(currentTab);
		setTabBarVisible(false);
		applyFullScreenMode();

		switch (tabIndex) {
		case 0:
			iconSearch.setSelected(true);
			iconFavorite.setSelected(false);
			iconHistory.setSelected(false);
			iconPlaylist.setSelected(false);
			iconPlaying.setSelected(false);

			tvSearch.setTextColor(getResources().getColor(R.color.text_color_selected));
			tvFavorite.setTextColor(getResources().getColor(R.color.white));
			tvHistory.setTextColor(getResources().getColor(R.color.white));
			tvPlaylist.setTextColor(getResources().getColor(R.color.white));
			tvPlaying.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			// Opening the favorite tab clears its pending count; the playlist tab does the same
			// for its own count below.
			Preferences.setFavoriteCount(this, 0);
			updateTextCount();

			iconSearch.setSelected(false);
			iconFavorite.setSelected(true);
			iconHistory.setSelected(false);
			iconPlaylist.setSelected(false);
			iconPlaying.setSelected(false);

			tvSearch.setTextColor(getResources().getColor(R.color.white));
			tvFavorite.setTextColor(getResources().getColor(R.color.text_color_selected));
			tvHistory.setTextColor(getResources().getColor(R.color.white));
			tvPlaylist.setTextColor(getResources().getColor(R.color.white));
			tvPlaying.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			iconSearch.setSelected(false);
			iconFavorite.setSelected(false);
			iconHistory.setSelected(true);
			iconPlaylist.setSelected(false);
			iconPlaying.setSelected(false);

			tvSearch.setTextColor(getResources().getColor(R.color.white));
			tvFavorite.setTextColor(getResources().getColor(R.color.white));
			tvHistory.setTextColor(getResources().getColor(R.color.text_color_selected));
			tvPlaylist.setTextColor(getResources().getColor(R.color.white));
			tvPlaying.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			Preferences.setPlaylistCount(this, 0);
			updateTextCount();

			iconSearch.setSelected(false);
			iconFavorite.setSelected(false);
			iconHistory.setSelected(false);
			iconPlaylist.setSelected(true);
			iconPlaying.setSelected(false);

			tvSearch.setTextColor(getResources().getColor(R.color.white));
			tvFavorite.setTextColor(getResources().getColor(R.color.white));
			tvHistory.setTextColor(getResources().getColor(R.color.white));
			tvPlaylist.setTextColor(getResources().getColor(R.color.text_color_selected));
			tvPlaying.setTextColor(getResources().getColor(R.color.white));
			break;
		case 4:
			iconSearch.setSelected(false);
			iconFavorite.setSelected(false);
			iconHistory.setSelected(false);
			iconPlaylist.setSelected(false);
			iconPlaying.setSelected(true);

			tvSearch.setTextColor(getResources().getColor(R.color.white));
			tvFavorite.setTextColor(getResources().getColor(R.color.white));
			tvHistory.setTextColor(getResources().getColor(R.color.white));
			tvPlaylist.setTextColor(getResources().getColor(R.color.white));
			tvPlaying.setTextColor(getResources().getColor(R.color.text_color_selected));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();

		switch (v.getId()) {
		case R.id.layoutSearch:
			selectTab(0);
			break;
		case R.id.layoutFavorite:
			selectTab(1);
			break;
		case R.id.layoutHistory:
			selectTab(2);
			break;
		case R.id.layoutPlaylist:
			selectTab(3);
			break;
		case R.id.layoutPlaying:
			selectTab(4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the volume keys are consumed (true); the volume keys become broadcasts handled
		// elsewhere instead of changing system volume here. Menu and any other key return false,
		// so they are not consumed.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			handled = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			sendBroadcast(new Intent("com.send.intent.free.action.VOLUME_UP"));
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			sendBroadcast(new Intent("com.send.intent.free.action.VOLUME_DOWN"));
			break;
		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		if (currentTab == 0) {
			if (searchFragment.canExit()) {
				showOptionsDialog();
			}
		} else if (currentTab == 1) {
			if (favoriteFragment.canExit()) {
				showOptionsDialog();
			}
		} else if (currentTab == 2) {
			if (historyFragment.canExit()) {
				showOptionsDialog();
			}
		} else if (currentTab == 3) {
			if (playlistFragment.canExit()) {
				showOptionsDialog();
			}
		} else if (currentTab == 4) {
			if (playingFragment.canExit()) {
				showOptionsDialog();
			}
		} else {
			showOptionsDialog();
		}
	}

	/**
	 * Builds one of four menus from two stored flags: background play adds "Play in Background" at
	 * the front and web download adds "Web Download App" before "Exit". Item indexes shift with
	 * them, so each switch is matched to its own array. For example, "Exit" is index 5 with both
	 * flags set, 4 with one of them, and 3 with neither.
	 */
	private void showOptionsDialog() {
		if (Preferences.getBackgroundPlayFlag(this) == 1) {
			if (Preferences.getWebDownloadFlag(this) == 1) {
				final String items[] = new String[6];
				items[0] = "Play in Background";
				items[1] = "Like This Application";
				items[2] = "Share This Application";
				items[3] = "More Application";
				items[4] = "Web Download App";
				items[5] = "Exit";

				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("Select Option");
				ab.setCancelable(true);
				ab.setIcon(R.drawable.ic_launcher);

				ab.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						switch (which) {
						case 0:
							// Sends the user to the home screen rather than finishing, then moves
							// playback to the background with the same END/ERROR check as onStop.
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);

							if (playerService != null
									&& playerService.getState() != PlayerService.PlaybackState.END
									&& playerService.getState() != PlayerService.PlaybackState.ERROR) {
								playerService.setBackground(true);
								playerService.moveToBackground();
							}
							break;
						case 1:
							// Opens this app's store page; the package id comes from preferences,
							// not from getPackageName.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this)));
							startActivity(intent);
							break;
						case 2:
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
							share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this));
							share.setType("text/plain");
							startActivity(Intent.createChooser(share, "Sharing..."));
							break;
						case 3:
							Intent moreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Preferences.getDeveloperId(MainActivityPlayer.this)));
							startActivity(moreIntent);
							break;
						case 4:
							// The package name passed on is whatever AppInfo.resolve returns for
							// an empty argument.
							String packageName = AppInfo.resolve("");
							AppUtils.openWebDownload(MainActivityPlayer.this, packageName);
							break;
						case 5:
							// Exit broadcasts NOTIFICATION_CLOSE, which this activity's own
							// receiver also answers with finish, then stops the service and drops
							// the reference so later null checks skip it.
							sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
							stopService(new Intent(getApplicationContext(), PlayerService.class));
							playerService = null;
							// Same condition under which initAds created startAppAd, so the ad
							// object exists whenever this call is reached.
							if (Preferences.getRemoveAdsFlag(context) == 0) {
								startAppAd.onBackPressed();
							}
							finish();
							break;
						default:
							break;
						}
					}
				});
				AlertDialog ad = ab.create();
				ad.show();
			} else {
				final String items[] = new String[5];
				items[0] = "Play in Background";
				items[1] = "Like This Application";
				items[2] = "Share This Application";
				items[3] = "More Application";
				items[4] = "Exit";

				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("Select Option");
				ab.setCancelable(true);
				ab.setIcon(R.drawable.ic_launcher);

				ab.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						switch (which) {
						case 0:
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							if (playerService != null
									&& playerService.getState() != PlayerService.PlaybackState.END
									&& playerService.getState() != PlayerService.PlaybackState.ERROR) {
								playerService.setBackground(true);
								playerService.moveToBackground();
							}
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this)));
							startActivity(intent);
							break;
						case 2:
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
							share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this));
							share.setType("text/plain");
							startActivity(Intent.createChooser(share, "Sharing..."));
							break;
						case 3:
							Intent moreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Preferences.getDeveloperId(MainActivityPlayer.this)));
							startActivity(moreIntent);
							break;
						case 4:
							// Exit in the five-item menu without web download; it finishes before
							// notifying the ad object, which runs after finish because finish only
							// schedules the teardown.
							sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
							stopService(new Intent(getApplicationContext(), PlayerService.class));
							playerService = null;
							finish();
							if (Preferences.getRemoveAdsFlag(context) == 0) {
								startAppAd.onBackPressed();
							}
							break;
						default:
							break;
						}
					}
				});
				AlertDialog ad = ab.create();
				ad.show();
			}
		}

		else {
			if (Preferences.getWebDownloadFlag(this) == 1) {
				final String items[] = new String[5];
				items[0] = "Like This Application";
				items[1] = "Share This Application";
				items[2] = "More Application";
				items[3] = "Web Download App";
				items[4] = "Exit";

				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("Select Option");
				ab.setCancelable(true);
				ab.setIcon(R.drawable.ic_launcher);

				ab.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this)));
							startActivity(intent);
							break;
						case 1:
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
							share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this));
							share.setType("text/plain");
							startActivity(Intent.createChooser(share, "Sharing..."));
							break;
						case 2:
							Intent moreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Preferences.getDeveloperId(MainActivityPlayer.this)));
							startActivity(moreIntent);
							break;
						case 3:
							String packageName = AppInfo.resolve("");
							AppUtils.openWebDownload(MainActivityPlayer.this, packageName);
							break;
						case 4:
							sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
							stopService(new Intent(getApplicationContext(), PlayerService.class));
							playerService = null;
							finish();
							// the ad object only exists when ads were initialised
							if (startAppAd != null) {
								startAppAd.onBackPressed();
							}
							break;
						default:
							break;
						}
					}
				});
				AlertDialog ad = ab.create();
				ad.show();
			} else {
				final String items[] = new String[4];
				items[0] = "Like This Application";
				items[1] = "Share This Application";
				items[2] = "More Application";
				items[3] = "Exit";

				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("Select Option");
				ab.setCancelable(true);
				ab.setIcon(R.drawable.ic_launcher);

				ab.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this)));
							startActivity(intent);
							break;
						case 1:
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
							share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + Preferences.getStorePackage(MainActivityPlayer.this));
							share.setType("text/plain");
							startActivity(Intent.createChooser(share, "Sharing..."));
							break;
						case 2:
							Intent moreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Preferences.getDeveloperId(MainActivityPlayer.this)));
							startActivity(moreIntent);
							break;
						case 3:
							sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
							stopService(new Intent(getApplicationContext(), PlayerService.class));
							playerService = null;
							finish();
							// the ad object only exists when ads were initialised
							if (startAppAd != null) {
								startAppAd.onBackPressed();
							}
							break;
						default:
							break;
						}
					}
				});
				AlertDialog ad = ab.create();
				ad.show();
			}
		}
	}

	/**
	 * Only the playing tab in landscape may hide the tab bar, and only when asked to; in every
	 * other case the bar is shown whatever the argument. For example, rotating to landscape on tab
	 * 2 keeps the bar visible.
	 */
	public void setTabBarVisible(boolean visible) {
		if (currentTab == 4 && !isPortrait) {
			if (visible) {
				layoutTab.setVisibility(View.VISIBLE);
			} else {
				layoutTab.setVisibility(View.GONE);
			}
		} else {
			layoutTab.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The close action is matched ignoring case and the other two exactly; UPDATE_TEXT_COUNT and
	 * REFRESH_PLAYLIST_LOCAL rerun the same steps used at startup.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.send.intent.action.NOTIFICATION_CLOSE")) {
				finish();
			} else if (action.equals("com.send.intent.free.action.UPDATE_TEXT_COUNT")) {
				updateTextCount();
			} else if (action.equals("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL")) {
				loadVideos();
			}
		}
	};

	/**
	 * Runs when the activity handles rotation itself; fullscreen is applied first, then the tab
	 * bar, which is always shown in portrait and hidden in landscape only on the playing tab.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			applyFullScreenMode();
			setTabBarVisible(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
			applyFullScreenMode();
			setTabBarVisible(false);
		}
	}

	/**
	 * If no view has focus, getCurrentFocus returns null and the resulting exception is caught, so
	 * the call quietly does nothing.
	 */
	private void hideKeyboard() {
		try {
			if (inputMethodManager != null && inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception ex) {

		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			playerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for the in-process LocalBinder returned by PlayerService.
			PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
			playerService = binder.getService();
			if (playerService != null) {
				// Announces that playerService is now usable, so receivers of this broadcast can
				// read it.
				sendBroadcast(new Intent("com.send.intent.free.action.SERVICE_IS_CONNECTED"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown mirrors onCreate: the notification is closed, the started service stopped, the
		// bind and the receiver registration released, and both pending counts reset to 0.
		sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
		stopService(new Intent(getApplicationContext(), PlayerService.class));
		unbindService(serviceConnection);
		unregisterReceiver(receiver);

		Preferences.setFavoriteCount(this, 0);
		Preferences.setPlaylistCount(this, 0);

	}

	/**
	 * Portrait always restores the bars and landscape always hides them; the two setters below
	 * change window flags only when barsShown says the state actually changes.
	 */
	private void applyFullScreenMode() {
		if (isPortrait) {
			setNotFullScreen();
		} else {
			setFullScreen();
		}
	}

	private void setFullScreen() {
		if (barsShown) {
			Log.e("setNotFullScreen()", "PlayTube------------>Full Screen");

			barsShown = false;
			// Adding FULLSCREEN and clearing FORCE_NOT_FULLSCREEN together hides the status bar;
			// setNotFullScreen applies the exact reverse pair.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	private void setNotFullScreen() {
		if (!barsShown) {
			Log.e("setNotFullScreen()", "PlayTube------------> Not Full Screen");

			barsShown = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
