/*
 * Downloads one video's stream to the cache folder on a new thread and broadcasts its progress. On
 * success it records the cache status and tells the player to switch to the file. The token object
 * in current marks the latest download. The loop checks it and enabled after every read, so
 * prepareAd or setEnabled(false) stops older work, which then deletes its partial file.
 */
package com.evtenor.playtuber.util;

import android.content.Context;
import android.content.Intent;

import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.youtube.StreamExtractor;
import com.evtenor.playtuber.youtube.StreamExtractor.VideoQuality;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Caches the video being played (cache mode 1): prepareAd downloads its stream to
 * AppConfig.CACHE_FOLDER + id + ".mp4" on its own thread, reports the percentage
 * (UPDATE_DOWNLOAD_STATUS), then marks the video cached (view count 1) and asks PlayerService to
 * play the file (CHANGE_TO_PLAY_LOCAL). setEnabled(false) or a newer prepareAd stops a download
 * and drops its unfinished file. No ads: the name is the caller's.
 */
public class AdManager {

	/**
	 * One instance for the app. getInstance overwrites context on every call, so a running
	 * download broadcasts through whichever context was stored last.
	 */
	private static final AdManager instance = new AdManager();

	private Context context;
	// the running download; a newer one replaces it
	private volatile Object current;
	private volatile boolean enabled;

	public static AdManager getInstance(Context context) {
		instance.context = context;
		return instance;
	}

	public void prepareAd(final VideoYoutube video) {
		final Object download = new Object();
		current = download;
		// Re-enables downloads, so a setEnabled(false) made before this call does not stop the new
		// download.
		enabled = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(video, download);
			}
		}).start();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void download(VideoYoutube video, Object download) {
		HashMap<VideoQuality, String> urls = StreamExtractor.fetchStreams(video.getVideoId(),
				Preferences.getSeparatorYT(context));
		// Prefers the Medium stream and falls back to Low; High is never used. With neither
		// present, url is null, new URL throws, and the catch leads to the file being deleted.
		String url = urls.containsKey(VideoQuality.Medium) ? urls.get(VideoQuality.Medium) : urls.get(VideoQuality.Low);
		File file = new File(AppConfig.CACHE_FOLDER + video.getVideoId() + ".mp4");
		boolean complete = true;
		try {
			URLConnection connection = new URL(url).openConnection();
			long length = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n, percent = 0;
				while ((n = in.read(buffer)) > 0) {
					if (!enabled || current != download) {
						complete = false;
						break;
					}
					out.write(buffer, 0, n);
					done += n;
					// Example: with length 20000, 8192-byte reads send 40, then 81. The last read
					// makes done equal length and sends nothing, so only the sendPercent(100)
					// after success reports completion. An unknown length of -1 sends no progress
					// at all.
					if (length > 0 && done * 100 / length > percent && done < length) {
						percent = (int) (done * 100 / length);
						sendPercent(percent);
					}
				}
			}
		} catch (Exception e) {
			complete = false;
		}
		if (!complete) {
			file.delete();
			return;
		}
		video.setCacheStatus(1);
		// stored too: PlayerService's switch copies the stored video over the playing one
		new VideoRepository(context).setCacheStatus(video, 1);
		context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
		sendPercent(100);
		context.sendBroadcast(new Intent("com.send.intent.action.CHANGE_TO_PLAY_LOCAL"));
	}

	private void sendPercent(int percent) {
		context.sendBroadcast(new Intent("com.send.intent.free.action.UPDATE_DOWNLOAD_STATUS").putExtra("percent", percent));
	}
}
