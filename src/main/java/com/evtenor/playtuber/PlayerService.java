/*
 * Plays a list of videos through one MediaPlayer in a started and bound service, reporting to the
 * app by broadcasts. Track changes run updateHistory and then playVideo, which releases the old
 * player and either prepares a cached file at once or resolves a stream address on a
 * BackgroundTask before building a new one. Player callbacks drive the state: onPrepared starts
 * playback and seeks to resumePosition, onInfo enters and leaves LOADING_MORE, onCompletion
 * advances or repeats, and onError releases. Notification buttons arrive through onStartCommand,
 * two more actions through actionReceiver, and progressRunnable sends a seekbar tick each second
 * while playing.
 */
package com.evtenor.playtuber;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AdManager;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.BackgroundTask;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.youtube.StreamExtractor;
import com.evtenor.playtuber.youtube.StreamExtractor.VideoQuality;
import com.evtenor.playtuber.widget.NotificationController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class PlayerService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener {
	public static final String LOG_TAG = null;
	/**
	 * Index into playlist of the video being played; nothing here range-checks values set from
	 * outside.
	 */
	private int playlistIndex = 0;
	private VideoRepository historyManager;
	private AdManager adManager;
	private Intent seekbarIntent;
	private Intent bufferIntent;
	private NotificationController notificationController;
	private ArrayList<VideoYoutube> playlist = null;
	private VideoYoutube currentVideo = null;
	private SurfaceHolder surfaceHolder;

	private int bufferPercent = 0;
	/**
	 * Milliseconds startPlayer seeks to once the next player starts; 0 means from the beginning.
	 * Track changes clear it and switchToLocal sets it from the current position.
	 */
	private int resumePosition = 0;
	private boolean preferHigherQuality = true;
	private boolean looping = false;
	private boolean shuffle = false;
	private boolean showNotification = false;
	/**
	 * True while a downloaded file is the source, which makes getBufferedPercent report 100
	 * whatever bufferPercent holds.
	 */
	private boolean bufferComplete = false;
	private boolean receiverRegistered = false;
	private int audioSessionId = 0;
	/**
	 * Stream addresses by quality from the latest extraction attempt; resolveStreamUrl replaces
	 * the map on each try and pickStreamUrl reads it.
	 */
	private HashMap<VideoQuality, String> qualityUrls = new HashMap<VideoQuality, String>();
	private Random random = new Random();
	/**
	 * Task resolving the stream for the most recent playVideo call; it is cancelled before a new
	 * one starts and in onDestroy.
	 */
	private BackgroundTask extractorThread = null;

	// path of a downloaded video, filled with the video id
	private String videoUrlFormat = AppConfig.CACHE_FOLDER + "%s.mp4";
	/**
	 * A close request here releases the player and hides the notification but does not stop the
	 * service; the local-play request reloads the current video at its current position.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.send.intent.action.CHANGE_TO_PLAY_LOCAL")) {
				switchToLocal();
			} else if ("com.send.intent.action.NOTIFICATION_CLOSE".equals(action)) {
				releasePlayer();
				clearNotification();
			}
		}
	};
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 3 is sent when playback fails
			if (msg.what == 3) {
				Intent intent = new Intent("com.send.intent.action.SHOW_MESSAGE");
				sendBroadcast(intent);
			}
		}
	};

	/**
	 * States this class sets: IDLE on a new player, PREPARING after prepareAsync, PREPARED and
	 * then STARTED once ready, PAUSED, LOADING_MORE while rebuffering, ERROR on failure and END
	 * after release.
	 */
	public enum PlaybackState {
		IDLE, PREPARED, PREPARING, STARTED, PAUSED, STOP, END, ERROR, LOADING_MORE
	}

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new LocalBinder();
	private MediaPlayer mediaPlayer = null;
	private final Handler handler = new Handler();
	private int bufferTimeoutMs = 5000;
	/**
	 * Starts at END, the value releasePlayer leaves, so a service with no player is neither active
	 * nor toggled by togglePlayPause.
	 */
	private PlaybackState state = PlaybackState.END;

	@Override
	public void onCreate() {
		super.onCreate();
		// These two intents are built once and resent; bufferIntent keeps the percent extra
		// prepareSource puts on it.
		seekbarIntent = new Intent("com.send.intent.action.SEEKBAR");
		bufferIntent = new Intent("com.send.intent.action.UPDATE_BUFFER");
		historyManager = new VideoRepository(this);
		notificationController = new NotificationController(
				getApplicationContext());
		registerActionReceiver();
	}

	private void registerActionReceiver() {
		// The flag keeps a second call from registering the receiver twice and tells onDestroy
		// whether there is anything to unregister.
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.send.intent.action.CHANGE_TO_PLAY_LOCAL");
			intentFilter
					.addAction("com.send.intent.action.NOTIFICATION_CLOSE");
			registerReceiver(actionReceiver, intentFilter);
			receiverRegistered = true;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent, so both the
		// intent and its action are checked.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action
						.equalsIgnoreCase("com.send.intent.action.NOTIFICATION_PLAY")) {
					togglePlayPause();
				} else if (action
						.equalsIgnoreCase("com.send.intent.action.NOTIFICATION_PREVIOUS")) {
					playPrevious();
				} else if (action
						.equalsIgnoreCase("com.send.intent.action.NOTIFICATION_NEXT")) {
					playNext();
				} else if (action
						.equalsIgnoreCase("com.send.intent.action.NOTIFICATION_CLOSE")) {
					// This broadcast also reaches actionReceiver, which releases the player and
					// clears the notification; onDestroy does the same as the service stops.
					sendBroadcast(new Intent(
							"com.send.intent.action.NOTIFICATION_CLOSE"));
					stopSelf();
				}
			}
		}
		return Service.START_STICKY;
	}

	/**
	 * An empty string comes back when the downloaded file exists and the stored status is 1;
	 * otherwise, in ad mode 1, AdManager prepares an ad for the video before extraction.
	 */
	private String resolveStreamUrl(VideoYoutube currentVideo) {
		String vId = currentVideo.getVideoId();
		String filePath = String.format(videoUrlFormat, vId);
		if (FileUtils.exists(filePath)) {
			if (this.currentVideo.getCacheStatus() == 1) {
				return "";
			}
		}

		adManager = AdManager.getInstance(getApplicationContext());
		if (Preferences.getAdMode(getApplicationContext()) == 1) {
			adManager.prepareAd(this.currentVideo);
		}
		setBufferComplete(false);
		// Up to three extraction attempts, stopping at the first non-empty map; source mode 0 uses
		// fetchStreams and any other value fetchMuxedStreams. After three empty results
		// pickStreamUrl finds no address.
		for (int i = 0; i < 3; i++) {
			if (Preferences.getSourceMode(getApplicationContext()) == 0) {
				qualityUrls = StreamExtractor.fetchStreams(vId,
						Preferences.getSeparatorYT(getApplicationContext()));
			} else {
				qualityUrls = StreamExtractor.fetchMuxedStreams(vId, Preferences
						.getSeparatorYT(getApplicationContext()));
			}
			if (!qualityUrls.isEmpty()) {
				break;
			}
		}

		return pickStreamUrl();
	}

	/**
	 * Neither the index nor the playlist is checked; resumePosition is cleared so the chosen video
	 * starts from 0.
	 */
	public void playAt(int index) {
		playlistIndex = index;
		resumePosition = 0;
		currentVideo = playlist.get(getPlaylistIndex());
		updateHistory();
		playVideo(currentVideo);

	}

	/**
	 * Without shuffle the index wraps: with three videos, index 2 moves to 0. An empty list throws
	 * in either mode.
	 */
	public void playNext() {
		if (playlist != null) {
			resumePosition = 0;
			if (shuffle) {
				// A random pick can land on the video already playing.
				setPlaylistIndex(random.nextInt(playlist.size()));
			} else {
				if (getPlaylistIndex() < playlist.size() - 1) {
					setPlaylistIndex(getPlaylistIndex() + 1);
				} else {
					setPlaylistIndex(0);
				}
			}
			currentVideo = playlist.get(getPlaylistIndex());
			updateHistory();
			playVideo(currentVideo);
		}
	}

	/**
	 * Without shuffle the index wraps backwards: at index 0 of three videos it moves to 2.
	 */
	public void playPrevious() {
		if (playlist != null) {
			resumePosition = 0;
			if (shuffle) {
				setPlaylistIndex(random.nextInt(playlist.size()));
			} else {
				if (getPlaylistIndex() > 0) {
					setPlaylistIndex(getPlaylistIndex() - 1);
				} else {
					setPlaylistIndex(playlist.size() - 1);
				}
			}
			currentVideo = playlist.get(getPlaylistIndex());
			updateHistory();
			playVideo(currentVideo);
		}
	}

	/**
	 * Callers set currentVideo first; the cache test and the notification read that field, while
	 * the extraction task resolves the argument.
	 */
	public void playVideo(final VideoYoutube video) {

		// Cancelling keeps an extraction still running for an earlier video from building a player
		// after this one.
		if (extractorThread != null) {
			extractorThread.cancel();
		}
		releasePlayer();
		sendBroadcast(new Intent(
				"com.send.intent.action.UPDATE_TITLE"));
		sendBroadcast(new Intent(
				"com.send.intent.action.UPDATE_SELECTED"));
		sendBroadcast(new Intent(
				"com.send.intent.action.STATUS_LOADING"));
		updateNotification();

		// A cached file is prepared right here on the calling thread, with ads turned off; any
		// other case goes to the background task.
		if (FileUtils.exists(String.format(videoUrlFormat,
				currentVideo.getVideoId()))
				&& currentVideo.getCacheStatus() == 1) {
			setBufferComplete(true);
			initMediaPlayer();
			prepareSource(null);
			adManager = AdManager.getInstance(getApplicationContext());
			adManager.setEnabled(false);
		} else {
			extractorThread = new BackgroundTask(null) {
				String url;

				@Override
				protected void doInBackground() {
					url = resolveStreamUrl(video);
					// The check after the slow lookup lets a cancelled request stop before it
					// creates and prepares a player.
					if (!isCancelled()) {
						initMediaPlayer();
						prepareSource(url);
					}
				}
			};
			extractorThread.start();
		}
	}

	/**
	 * The downloaded file is used when it exists and the view count is 1, as playVideo decides,
	 * whatever the ad mode. A local file reports 100% buffered straight away. Any failure releases
	 * the player, posts the error message and blocks the calling thread for two seconds.
	 */
	private void prepareSource(String streamUrl) {
		try {
			String filePath = String.format(videoUrlFormat,
					currentVideo.getVideoId());
			if (FileUtils.exists(filePath)
					&& (currentVideo.getCacheStatus() == 1)) {
				setBufferComplete(true);
				mediaPlayer.setDataSource(getApplicationContext(),
						Uri.parse(filePath));
				bufferPercent = 100;
				bufferIntent.putExtra("percent", 100);
				sendBroadcast(bufferIntent);
			} else {
				setBufferComplete(false);
				mediaPlayer.setDataSource(streamUrl);
			}

			mediaPlayer.prepareAsync();
			setState(PlayerService.PlaybackState.PREPARING);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorAndWait();
		} catch (SecurityException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorAndWait();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorAndWait();
		} catch (IOException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorAndWait();
		} catch (Exception e) {
			e.printStackTrace();
			releasePlayer();
			showErrorAndWait();
		}
	}

	/**
	 * Does nothing when a player already exists; playVideo releases first, so each load gets a new
	 * player with this class as its listener.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			setState(PlaybackState.IDLE);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setVolume(10, 10);

			if (surfaceHolder != null) {
				try {
					mediaPlayer.setDisplay(surfaceHolder);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Acts only in PAUSED, PREPARED or STARTED; while PREPARING or LOADING_MORE the button does
	 * nothing.
	 */
	public void togglePlayPause() {
		if (getState() == PlaybackState.PAUSED
				|| getState() == PlaybackState.PREPARED
				|| getState() == PlaybackState.STARTED) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					pausePlayback();
				} else {
					startPlayback();
				}
			}
		}
	}

	/**
	 * Repeated calls only remove the progress ticks again; the state becomes END only when there
	 * was a player to release.
	 */
	public void releasePlayer() {
		handler.removeCallbacks(this.progressRunnable);

		if (mediaPlayer != null) {
			state = PlaybackState.END;
			// Sent before the release and the null assignment, because getAudioSessionId returns
			// -1 once mediaPlayer is null.
			Intent i = new Intent(
					AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
			i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
			i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
			sendBroadcast(i);

			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * messageHandler runs on the thread that created the service, so when that thread is the
	 * caller the broadcast goes out only after the two-second sleep.
	 */
	private void showErrorAndWait() {
		try {
			messageHandler.sendEmptyMessage(3);
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With quality mode 1 the High address is tried first; an empty or missing one falls to Medium
	 * and then Low. For example, mode 0 with Medium and Low present gives Medium, and an empty map
	 * gives null.
	 */
	private String pickStreamUrl() {
		String url = "";
		if (preferHigherQuality) {
			if (Preferences.getQualityMode(getApplicationContext()) == 1) {
				url = qualityUrls.get(VideoQuality.High);
			}

			if (TextUtils.isEmpty(url)) {
				url = qualityUrls.get(VideoQuality.Medium);
				if (TextUtils.isEmpty(url)) {
					url = qualityUrls.get(VideoQuality.Low);
				}
			}
		} else {
			if (!TextUtils.isEmpty(qualityUrls.get(VideoQuality.High))) {
				url = qualityUrls.get(VideoQuality.Medium);
			} else {
				url = qualityUrls.get(VideoQuality.Low);
			}
		}
		return url;
	}

	/**
	 * Only a STARTED player pauses; the tick chain stops first so no seekbar update follows the
	 * pause.
	 */
	public void pausePlayback() {
		if (getState() == PlaybackState.STARTED && mediaPlayer != null) {
			stopProgressUpdates();
			state = PlaybackState.PAUSED;
			resumePosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			Intent playIntent = new Intent("com.send.intent.action.STATUS_PAUSE");
			sendBroadcast(playIntent);
			updateNotification();
		}

	}

	/**
	 * Resumes the current player in place without seeking; apart from needing a player that is not
	 * playing, it checks no state.
	 */
	public void startPlayback() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			setState(PlaybackState.STARTED);
			startProgressUpdates();
			mediaPlayer.start();
			Intent playIntent = new Intent("com.send.intent.action.STATUS_PLAY");
			sendBroadcast(playIntent);
			updateNotification();
		}

	}

	/**
	 * Ads are turned off and the receiver unregistered when registered, then the player is
	 * released and the notification cleared; destroyed is set last for onError.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		adManager = AdManager.getInstance(getApplicationContext());
		adManager.setEnabled(false);
		// a stream still being resolved builds no player after teardown
		if (extractorThread != null) {
			extractorThread.cancel();
		}
		if (receiverRegistered) {
			unregisterReceiver(actionReceiver);
			receiverRegistered = false;
		}
		releasePlayer();
		clearNotification();

		handler.removeCallbacks(progressRunnable);
		destroyed = true;
	}

	/**
	 * Set only in onDestroy; onError reads it to skip the error message after teardown.
	 */
	private boolean destroyed = false;

	/**
	 * Returning true marks the error handled, so MediaPlayer does not also call onCompletion,
	 * which here would advance the playlist. The message is shown only with a network and a live
	 * service.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		setState(PlaybackState.ERROR);
		releasePlayer();
		if (AppUtils.isNetworkAvailable(getApplicationContext()) && !destroyed) {
			showErrorAndWait();
		}
		return true;
	}

	/**
	 * Ignored unless isActive, so seeks during PREPARING or LOADING_MORE are dropped.
	 */
	public void seekTo(int position) {
		if (mediaPlayer != null && this.isActive()) {
			mediaPlayer.seekTo(position);
		}
	}

	/**
	 * Called from onPrepared. The state becomes STARTED before the seek because seekTo checks
	 * isActive; any exception is swallowed and the state may then stay PREPARED.
	 */
	public void startPlayer() {
		try {
			mediaPlayer.start();
			setState(PlaybackState.STARTED);

			if (resumePosition != 0) {
				seekTo(resumePosition);
			}

			Intent playIntent = new Intent("com.send.intent.action.STATUS_START");
			sendBroadcast(playIntent);
			updateNotification();
			// First seekbar tick after one second; releasePlayer already removed any earlier
			// chain.
			handler.postDelayed(progressRunnable, 1000);
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuffering stops the seekbar ticks and marks LOADING_MORE; when buffering ends the state
	 * returns to STARTED and the ticks resume.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			Intent playIntent = new Intent("com.send.intent.action.STATUS_LOADING_MORE");
			sendBroadcast(playIntent);
			state = PlaybackState.LOADING_MORE;
			handler.removeCallbacks(progressRunnable);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			Intent playIntent = new Intent("com.send.intent.action.STATUS_PLAY");
			sendBroadcast(playIntent);
			state = PlaybackState.STARTED;
			startProgressUpdates();
		}
		return true;
	}

	/**
	 * Without looping the next video plays, wrapping at the end; with looping the same video is
	 * loaded again from 0 through a new player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!looping) {
			playNext();
		} else {
			resumePosition = 0;
			updateHistory();
			playVideo(currentVideo);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setState(PlaybackState.PREPARED);
		startPlayer();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (percent - getBufferedPercent() < 100) {
			bufferPercent = percent;
		}
		// This broadcast goes out only in ad mode 0 and carries no percent extra; the value is
		// kept in bufferPercent for getBufferedPercent.
		if (Preferences.getAdMode(getApplicationContext()) == 0) {
			Intent bufferIntent = new Intent("com.send.intent.action.UPDATE_BUFFER");
			sendBroadcast(bufferIntent);
		}
	}

	/**
	 * Removing first keeps a single tick chain; two posts without it would send two seekbar
	 * broadcasts a second.
	 */
	private void startProgressUpdates() {
		handler.removeCallbacks(this.progressRunnable);
		handler.postDelayed(this.progressRunnable, 1000);
	}

	private void stopProgressUpdates() {
		handler.removeCallbacks(this.progressRunnable);
	}

	public void clearNotification() {
		notificationController.clear();
		setShowNotification(false);
	}

	/**
	 * Nothing is shown unless showNotification is set; the second argument is true while STARTED
	 * or LOADING_MORE and false in every other state.
	 */
	public void updateNotification() {
		if (showNotification) {
			if (getState() != PlaybackState.STARTED
					&& getState() != PlaybackState.LOADING_MORE) {
				notificationController.update(currentVideo, false);
			} else {
				notificationController.update(currentVideo, true);
			}
		}
	}

	/**
	 * -1 when there is no player or the state is not one of the four listed, such as PREPARING.
	 */
	public int getDuration() {
		if (mediaPlayer != null) {
			if (state == PlaybackState.PAUSED
					|| state == PlaybackState.PREPARED
					|| state == PlaybackState.STARTED
					|| state == PlaybackState.LOADING_MORE) {
				return mediaPlayer.getDuration();
			}
		}
		return -1;
	}

	/**
	 * PREPARED is left out here, so a prepared but not yet started player reports 0; a failing
	 * read also gives 0.
	 */
	public int getCurrentPosition() {
		int position = 0;
		if (mediaPlayer != null) {
			if (getState() == PlaybackState.PAUSED
					|| getState() == PlaybackState.STARTED
					|| state == PlaybackState.LOADING_MORE) {
				try {
					position = mediaPlayer.getCurrentPosition();
				} catch (Exception ex) {

				}
			}
		}
		return position;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	/**
	 * The holder is kept even with no player so initMediaPlayer can attach it to the next one; a
	 * null holder is passed to setDisplay too. Below Honeycomb the push-buffers type is set first.
	 */
	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		if (mediaPlayer != null) {
			try {
				if (this.surfaceHolder != null
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					this.surfaceHolder
							.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
				mediaPlayer.setDisplay(this.surfaceHolder);
			} catch (Exception ex) {

			}
		}

	}

	public ArrayList<VideoYoutube> getPlaylist() {
		return playlist;
	}

	/**
	 * Reads from playlist at playlistIndex rather than the currentVideo field; null when there is
	 * no list or it is empty.
	 */
	public VideoYoutube getCurrentVideo() {
		return (playlist != null && playlist.size() > 0) ? playlist
				.get(getPlaylistIndex()) : null;
	}

	/**
	 * A null list keeps the previous one, and with none set the get below throws; the chosen index
	 * plays from 0.
	 */
	public void setPlaylist(ArrayList<VideoYoutube> playlist, int playlistIndex) {
		if (playlist != null) {
			this.playlist = playlist;
		}
		setPlaylistIndex(playlistIndex);
		currentVideo = this.playlist.get(playlistIndex);
		resumePosition = 0;
		sendBroadcast(new Intent("com.send.intent.free.action.SET_CURRENT_PLAYLIST"));

		updateHistory();
		playVideo(currentVideo);
	}

	/**
	 * An unknown video is saved and added to the history. A known one gets its stored fields copied in
	 * and is added again when its stored history position is 0. Both refresh broadcasts go out only
	 * when something was added.
	 */
	private void updateHistory() {
		if (currentVideo != null) {
			VideoYoutube storedVideo = historyManager
					.getVideoById(currentVideo.getVideoId());
			if (storedVideo == null) {
				historyManager.saveVideo(currentVideo);
				historyManager.addToHistory(currentVideo);
				sendBroadcast(new Intent(
						"com.send.intent.free.action.UPDATE_HISTORY"));
				sendBroadcast(new Intent(
						"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
			} else {
				// Stored fields are merged into the same object that playVideo reads next.
				currentVideo.copyFrom(storedVideo);
				if (storedVideo.getHistoryPosition() == 0) {
					historyManager.addToHistory(currentVideo);
					sendBroadcast(new Intent(
							"com.send.intent.free.action.UPDATE_HISTORY"));
					sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
				}
			}
		}
	}

	private void switchToLocal() {
		// Read before playVideo releases the player, after which getCurrentPosition would return
		// 0; startPlayer seeks there on the new source.
		resumePosition = getCurrentPosition();
		updateHistory();
		playVideo(currentVideo);
	}

	/**
	 * LOADING_MORE counts as inactive, so seekTo is ignored while rebuffering.
	 */
	public boolean isActive() {
		return getState() == PlaybackState.PAUSED
				|| getState() == PlaybackState.PREPARED
				|| getState() == PlaybackState.STARTED;
	}

	public boolean isLooping() {
		return looping;
	}

	/**
	 * With no player the call is ignored and the flag stays as it was.
	 */
	public void setLooping(boolean looping) {
		if (mediaPlayer != null) {
			this.looping = looping;
			mediaPlayer.setLooping(looping);
		}
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;

	}

	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}

	/**
	 * In the background the playing video goes on with its notification shown; back in the
	 * foreground the notification goes.
	 */
	public void setBackground(boolean background) {
		setShowNotification(background);
	}

	/**
	 * Shows the notification only if setShowNotification or setBackground has already turned it
	 * on.
	 */
	public void moveToBackground() {
		updateNotification();
	}

	/**
	 * Also turns showNotification off, so later updateNotification calls show nothing.
	 */
	public void moveToForeground() {
		clearNotification();
	}

	/**
	 * Reposts itself every second until stopProgressUpdates, releasePlayer, onDestroy or a
	 * buffering start removes it from handler.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(seekbarIntent);
			handler.postDelayed(this, 1000);
		}
	};

	public PlaybackState getState() {
		return state;
	}

	public void setState(PlaybackState state) {
		this.state = state;
	}

	public int getBufferedPercent() {
		return bufferComplete ? 100 : bufferPercent;
	}

	public int getPlaylistIndex() {
		return playlistIndex;
	}

	public void setPlaylistIndex(int playlistIndex) {
		this.playlistIndex = playlistIndex;
	}

	/**
	 * -1 when no player exists or below Gingerbread, where the session id call is not available.
	 */
	public int getAudioSessionId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (mediaPlayer != null) {
				return mediaPlayer.getAudioSessionId();
			}
		}
		return -1;
	}

	public boolean isBufferComplete() {
		return bufferComplete;
	}

	public void setBufferComplete(boolean bufferComplete) {
		this.bufferComplete = bufferComplete;
	}

}
