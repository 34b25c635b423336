/*
 * Plays the current video of the host activity's PlayerService on a SurfaceView, with an overlay
 * of playback controls, a seek bar, a title and a tabbed pager of playlist, info, comment and
 * related pages. The service reports its state through broadcast intents, which playerReceiver
 * turns into view updates. Clicks, seek-bar drags and popup-menu choices call back into the
 * service. The fields surfaceHolder/surfaceReady, isSeeking, lastPosition, isLocked and isPortrait
 * carry state between the receiver, the listeners and the surface callbacks. initViews finds views
 * before building the pager, registering the receiver and attaching the surface, and onDestroy
 * unregisters the receiver.
 */
package com.evtenor.playtuber.fragment3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.PlayerService;
import com.evtenor.playtuber.PlayerService.PlaybackState;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.CurrentListAdapter;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.AddToPlaylistFragment;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.fragment.FragmentNavigator;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;
import com.evtenor.playtuber.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class PlayingFragment extends BaseFragment implements SurfaceHolder.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener {
	private TextView titleText;
	private TextView currentDuration;
	private TextView totalDuration;
	private SurfaceView videoSurface;
	protected ProgressBar loadingBar;
	private Button previousButton;
	private Button nextButton;
	private Button playPauseButton;
    private RelativeLayout lockLayout;
	private ImageView lockIcon;
	private SeekBar seekBar;

	private LinearLayout bottomLayout;
	private LinearLayout topLayout;
	private LinearLayout centerLayout;
	private CurrentListAdapter playlistAdapter;

	/**
	 * Holder last passed to the service for video output; it is set to null again when that
	 * surface is destroyed.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * Set true only at the end of findViews; updateUi and the UPDATE_SELECTED handler do nothing
	 * until then.
	 */
	private boolean viewCreated = false;
	/**
	 * True only while the user drags the seek-bar thumb, so that SEEKBAR ticks from the service do
	 * not move the thumb under the finger.
	 */
	private boolean isSeeking = false;
	private VideoRepository favoriteStore;

    private LinearLayout pagerLayout;
	private ViewPager pager;
	private PlayerPagerAdapter pagerAdapter;
	private List<BaseFragment> fragments;
	private PagerSlidingTabStrip tabStrip;

	private RelatedFragment relatedFragment;
	private VideoInfoFragment detailFragment;
	private PlaylistFragment playlistFragment;
	private CommentFragment commentFragment;
	private RelativeLayout rootLayout;
	private View messageView;
	private AddToPlaylistFragment addToPlaylistFragment;
	private FragmentNavigator fragmentContainer;
	/**
	 * Picks the portrait or landscape layout in updateLayout and decides whether updateUi shows or
	 * hides the control overlay.
	 */
	public boolean isPortrait = true;
	/**
	 * Playback position in ms taken when the overlay is shown or the popup menu opens; the SEEKBAR
	 * handler hides the overlay once playback is 5000 ms past it.
	 */
	private int lastPosition = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.edit_fragment_playing_potrait;
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// An orientation value other than portrait or landscape leaves isPortrait unchanged, and
    	// the layout is rebuilt with the previous value.
    	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		isPortrait = true;
    	} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		isPortrait = false;
    	}
    	updateLayout();
    }
    
    @Override
    protected void initViews(View view) {
        // All setup below runs only when this package-name check passes.
        if (activity.getPackageName().equals(AppInfo.getPackageName(""))) {
            favoriteStore = new VideoRepository(getActivity());

            // Hosts the add-to-playlist overlay inside this screen; handleBack and
            // HIDE_FRAGMENT_ADD_TO_FAVORITE pop it again.
            fragmentContainer = new FragmentNavigator(getActivity(), R.id.fragment_root_playing);

        	// Order matters: the receiver handlers and setupSurface use views found here, and the
        	// pager fragments must exist before updateCurrentVideo can fill them.
        	findViews(view);
        	setupPager(view);
        	registerActions();
            setupSurface();
        }
    }
    
    @Override
	public void onResume() {
		super.onResume();
        // Re-syncs every view from the service's current state, then hands the surface to the
        // service again if it is already ready.
        updateUi();
        setupSurface();
	}

    /**
     * Each action added here is matched by string in playerReceiver. The receiver is registered on
     * the activity, so it keeps running until onDestroy.
     */
    private void registerActions() {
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
        filter.addAction("com.send.intent.action.PLAY_POS");
        filter.addAction("com.send.intent.action.SET_LIST");
        getActivity().registerReceiver(playerReceiver, filter);
    }
    
    /**
     * True between surfaceChanged and surfaceDestroyed for the tracked holder; setupSurface uses
     * it to choose between passing the holder now and waiting for the callback.
     */
    protected boolean surfaceReady = false;

    /**
     * Follows one of two paths. Without a ready surface it fetches the holder and registers this
     * fragment as its callback, and surfaceChanged later gives the holder to the service. With a
     * ready surface it passes the existing holder at once, which covers a service that connects
     * after the surface exists.
     */
    private void setupSurface() {
        if (surfaceHolder == null || !surfaceReady) {
            surfaceHolder = videoSurface.getHolder();
        }else {
            if (getPlayerService() != null) {
                // Before Honeycomb (API 11) a SurfaceView that shows media needs the push-buffers
                // type; later releases set it automatically and ignore this call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                getPlayerService().setSurfaceHolder(surfaceHolder);
            }
            return;
        }
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceHolder.addCallback(this);
    }

	/**
	 * Readiness is marked here rather than in the empty surfaceCreated. If the service is still
	 * null, SERVICE_IS_CONNECTED later calls setupSurface, which takes the ready branch.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        surfaceHolder = holder;
        if (getPlayerService() != null && surfaceHolder != null) {
            getPlayerService().setSurfaceHolder(surfaceHolder);
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the tracked holder is cleared, and the service's holder is reset only if it still
        // points at this surface, so a holder set elsewhere is left in place.
        if (surfaceHolder == holder) {
            surfaceReady = false;
            if (getPlayerService() != null && getPlayerService().getSurfaceHolder() == surfaceHolder) {
                getPlayerService().setSurfaceHolder(null);
            }
            surfaceHolder = null;
        }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls also arrive here, but they only change the label while a
		// drag is in progress; the SEEKBAR handler sets the label itself.
		if (isSeeking) {
			currentDuration.setText(TimeFormat.format(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSeeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks once, on release. Progress is in ms because the max is set to the service
		// duration: releasing at 60000 of a 240000 max seeks to 60000 and shows that time.
		if (getPlayerService() != null) {
			getPlayerService().seekTo(seekBar.getProgress());
			currentDuration.setText(TimeFormat.format(seekBar.getProgress()));
			showControls();
		}
		// Cleared even without a service, so that SEEKBAR ticks update the bar again.
		isSeeking = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the video toggles the overlay, but only while a video is loaded. topLayout
		// stands for all three layouts because hideControls and showControls always change them
		// together.
		case R.id.layoutVideoPlayer:
			if (getPlayerService() != null
					&& getPlayerService().getCurrentVideo() != null) {
				if (topLayout.getVisibility() == View.GONE) {
					showControls();
				} else {
					hideControls();
				}
			}
			break;
		case R.id.btnPrevious:
			if (getPlayerService() != null) {
				getPlayerService().playPrevious();
				// Showing the overlay after an action lets the user see the result; if the overlay
				// was hidden, this also restarts the 5-second auto-hide from the current position.
				showControls();
			}
			break;
		case R.id.btnPlayPause:
			if (getPlayerService() != null) {
				getPlayerService().togglePlayPause();
				showControls();
			}
			break;
		case R.id.btnNext:
			if (getPlayerService() != null) {
				getPlayerService().playNext();
				showControls();
			}
			break;
        case R.id.btn_lock:
        	if (isLocked) {
        		unlockOrientation();
        	} else {
        		lockOrientation();
        	}
            break;
		case R.id.btn_more:
			if (getPlayerService() != null) {
				showPopupMenu(v);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pins the current orientation. The configuration orientation is combined with the display
	 * rotation: rotation 0 or 90 requests plain portrait or landscape, and 180 or 270 requests the
	 * reverse variant. For example, rotation 270 with a landscape configuration requests
	 * REVERSE_LANDSCAPE.
	 */
	private void lockOrientation() {
		if (isLocked) {
			return;
		}
        int orientation = getResources().getConfiguration().orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

		// The selected state of the icon shows that the orientation is locked.
		lockIcon.setSelected(true);
        isLocked = true;
	}
	
	private boolean isLocked = false;
	/**
	 * SCREEN_ORIENTATION_USER hands rotation back to the user's system preference.
	 */
	private void unlockOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        isLocked = false;
		lockIcon.setSelected(false);
	}
    private void showPopupMenu(View anchor) {
		if (getPlayerService() != null) {
			// Restarts the auto-hide measurement so the overlay does not vanish within 5 seconds
			// of the menu opening.
			lastPosition = getPlayerService().getCurrentPosition();
		}
		// The wrapper applies a popup style to the menu without changing the activity theme.
		final ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.StylePopupTranparent);
        final PopupMenu popupMenu = new PopupMenu(wrapper, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.mainmenu_seconde, popupMenu.getMenu());
        MenuItem actionAddFavorite = popupMenu.getMenu().findItem(R.id.actionAddFavorite);
        MenuItem actionRepeat = popupMenu.getMenu().findItem(R.id.actionRepeat);
        MenuItem actionRandom = popupMenu.getMenu().findItem(R.id.actionRandom);
        if (getPlayerService() != null && getPlayerService().getCurrentVideo() != null) {
        	// The stored copy is preferred because its favoriteOrder decides whether the item
        	// reads Add or Remove; without a stored copy the service's video is used.
        	VideoYoutube storedVideo = favoriteStore.getVideoById(getPlayerService().getCurrentVideo().getVideoId());
        	if (storedVideo != null) {
        		currentVideo = storedVideo;
        	} else {
        		currentVideo = getPlayerService().getCurrentVideo();
        	}
        }
        // A favoriteOrder above 0 means favorited, matching toggleFavorite, which sets it to 1 or
        // 0.
        if (currentVideo != null && currentVideo.getFavoriteOrder() > 0) {
        	actionAddFavorite.setTitle("Remove from Favorite");
		} else {
			actionAddFavorite.setTitle("Add to Favorite");
		}
        if (getPlayerService().isLooping()) {
        	actionRepeat.setTitle("Repeat ON");
		} else {
			actionRepeat.setTitle("Repeat OFF");
		}
        if (getPlayerService().isShuffle()) {
        	actionRandom.setTitle("Shuffle ON");
		} else {
			actionRandom.setTitle("Shuffle OFF");
		}
        // Handled items return true. An unknown id returns false, so the menu falls back to
        // default handling. currentVideo is the value chosen when the menu opened.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.actionRandom:
                    	toggleShuffle();
                        return true;
                    case R.id.actionRepeat:
                    	toggleRepeat();
                        return true;
                    case R.id.actionAddFavorite:
                    	if (currentVideo != null) {
                    		toggleFavorite(currentVideo);
                    	}
                        return true;
				case R.id.actionShare:
					share();
					return true;
					case R.id.actionDownRingtone:
						downloadRingtone();
						return true;
                }
                return false;

            }
        });
        popupMenu.show();
	}
    
    protected void downloadRingtone() {
		AppUtils.openUrl(activity, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
	}
	/**
	 * Shares the watch URL, built from AppConfig.WATCH_URL plus the video ID, as plain text
	 * through the system chooser; it returns early when no video is loaded.
	 */
	protected void share () {
		if (getPlayerService().getCurrentVideo() == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, AppConfig.WATCH_URL + getPlayerService().getCurrentVideo().getVideoId());
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "Share"));
		}
    /**
     * Set by showPopupMenu; if the service has no current video, the value from the last menu
     * opening is kept.
     */
    VideoYoutube currentVideo = null;
	/**
	 * Updates the store first, then mirrors the new state into favoriteOrder (0 or 1) so the next
	 * menu shows the right title. BOOK_MARK carries the changed video, and REFRESH_PLAYLIST_LOCAL
	 * asks listeners to reload local lists.
	 */
	protected void toggleFavorite(VideoYoutube video) {
		if (video.getFavoriteOrder() > 0) {
			favoriteStore.removeFromFavorites(video);
			video.setFavoriteOrder(0);
		} else {
			favoriteStore.addToFavorites(video);
			video.setFavoriteOrder(1);
		}
		Intent intent = new Intent("com.send.intent.free.action.BOOK_MARK");
		intent.putExtra("video", video);
		activity.sendBroadcast(intent);
		activity.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
	}
    /**
     * Does nothing without a current video; the toast names the state being switched to.
     */
    protected void toggleRepeat() {
        if (getPlayerService() != null && getPlayerService().getCurrentVideo() != null) {
            if (getPlayerService().isLooping()) {
                Toast.makeText(activity, "Repeat OFF", Toast.LENGTH_SHORT).show();
                getPlayerService().setLooping(false);
            } else {
                Toast.makeText(activity, "Repeat ON", Toast.LENGTH_SHORT).show();
                getPlayerService().setLooping(true);
            }
        }
    }
    /**
     * Same rule as toggleRepeat, applied to shuffle.
     */
    protected void toggleShuffle() {
        if (getPlayerService() != null && getPlayerService().getCurrentVideo() != null) {
            if (getPlayerService().isShuffle()) {
            	Toast.makeText(activity, "Shuffle OFF", Toast.LENGTH_SHORT).show();
                getPlayerService().setShuffle(false);
            } else {
            	Toast.makeText(activity, "Shuffle ON", Toast.LENGTH_SHORT).show();
                getPlayerService().setShuffle(true);
            }
        }
    }

	/**
	 * Reads the field of the host activity on every call, so the result is null until the activity
	 * has the service, and callers check before use. A host that is not MainActivityPlayer fails
	 * with ClassCastException.
	 */
	private PlayerService getPlayerService() {
		return ((MainActivityPlayer) activity).playerService;
	}

	/**
	 * Dispatches on the action string in one if-else chain, so each intent takes at most one
	 * branch. Actions with no branch are ignored.
	 */
	private BroadcastReceiver playerReceiver = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equalsIgnoreCase("com.send.intent.free.action.BOOK_MARK")) {

			} else if (action.equalsIgnoreCase("com.send.intent.free.action.UPDATE_DOWNLOAD_STATUS")) {
                if (getPlayerService() != null) {
                    int percent = intent.getIntExtra("percent", 0);
                    // Maps the download percent onto the bar's ms scale: 40 percent of a 200000 ms
                    // duration gives a secondary progress of 80000.
                    seekBar.setSecondaryProgress(getPlayerService().getDuration() * percent / 100);
                    // The toast appears only at 100 percent and only when the cache-notify
                    // preference is 1.
                    if (percent == 100 && Preferences.getCacheNotifyMode(context) == 1) {
                    	Toast.makeText(context, "Cache complete!", Toast.LENGTH_SHORT).show();
                    }
                }
		    // Seekbar changed
			} else if (action.equalsIgnoreCase("com.send.intent.action.SEEKBAR")) {
				// Skipped during a drag so the thumb and label follow the finger instead of
				// playback.
				if (getPlayerService() != null && !isSeeking) {
					int position = getPlayerService().getCurrentPosition();
					currentDuration.setText((TimeFormat
							.format(position)));
					seekBar.setProgress(position);
					seekBar.setMax(getPlayerService().getDuration());
					if (getPlayerService().isBufferComplete()) {
						seekBar.setSecondaryProgress(getPlayerService()
								.getDuration());
					}
					totalDuration
							.setText(TimeFormat
									.format(getPlayerService().getDuration()));
					// Auto-hides the overlay. If it was shown at 12000 ms, the first tick at 17000
					// ms or later hides it.
					if (position - lastPosition >= 5000) {
						hideControls();
					}
				}

			} else if (action.equalsIgnoreCase("com.send.intent.action.STATUS_LOADING")) {
				// A new video is loading: the spinner shows, seeking is disabled, the play icon
				// returns and the pager pages switch to the new video.
				if (getPlayerService() != null
						&& getPlayerService().getCurrentVideo() != null) {
					loadingBar.setVisibility(View.VISIBLE);
					seekBar.setEnabled(false);
					titleText
							.setText(getPlayerService().getCurrentVideo().getTitle());
					playPauseButton.setBackgroundResource(R.drawable.play_play_on);
					updateCurrentVideo();
				}
             // Update buffer
			} else if (action.equalsIgnoreCase("com.send.intent.action.UPDATE_BUFFER")) {
				if (getPlayerService() != null
						&& getPlayerService().getCurrentVideo() != null) {
					int percent = getPlayerService().getBufferedPercent();
					// The multiplication comes before the division so that integer division does
					// not drop small percentages: 25 percent of 300000 gives 75000.
					seekBar.setSecondaryProgress(percent
							* getPlayerService().getDuration() / 100);
				}
			} else if (action.equalsIgnoreCase("com.send.intent.action.STATUS_LOADING_MORE")) {
				loadingBar.setVisibility(View.VISIBLE);
				
			} else if (action.equalsIgnoreCase("com.send.intent.action.STATUS_START")) {
				// Playback is ready: any message overlay is cleared, the bar range becomes the
				// duration and the pause icon shows. The spinner stays visible unless the state is
				// STARTED or END.
				if (getPlayerService() != null) {
					// Update seekbar
					messageView.setVisibility(View.GONE);
					loadingBar.setVisibility(View.GONE);
					totalDuration
							.setText(TimeFormat
									.format(getPlayerService().getDuration()));
					seekBar.setEnabled(true);
					seekBar.setMax(getPlayerService().getDuration());
					playPauseButton.setBackgroundResource(R.drawable.play_pause_on);
					if (getPlayerService().getState() == PlaybackState.STARTED
							|| getPlayerService().getState() == PlaybackState.END) {
						loadingBar.setVisibility(View.GONE);
					} else {
						loadingBar.setVisibility(View.VISIBLE);
					}
					if (getPlayerService() != null
							&& getPlayerService().isBufferComplete()) {
						seekBar.setSecondaryProgress(getPlayerService()
								.getDuration());
					}
				}
			} else if (action.equalsIgnoreCase("com.send.intent.action.UPDATE_TITLE")) {
				if (getPlayerService() != null
						&& getPlayerService().getCurrentVideo() != null) {
					titleText
							.setText(getPlayerService().getCurrentVideo().getTitle());
					updateUi();
				}
			} else if (action.equalsIgnoreCase("com.send.intent.action.STATUS_PLAY")) {
				playPauseButton.setBackgroundResource(R.drawable.play_pause_on);
				seekBar.setEnabled(true);
				loadingBar.setVisibility(View.GONE);
			} else if (action.equalsIgnoreCase("com.send.intent.action.STATUS_PAUSE")) {
				playPauseButton.setBackgroundResource(R.drawable.play_play_on);
			} else if (action.equalsIgnoreCase("com.send.intent.action.STATUS_STOP")) {
				playPauseButton.setBackgroundResource(R.drawable.play_play_on);
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				loadingBar.setVisibility(View.VISIBLE);
	            totalDuration.setText(TimeFormat.format(0));
	            currentDuration.setText(TimeFormat.format(0));
			} else if (action.equalsIgnoreCase("com.send.intent.action.NOTIFICATION_CLOSE")) {
				playPauseButton.setBackgroundResource(R.drawable.play_play_on);
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				loadingBar.setVisibility(View.GONE);
	            totalDuration.setText(TimeFormat.format(0));
	            currentDuration.setText(TimeFormat.format(0));
			}
			else if (action.equals("com.send.intent.free.action.SET_CURRENT_PLAYLIST")) {
				// Refills the list adapter from the service's current playlist.
				if (getPlayerService() != null) {
					playlistAdapter
							.setItems(getPlayerService().getPlaylist());
				}
			} else if (action.equals("com.send.intent.action.UPDATE_SELECTED")) {
				// Waits for viewCreated so the adapter exists before a selection is set.
				if (getPlayerService() != null && viewCreated) {
					int pos = getPlayerService().getPlaylistIndex();
					playlistAdapter.setSelectedPosition(pos);
				}
			} else if (action.equals("com.send.intent.action.SHOW_MESSAGE")) {
				// The message overlay replaces the spinner; STATUS_START hides it again.
				messageView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			} else if (action.equals("com.send.intent.free.action.SERVICE_IS_CONNECTED")) {
				// Finishes a surface hand-off that was deferred because the service connected
				// after the surface was ready.
				setupSurface();
			} else if (action
					.equals("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
				// Pops the add-to-playlist overlay only if it is showing.
				if (addToPlaylistFragment != null
						&& addToPlaylistFragment.isVisible() && fragmentContainer != null) {
                    fragmentContainer.popBackStack();
				}
			} else if (action.equals("com.send.intent.action.SET_LIST")) {
				// Replaces the service playlist with the extra list and starts at pos, which
				// defaults to 0. An empty list is ignored. The pager returns to tab 0, the
				// playlist page.
				ArrayList<VideoYoutube> playList = intent
						.getParcelableArrayListExtra("list");
				int pos = intent.getIntExtra("pos", 0);
				if (playList.size() > 0 && getPlayerService() != null) {
					getPlayerService().setPlaylist(playList, pos);
					pager.setCurrentItem(0);
				}
			} else if (action.equals("com.send.intent.action.PLAY_POS")) {
				int pos = intent.getIntExtra("pos", 0);
				if (getPlayerService() != null) {
					getPlayerService().playAt(pos);
				}
			} else if (action
					.equals("com.send.intent.free.action.ADD_TO_PLAYLIST_PLAYING")) {
				// Each request creates a new AddToPlaylistFragment, which is added through
				// fragmentContainer so that handleBack or HIDE_FRAGMENT_ADD_TO_FAVORITE can pop
				// it.
				VideoYoutube video = intent
						.getParcelableExtra("video");
				if (video != null) {
					addToPlaylistFragment = new AddToPlaylistFragment(
							video);
                    fragmentContainer.addFragment(addToPlaylistFragment, true);
				}
			}
		}

	};

	/**
	 * Finds the views, wires the listeners and applies the orientation layout. The overlay starts
	 * hidden and the spinner visible until the service sends its first broadcasts. viewCreated is
	 * set last to mark the views as usable.
	 */
	private void findViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRootVideoPlayer);
        pagerLayout = (LinearLayout) view.findViewById(R.id.layoutViewPager);

		messageView = view.findViewById(R.id.layoutMessage);

		playlistAdapter = new CurrentListAdapter(activity);

		titleText = (TextView) view.findViewById(R.id.tv_title_play);
		currentDuration = (TextView) view.findViewById(R.id.tvCurrentDuration);
		totalDuration = (TextView) view.findViewById(R.id.tvTotalDuration);

		videoSurface = (SurfaceView) view.findViewById(R.id.svVideoPlayer);
		loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		loadingBar.setVisibility(View.GONE);

		previousButton = (Button) view.findViewById(R.id.btnPrevious);
		nextButton = (Button) view.findViewById(R.id.btnNext);
		playPauseButton = (Button) view.findViewById(R.id.btnPlayPause);
        lockLayout = (RelativeLayout) view.findViewById(R.id.btn_lock);
        lockIcon = (ImageView) view.findViewById(R.id.image_lock);

		seekBar = (SeekBar) view.findViewById(R.id.seekbar);

		view.findViewById(R.id.layoutVideoPlayer).setOnClickListener(this);
		bottomLayout = (LinearLayout) view.findViewById(R.id.layoutBottom);
		topLayout = (LinearLayout) view.findViewById(R.id.layoutTop);
		centerLayout = (LinearLayout) view.findViewById(R.id.layoutCenter);

		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
        lockLayout.setOnClickListener(this);
		view.findViewById(R.id.btn_more).setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

        // Any value other than landscape counts as portrait here, including an undefined
        // orientation.
        isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        updateLockVisibility();
        updateLayout();
		bottomLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		centerLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		viewCreated = true;
	}
	
	/**
	 * Fully re-syncs from the service. It does nothing without a service, a current video or
	 * created views.
	 */
	private void updateUi() {
		if (getPlayerService() == null
				|| getPlayerService().getCurrentVideo() == null
				|| !viewCreated) {
			return;
		}

		currentDuration.setText(TimeFormat.format(getPlayerService()
				.getCurrentPosition()));
		totalDuration.setText(TimeFormat.format(getPlayerService().getDuration()));
		seekBar.setProgress(getPlayerService().getCurrentPosition());
		seekBar.setMax(getPlayerService().getDuration());

		if (getPlayerService().isBufferComplete()) {
			seekBar.setSecondaryProgress(getPlayerService().getDuration());
		}

		// The pause icon shows while the state is STARTED or LOADING_MORE, and the play icon
		// otherwise.
		if (getPlayerService().getState() == PlaybackState.STARTED
				|| getPlayerService().getState() == PlaybackState.LOADING_MORE) {
			playPauseButton.setBackgroundResource(R.drawable.play_pause_on);
		} else {
			playPauseButton.setBackgroundResource(R.drawable.play_play_on);
		}

		// Only STARTED hides the spinner, so LOADING_MORE shows the spinner together with the
		// pause icon.
		if (getPlayerService().getState() != PlaybackState.STARTED) {
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
		}
		if (getPlayerService().getCurrentVideo() != null) {
			titleText.setText(getPlayerService().getCurrentVideo().getTitle());
		}
		playlistAdapter.setSelectedPosition(getPlayerService()
				.getPlaylistIndex());
		playlistAdapter.setItems(getPlayerService().getPlaylist());
		// In portrait the overlay is shown; in landscape it is hidden so the video alone fills the
		// screen.
		if (isPortrait) {
			showControls();
		} else {
			hideControls();
		}
	}



	/**
	 * Checking the visibility first means the activity's tab bar is hidden and the layouts change
	 * only when the overlay actually goes from shown to hidden.
	 */
	protected void hideControls() {
		if (topLayout.getVisibility() == View.VISIBLE) {
			((MainActivityPlayer) activity).setTabBarVisible(false);
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			centerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * lastPosition is reset only on a real hidden-to-shown change, so repeated calls while the
	 * overlay is visible do not put off the auto-hide.
	 */
	protected void showControls() {
		if (topLayout.getVisibility() == View.GONE) {
			bottomLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			centerLayout.setVisibility(View.VISIBLE);
			if (getPlayerService() != null) {
				lastPosition = getPlayerService().getCurrentPosition();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		getPlayerService().setPlaylist(null, pos);
	}

	/**
	 * Returns false after popping a visible add-to-playlist overlay, so the caller knows the back
	 * press was consumed; it returns true when the caller may handle back as usual.
	 */
	public boolean handleBack() {
		boolean isEnableBack = true;
		if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
			isEnableBack = false;
            fragmentContainer.popBackStack();
		}
		return isEnableBack;
	}

	/**
	 * Reads the playlist index once and gives that video to the info and related pages, its ID to
	 * the comments page, and the whole list with the index to the playlist page. The pager
	 * fragments must exist and the index must be valid for the list.
	 */
	private void updateCurrentVideo() {
		if (getPlayerService() != null) {
			int pos = getPlayerService().getPlaylistIndex();
			detailFragment.setVideo(getPlayerService().getPlaylist().get(pos));
			relatedFragment.setVideo(getPlayerService().getPlaylist().get(pos));
			commentFragment.setVideoId(getPlayerService().getPlaylist().get(pos).getVideoId());
			playlistFragment.setPlaylist(getPlayerService().getPlaylist(), pos);
		}
	}

	/**
	 * The tab order is playlist, info, comments, related, which is why SET_LIST selects item 0 to
	 * show the playlist.
	 */
	private void setupPager(View view) {
		// fragment
		playlistFragment = new PlaylistFragment();
		detailFragment = new VideoInfoFragment();
		commentFragment = new CommentFragment();
		relatedFragment = new RelatedFragment();

		// add fragment to list
		fragments = new ArrayList<BaseFragment>();
		fragments.add(playlistFragment);
		fragments.add(detailFragment);
		fragments.add(commentFragment);
		fragments.add(relatedFragment);

		pager = (ViewPager) view.findViewById(R.id.player_pager);
		// The limit equals the page count, so all four pages stay alive and updateCurrentVideo
		// reaches pages that are not on screen.
		pager.setOffscreenPageLimit(fragments.size());
		pagerAdapter = new PlayerPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);

		tabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.player_tapstrip);
		tabStrip.setViewPager(pager);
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

		// check playlist
		if (getPlayerService() != null
				&& getPlayerService().getCurrentVideo() != null) {
			updateCurrentVideo();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerActions in initViews.
		activity.unregisterReceiver(playerReceiver);
	}
	
	/**
	 * Height of a 1280x720-proportioned frame for the given width; integer division truncates, so
	 * a width of 1080 gives 607.
	 */
	public int scaleToHeight(int width) {
		return (width * 720) / 1280;
	}

    DisplayMetrics metrics;

    /**
     * In portrait, the video area is 16:9 of the screen width with the pager below it, and the
     * lock button is hidden.
     */
    private void setPortraitLayout() {
        pagerLayout.setVisibility(View.VISIBLE);
        lockLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.height = scaleToHeight(metrics.widthPixels);
        rootLayout.setLayoutParams(params);

    }

    /**
     * In landscape, the video area fills the parent, the pager is hidden and the lock button is
     * offered.
     */
    private void setLandscapeLayout() {

        lockLayout.setVisibility(View.VISIBLE);
        pagerLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

    }
    
    private void updateLayout() {
    	if (isPortrait) {
    		setPortraitLayout();
    	} else {
    		setLandscapeLayout();
    	}
    }

    /**
     * The lock button is offered for every orientation except portrait.
     */
    private void updateLockVisibility() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lockLayout.setVisibility(View.GONE);
        } else {
            lockLayout.setVisibility(View.VISIBLE);
        }
    }
}
