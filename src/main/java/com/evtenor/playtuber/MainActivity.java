/*
 * Hosts a five-tab screen (search, favorite, history, playlist, playing) backed by a ViewPager,
 * plus a player fragment in a frame that is either full size on the playing tab or a small
 * draggable box over the other tabs. onCreate builds everything through initViews, which adds the
 * player fragment before setupViewPager and bindTabViews select the first tab, because tab
 * selection resizes the player and asks that fragment to relayout. Tab choice flows both ways: a
 * tab click or a page swipe ends in selectTab, and currentTab is the shared state that back
 * handling, rotation and dragging all read. Other components talk to this activity through
 * broadcast actions, both received here and sent from here.
 */
package com.evtenor.playtuber;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.playtuber.adapter.MainPagerAdapter;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.fragment.FragmentNavigator;
import com.evtenor.playtuber.fragment2.FavoriteRootFragment;
import com.evtenor.playtuber.fragment2.HistoryRootFragment;
import com.evtenor.playtuber.fragment2.PlayingRootFragment;
import com.evtenor.playtuber.fragment2.PlaylistRootFragment;
import com.evtenor.playtuber.fragment2.SearchRootFragment;
import com.evtenor.playtuber.fragment3.PlayerFragment;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.DisplayUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.history.VideoRepository;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the five tab buttons and for touches on the draggable player box.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Each tab constant equals the pager page index, because setupViewPager adds the fragments in
     * order search, favorite, history, playlist, playing; history is 2 and playlist is 3 to match
     * that order.
     */
    private static final int TAB_SEARCH = 0;
    private static final int TAB_FAVORITE = 1;
    private static final int TAB_PLAYLIST = 3;
    private static final int TAB_HISTORY = 2;
    private static final int TAB_PLAYING = 4;
    /**
     * Badge containers for favorite and playlist counts; hideCountBadges hides both at startup.
     */
    private View favoriteCountLayout, playlistCountLayout;
    private ImageView searchIcon;
    private ImageView favoriteIcon;
    private ImageView historyIcon;
    private ImageView playlistIcon;
    private ImageView playingIcon;
    private TextView searchText;
    private TextView favoriteText;
    private TextView historyText;
    private TextView playlistText;
    private TextView playingText;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private SearchRootFragment searchFragment;
    private FavoriteRootFragment favoriteFragment;
    private HistoryRootFragment historyFragment;
    private PlaylistRootFragment playlistFragment;
    private PlayingRootFragment playingFragment;

    /**
     * Starts at -1 so the first selectTab call, whatever its position, passes the "tab changed"
     * check and styles the tabs.
     */
    private int currentTab = -1;
    private View tabLayout;
    /**
     * Kept in step with the device orientation by initViews and onConfigurationChanged; it decides
     * whether the tab bar may hide and how tall the drag area is.
     */
    private boolean isPortrait = true;
    private boolean isFullScreen = false;

    private ViewGroup rootLayout;
    /**
     * Navigator that places fragments into the framePlaying container; it holds the
     * PlayerFragment.
     */
    public FragmentNavigator playerFrame;
    private PlayerFragment playerFragment;
    private View dragLayout;
    /**
     * Raw screen coordinates of the finger when the current drag began, used as the origin for
     * every later move.
     */
    private int xTouch, yTouch;
    /**
     * Right and bottom margins of the player box when the current drag began; moves are applied as
     * offsets from these.
     */
    private int xMargin, yMargin;
    private View framePlaying;
    private InputMethodManager inputMethodManager;
    private VideoRepository videoRepository;
    private Context context;
    /**
     * Created only in setupAds, so it exists only when the ads state was 0 at creation; the exit
     * paths check the same state before using it.
     */
    private StartAppAd startAppAd;

    @Override
    protected void onPause() {
        super.onPause();

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void setupAds() {
        // Starts the ad SDK with the two IDs from string resources before any ad object is made.
        StartAppSDK.init(this, getResources().getString(R.string.developer_startapp_id),
                getResources().getString(R.string.startapp_id), true);
        startAppAd = new StartAppAd(this);

        // When no ad is cached yet, it loads one and shows it half a second after it arrives;
        // otherwise it shows the cached ad at once. In both paths loadAd is called right after
        // showAd to prepare the next one, and a failed load is ignored.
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
     * Shows a marketing dialog at most once per advertised version code stored in preferences.
     */
    private void checkForUpdate() {
        String info = Preferences.getNewAppInfo(this);
        if (!TextUtils.isEmpty(info)) {
            // The stored value is read as semicolon-separated fields whose first field is the
            // latest version code, for example "12;..." gives 12.
            String[] parts = info.split(";");
            // split drops trailing empty strings, so a value made only of semicolons gives an
            // empty array; this check skips that case.
            if (parts.length > 0) {
                int latestVersionCode = Integer.parseInt(parts[0]);
                // A version code of 0 means nothing to advertise.
                if (latestVersionCode != 0) {
                    int versionCode = Preferences.getShownVersionCode(this);
                    // The code is stored before the dialog is shown, so the same version is never
                    // offered again even if the dialog is dismissed.
                    if (latestVersionCode != versionCode) {
                        Preferences.setShownVersionCode(this, latestVersionCode);
                        new MarketingDialog().show(getSupportFragmentManager(), "Dialog New Application");

                    }

                }

            }

        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the screen on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_no_stream);
        FileUtils.createFolder(AppConfig.CACHE_FOLDER);
        context = this;
        int adsState = Preferences.getAdsState(this);
        // Ads are set up only when the stored ads state is 0.
        if (adsState == 0) {
            setupAds();

        }
        initViews();
        checkForUpdate();
        // Registered after initViews because the receiver's refresh action calls loadVideos, which
        // needs videoRepository created there.
        registerActionReceiver();
    }

    /**
     * Handles three app-wide actions: close finishes the activity (matched without regard to
     * case), count update refreshes the badges, and playlist refresh reloads the stored videos.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.send.intent.action.NOTIFICATION_CLOSE")) {
                finish();
            } else if (action.equals("com.send.intent.free.action.UPDATE_TEXT_COUNT")) {
                updateCounts();
            } else if (action.equals("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL")) {
                loadVideos();
            }
        }
    };

    /**
     * Paired with unregisterReceiver in onDestroy.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.send.intent.action.NOTIFICATION_CLOSE");
        intentFilter.addAction("com.send.intent.free.action.UPDATE_TEXT_COUNT");
        intentFilter.addAction("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL");
        registerReceiver(notificationReceiver, intentFilter);
    }

    /**
     * The order matters: orientation and views are read first, and the player fragment is added
     * before setupViewPager, since the first tab selection calls updatePlayerLayout, which reads
     * playerFragment.player, and updateLayoutForOrientation on that fragment.
     */
    private void initViews() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        videoRepository = new VideoRepository(this);
        tabLayout = findViewById(R.id.layoutTab);
        rootLayout = (ViewGroup) findViewById(R.id.root);
        dragLayout = findViewById(R.id.layoutDrag);
        framePlaying = findViewById(R.id.framePlaying);
        playerFrame = new FragmentNavigator(this, R.id.framePlaying);
        playerFragment = new PlayerFragment();
        // The player fragment is added once here and stays for the activity's life; tab changes
        // only resize its container.
        playerFrame.addFragment(playerFragment, true);
        // Touches on the player box go to onTouch, which drags it while it is shown small.
        dragLayout.setOnTouchListener(this);
        hideCountBadges();
        updateCounts();
        loadVideos();
        setupViewPager();
    }

    private void hideCountBadges() {
        favoriteCountLayout = findViewById(R.id.layoutFavoriteCount);
        playlistCountLayout = findViewById(R.id.layoutPlaylistCount);
        favoriteCountLayout.setVisibility(View.GONE);
        playlistCountLayout.setVisibility(View.GONE);
    }

    private void updateCounts() {
    }

    /**
     * Reads all stored videos on a background thread so the database read does not block the UI
     * thread.
     */
    private void loadVideos() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The result goes into the public videos field; the broadcast that follows tells
                // listeners the list has been replaced.
                videos = videoRepository.getAllVideos();
                sendBroadcast(new Intent("com.send.intent.free.action.NOTIFY_ALL_VIDEO"));
            }
        }).start();

    }

    /**
     * Filled by loadVideos on a worker thread; it stays null until the first load finishes.
     */
    public List<VideoYoutube> videos;

    private void setupViewPager() {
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
        if (getPackageName().equals(AppInfo.getString(""))) {
            viewPager = (ViewPager) findViewById(R.id.viewPager);

        }

        // Keeps every page alive off screen, so switching tabs never recreates a root fragment or
        // loses its state.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any page scroll closes the soft keyboard, for example one opened by the search
                // box.
                hideKeyboard();
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe ends here; when selectTab itself called setCurrentItem, currentTab
                // already matches and this second call returns at once.
                selectTab(position);
            }
        });

        bindTabViews();

    }

    // Bind tabs
    private void bindTabViews() {
        searchIcon = (ImageView) findViewById(R.id.iconSearch);
        favoriteIcon = (ImageView) findViewById(R.id.iconFavorite);
        historyIcon = (ImageView) findViewById(R.id.iconHistory);
        playlistIcon = (ImageView) findViewById(R.id.iconPlaylist);
        playingIcon = (ImageView) findViewById(R.id.iconPlaying);

        searchText = (TextView) findViewById(R.id.tvSearch);
        favoriteText = (TextView) findViewById(R.id.tvFavorite);
        historyText = (TextView) findViewById(R.id.tvHistory);
        playlistText = (TextView) findViewById(R.id.tvPlaylist);
        playingText = (TextView) findViewById(R.id.tvPlaying);

        findViewById(R.id.layoutSearch).setOnClickListener(this);
        findViewById(R.id.layoutFavorite).setOnClickListener(this);
        findViewById(R.id.layoutHistory).setOnClickListener(this);
        findViewById(R.id.layoutPlaylist).setOnClickListener(this);
        findViewById(R.id.layoutPlaying).setOnClickListener(this);

        // Runs with currentTab still -1, so the search tab is styled and the player laid out for
        // it on startup.
        selectTab(TAB_SEARCH);
    }

    @SuppressLint("ResourceAsColor")
    public void selectTab(int position) {
        if (currentTab != position) {
            // Tells listeners to hide their add-to-favorite fragment before the page changes.
            sendBroadcast(new Intent("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE"));
            currentTab = position;
            viewPager.setCurrentItem(currentTab);
            // currentTab is set first because setTabLayoutVisible reads it: passing false hides
            // the bar only on the playing tab in landscape, and every other tab keeps it visible.
            setTabLayoutVisible(false);
        } else {
            return;
        }

        switch (position) {
            case TAB_SEARCH:
                searchIcon.setSelected(true);
                favoriteIcon.setSelected(false);
                historyIcon.setSelected(false);
                playlistIcon.setSelected(false);
                playingIcon.setSelected(false);

                searchText.setTextColor(getResources().getColor(R.color.text_color_selected));
                favoriteText.setTextColor(getResources().getColor(R.color.white));
                historyText.setTextColor(getResources().getColor(R.color.white));
                playlistText.setTextColor(getResources().getColor(R.color.white));
                playingText.setTextColor(getResources().getColor(R.color.white));

                updatePlayerLayout(false);
                playerFragment.updateLayoutForOrientation(false, isPortrait);
                break;
            case TAB_FAVORITE:
                // Opening the favorite tab clears its stored new-item count before the badges
                // refresh.
                Preferences.setFavoriteCount(this, 0);
                updateCounts();
                searchIcon.setSelected(false);
                favoriteIcon.setSelected(true);
                historyIcon.setSelected(false);
                playlistIcon.setSelected(false);
                playingIcon.setSelected(false);

                searchText.setTextColor(getResources().getColor(R.color.white));
                favoriteText.setTextColor(getResources().getColor(R.color.text_color_selected));
                historyText.setTextColor(getResources().getColor(R.color.white));
                playlistText.setTextColor(getResources().getColor(R.color.white));
                playingText.setTextColor(getResources().getColor(R.color.white));

                updatePlayerLayout(false);
                playerFragment.updateLayoutForOrientation(false, isPortrait);
                break;
            case TAB_HISTORY:
                searchIcon.setSelected(false);
                favoriteIcon.setSelected(false);
                historyIcon.setSelected(true);
                playlistIcon.setSelected(false);
                playingIcon.setSelected(false);

                searchText.setTextColor(getResources().getColor(R.color.white));
                favoriteText.setTextColor(getResources().getColor(R.color.white));
                historyText.setTextColor(getResources().getColor(R.color.text_color_selected));
                playlistText.setTextColor(getResources().getColor(R.color.white));
                playingText.setTextColor(getResources().getColor(R.color.white));

                updatePlayerLayout(false);
                playerFragment.updateLayoutForOrientation(false, isPortrait);
                break;
            case TAB_PLAYLIST:
                Preferences.setPlaylistCount(this, 0);
                updateCounts();
                searchIcon.setSelected(false);
                favoriteIcon.setSelected(false);
                historyIcon.setSelected(false);
                playlistIcon.setSelected(true);
                playingIcon.setSelected(false);

                searchText.setTextColor(getResources().getColor(R.color.white));
                favoriteText.setTextColor(getResources().getColor(R.color.white));
                historyText.setTextColor(getResources().getColor(R.color.white));
                playlistText.setTextColor(getResources().getColor(R.color.text_color_selected));
                playingText.setTextColor(getResources().getColor(R.color.white));

                updatePlayerLayout(false);
                playerFragment.updateLayoutForOrientation(false, isPortrait);

                break;
            case TAB_PLAYING:
                searchIcon.setSelected(false);
                favoriteIcon.setSelected(false);
                historyIcon.setSelected(false);
                playlistIcon.setSelected(false);
                playingIcon.setSelected(true);

                searchText.setTextColor(getResources().getColor(R.color.white));
                favoriteText.setTextColor(getResources().getColor(R.color.white));
                historyText.setTextColor(getResources().getColor(R.color.white));
                playlistText.setTextColor(getResources().getColor(R.color.white));
                playingText.setTextColor(getResources().getColor(R.color.text_color_selected));

                // Only the playing tab gives the player the full screen; all other tabs pass false
                // and get the small box or nothing.
                updatePlayerLayout(true);
                playerFragment.updateLayoutForOrientation(true, isPortrait);
                break;

            default:
                break;
        }
    }


    /**
     * Sizes the player container and its drag wrapper: full fills the parent with zero margins,
     * otherwise it shows a fixed-size box in the corner only while a video is playing.
     */
    private void updatePlayerLayout(boolean full) {
        int screenWidth = DisplayUtils.getScreenWidth(this);
        // shortSide ends as the smaller screen dimension, so the corner gap is the same in both
        // orientations.
        int shortSide = DisplayUtils.getScreenHeight(this);
        if (screenWidth < shortSide) {
            shortSide = screenWidth;
        }

        if (full) {
            dragLayout.setVisibility(View.VISIBLE);
            framePlaying.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            framePlaying.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.bottomMargin = 0;
            params.rightMargin = 0;
        } else {
            // With no player object or nothing playing, the box is removed from layout instead of
            // shown empty.
            if (playerFragment.player == null || !playerFragment.player.isPlaying()) {
                dragLayout.setVisibility(View.GONE);
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                int w = getResources().getDimensionPixelSize(R.dimen.player_width);
                int h = getResources().getDimensionPixelSize(R.dimen.player_height);
                framePlaying.getLayoutParams().width = w;
                framePlaying.getLayoutParams().height = h;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
                // The corner gap is one fiftieth of the short side, for example 1080 / 50 = 21
                // pixels on a 1080 by 1920 screen.
                params.bottomMargin = shortSide / 50;
                params.rightMargin = shortSide / 50;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Any tab click closes the soft keyboard before switching.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.layoutSearch:
                selectTab(TAB_SEARCH);
                break;
            case R.id.layoutFavorite:
                selectTab(TAB_FAVORITE);
                break;
            case R.id.layoutPlaylist:
                selectTab(TAB_PLAYLIST);
                break;
            case R.id.layoutHistory:
                selectTab(TAB_HISTORY);
                break;
            case R.id.layoutPlaying:
                selectTab(TAB_PLAYING);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // Back is routed to onBackPressed, which lets the current tab handle it before any
            // exit dialog appears.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            // Volume keys are sent as broadcasts and consumed by returning true, so the player
            // side decides how to change volume instead of the system.
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendBroadcast(new Intent("com.send.intent.free.action.VOLUME_UP"));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendBroadcast(new Intent("com.send.intent.free.action.VOLUME_DOWN"));
                break;
            // Menu and every other key return false, so default key handling still runs for them.
            case KeyEvent.KEYCODE_MENU:
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Each root fragment's handleBackPress returns true when it has nothing left to undo; only
     * then is the options dialog shown. On the playing tab the player fragment decides instead.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == TAB_SEARCH) {
            boolean canExit = searchFragment.handleBackPress();
            if (canExit) {
                showOptionsDialog();

            }
        } else if (currentTab == TAB_FAVORITE) {
            boolean canExit = favoriteFragment.handleBackPress();
            if (canExit) {
                showOptionsDialog();

            }
        } else if (currentTab == TAB_HISTORY) {
            boolean canExit = historyFragment.handleBackPress();
            if (canExit) {
                showOptionsDialog();
            }
        } else if (currentTab == TAB_PLAYLIST) {
            boolean canExit = playlistFragment.handleBackPress();
            if (canExit) {
                showOptionsDialog();
            }
        } else if (currentTab == TAB_PLAYING) {
            boolean canExit = playerFragment.onBackPressed();
            if (canExit) {
                showOptionsDialog();
            }
        } else {
            // Reached while currentTab is still -1, before any tab has been selected.
            showOptionsDialog();
        }

    }

    /**
     * Offers rate, share, more apps and exit; the extra web download item appears only when the
     * web download state is 1, which moves exit from index 3 to index 4.
     */
    private void showOptionsDialog() {
        if (Preferences.getWebDownloadState(this) == 1) {
            final String options[] = {"Like This Application", "Share This Application", "More Application",
                    "Web Download App", "Exit"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Option");
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            // Opens the app's Play Store listing, built from the stored package
                            // id.
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                    + Preferences.getPackageId(MainActivity.this)));
                            startActivity(rateIntent);
                            break;
                        case 1:
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                                    + Preferences.getPackageId(MainActivity.this));
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Sharing..."));
                            break;
                        case 2:
                            // Opens the developer's Play Store page, built from the stored
                            // developer id.
                            Intent moreIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=" + Preferences.getDeveloperId(MainActivity.this)));
                            startActivity(moreIntent);
                            break;
                        case 3:
                            AppUtils.openWebDownload(MainActivity.this, AppInfo.getString(""));

                            break;
                        case 4:
                            // Exit tells other components to close, stops the player service, then
                            // finishes; the ad call is guarded because startAppAd exists only when
                            // ads were set up.
                            sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
                            stopService(new Intent(getApplicationContext(), PlayerService.class));
                            finish();
                            if (Preferences.getAdsState(context) == 0) {
                                startAppAd.onBackPressed();

                            }
                            break;

                        default:
                            break;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            // Same dialog without the web download item, so exit is at index 3.
            final String options[] = {"Like This Application", "Share This Application", "More Application", "Exit"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Option");
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW);

                            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                    + Preferences.getPackageId(MainActivity.this)));
                            startActivity(rateIntent);
                            break;
                        case 1:

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                                    + Preferences.getPackageId(MainActivity.this));
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Sharing..."));
                            break;
                        case 2:

                            Intent moreIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=" + Preferences.getDeveloperId(MainActivity.this)));
                            startActivity(moreIntent);
                            break;

                        case 3:
                            sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
                            stopService(new Intent(getApplicationContext(), PlayerService.class));
                            finish();
                            if (Preferences.getAdsState(context) == 0) {
                                startAppAd.onBackPressed();
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * The tab bar may hide only on the playing tab in landscape, giving the player the whole
     * screen; in every other state it is forced visible whatever is passed.
     */
    public void setTabLayoutVisible(boolean isVisible) {
        if (currentTab == TAB_PLAYING && !isPortrait) {
            if (isVisible) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            setTabLayoutVisible(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            setTabLayoutVisible(false);
        }
        if (currentTab == TAB_PLAYING) {
            updatePlayerLayout(true);
            playerFragment.updateLayoutForOrientation(true, isPortrait);
        } else {
            updatePlayerLayout(false);
            playerFragment.updateLayoutForOrientation(false, isPortrait);
        }

    }

    /**
     * With no focused view, getCurrentFocus returns null and the exception from using it is
     * swallowed, so the call then does nothing.
     */
    private void hideKeyboard() {
        try {
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the close broadcast before the receiver is removed, then clears both badge counts
        // so a new start shows none.
        sendBroadcast(new Intent("com.send.intent.action.NOTIFICATION_CLOSE"));
        unregisterReceiver(notificationReceiver);
        Preferences.setFavoriteCount(this, 0);
        Preferences.setPlaylistCount(this, 0);
    }

    /**
     * True between the first touch event of a gesture and its up or cancel; while false, the next
     * event records a new drag origin.
     */
    private boolean isDragging = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On the playing tab the player fills the screen, so touches are consumed without moving
        // anything.
        if (currentTab == TAB_PLAYING) {
            return true;
        }
        // The origin is taken from the first event seen, whatever its action, so a drag that
        // starts mid-gesture still begins from the current finger position.
        if (!isDragging) {
            Log.e("onTouch()", "===========>: Set XY ");
            xTouch = (int) event.getRawX();
            yTouch = (int) event.getRawY();
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            xMargin = lParams.rightMargin;
            yMargin = lParams.bottomMargin;
            isDragging = true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
            case MotionEvent.ACTION_OUTSIDE:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Log.e("onTouch()", "===========>: xTouch: " + xTouch);
                Log.e("onTouch()", "===========>: yTouch: " + yTouch);
                // The difference is origin minus current because margins grow as the finger moves
                // left or up; for example, origin x 900 with margin 20 and finger at 850 gives
                // xDiff 50 and rightMargin 70.
                int xDiff = xTouch - x;
                int yDiff = yTouch - y;

                int rightMargin = xMargin + xDiff;
                int bottomMargin = yMargin + yDiff;

                int layoutWidth = v.getMeasuredWidth();
                int layoutHeight = v.getMeasuredHeight();

                // The status bar height is looked up by its system resource name, so it can be
                // taken off the usable height in portrait.
                int statusBarHeightId = getResources().getIdentifier(
                        "status_bar_height", "dimen", "android");
                int statusBarHeight = getResources()
                        .getDimensionPixelSize(statusBarHeightId);

                screenWidth = DisplayUtils.getScreenWidth(this);
                // The usable height excludes the tab bar in both orientations and the status bar
                // only in portrait.
                if (isPortrait)
                    screenHeight = DisplayUtils.getScreenHeight(this) - tabLayout.getMeasuredHeight() - statusBarHeight;
                else
                    screenHeight = DisplayUtils.getScreenHeight(this) - tabLayout.getMeasuredHeight();

                // Each axis is checked on its own: a move that would push the box off screen on
                // one axis leaves that margin at its last value while the other axis still follows
                // the finger.
                if (rightMargin >= 0 && rightMargin + layoutWidth <= screenWidth) {
                    layoutParams.rightMargin = rightMargin;
                }
                if (bottomMargin < 0 || bottomMargin + layoutHeight > screenHeight) {
                } else {
                    layoutParams.bottomMargin = bottomMargin;
                }

                v.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
        // Redraws the root so the moved box is drawn at its new position.
        rootLayout.invalidate();
        return true;
    }

    /**
     * Scratch values for onTouch, recomputed on every move event.
     */
    private int screenWidth, screenHeight;

}
