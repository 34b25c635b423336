/*
 * Holds the cache folder path and the service addresses; the path is computed once, from the
 * external storage root, when the class loads. Each address is read through setting, so a system
 * property with that key replaces the default at run time without a rebuild.
 */
package com.evtenor.playtuber.util;

import android.os.Environment;

public class AppConfig {

	// the one folder where played videos are cached, as <id>.mp4
	public static final String CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video_cache/";

	// prefix of a shared video link; the video id follows
	public static final String WATCH_URL = "https://www.youtube.com/watch?v=";

	// the single place settings are read: a system property, else the default
	public static String setting(String key, String def) {
		// System.getProperty returns def only when the key is unset, so a property set to an empty
		// text still wins over the default.
		return System.getProperty(key, def);
	}

	public static String dataApiUrl() {
		return setting("playtuber.dataApi", "https://www.googleapis.com/youtube/v3/");
	}

	public static String suggestUrl() {
		return setting("playtuber.suggest", "https://suggestqueries.google.com/complete/search");
	}

	public static String streamInfoUrl() {
		return setting("playtuber.streamInfo", "https://www.youtube.com/get_video_info");
	}

	// a video's thumbnail, the video id in place of %s
	public static String thumbnailUrl() {
		return setting("playtuber.thumbnail", "http://i1.ytimg.com/vi/%s/hqdefault.jpg");
	}

	// the app's own server: its address is hidden, so there is no default
	public static String appServerUrl() {
		// With the property unset this returns null; callers get no fallback address.
		return setting("playtuber.appServer", null);
	}
}
