/*
 * Every setter edits one key and calls apply, so the new value is readable at once in this process
 * while the disk write happens later. Getters open the file by name on each call, so this class
 * keeps no state of its own that could go stale.
 */
package com.evtenor.playtuber.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One settings file. Names that stand for one stored value share its key; the server's settings
 * that LoadingActivity stores are read under their readers' names. Defaults are a first start
 * without settings: launch mode 0, ads shown, no cache, no new-app record.
 */
public class Preferences {

	/**
	 * Holds the whole search history as one text, with the entries joined by newline characters.
	 */
	private static final String KEYWORDS = "keywords";
	/**
	 * Read by getAdMode, getCacheMode and getCacheNotifyMode, so one setAdmobEnable call changes
	 * all three.
	 */
	private static final String ADMOB_ENABLE = "admobEnable"; // the cache mode
	/**
	 * Only read here; no setter in this class writes it.
	 */
	private static final String REMOVE_ADS = "removeAds";
	private static final String API_KEY = "youtube_api_key";
	private static final String IS_HD = "isHD"; // quality mode
	private static final String LAUNCH_MODE = "launchMode"; // also the screen mode
	/**
	 * A record sent without an image ends in an empty last field.
	 */
	private static final String VERSION_APP = "versionApp"; // version;package;title;description;image
	private static final String SHOWN_VERSION = "shownVersion";
	private static final String IS_DOWNLOAD = "isDownload";
	private static final String DEVELOPER = "developer";
	private static final String PACKAGE_MARKETING = "packageNameMarketing";
	private static final String IS_PARSER_ONLINE = "isParserOnline";
	private static final String SEPARATOR_YT = "strSeparatorYT";
	private static final String ENABLE_PLAYER = "isEnablePlayer";

	/**
	 * Within one process, getSharedPreferences returns the same object for one name, so every
	 * method here sees the others' writes.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	/**
	 * An absent key reads as an empty text, never null, so callers test for emptiness rather than
	 * null.
	 */
	private static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	// search history, newest first
	public static List<String> loadSearchHistory(Context context) {
		String keywords = getString(context, KEYWORDS);
		// An empty text would split into one empty entry, so it maps to an empty list instead.
		// Example: rain, newline, piano gives [rain, piano]. The copy into an ArrayList makes the
		// list resizable, which the list from Arrays.asList is not.
		return TextUtils.isEmpty(keywords) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(keywords.split("\n")));
	}

	public static List<String> loadKeywords(Context context) {
		// Another name for loadSearchHistory; both names use the same key.
		return loadSearchHistory(context);
	}

	public static void saveSearchHistory(Context context, List<String> keywords) {
		// An entry that itself holds a newline comes back as two entries on the next load.
		putString(context, KEYWORDS, TextUtils.join("\n", keywords));
	}

	public static void saveKeywords(Context context, List<String> keywords) {
		saveSearchHistory(context, keywords);
	}

	public static void setConfigLoaded(Context context, boolean loaded) {
		// The configLoaded key is written here, but nothing in this class reads it.
		prefs(context).edit().putBoolean("configLoaded", loaded).apply();
	}

	public static void setAdmobEnable(Context context, int value) {
		putInt(context, ADMOB_ENABLE, value);
	}

	public static int getAdMode(Context context) {
		return getInt(context, ADMOB_ENABLE, 0);
	}

	public static int getCacheMode(Context context) {
		return getInt(context, ADMOB_ENABLE, 0);
	}

	public static int getCacheNotifyMode(Context context) {
		return getInt(context, ADMOB_ENABLE, 0);
	}

	// 0: ads shown
	public static int getAdsState(Context context) {
		return getInt(context, REMOVE_ADS, 0);
	}

	public static int getRemoveAdsFlag(Context context) {
		return getInt(context, REMOVE_ADS, 0);
	}

	public static void setSmall(Context context, String value) {
		// The small and large keys are stored, but no getter here reads them.
		putString(context, "small", value);
	}

	public static void setLarge(Context context, String value) {
		putString(context, "large", value);
	}

	public static void setPackageNameMarketing(Context context, String value) {
		putString(context, PACKAGE_MARKETING, value);
	}

	public static String getPackageId(Context context) {
		return getString(context, PACKAGE_MARKETING);
	}

	public static String getStorePackage(Context context) {
		return getString(context, PACKAGE_MARKETING);
	}

	public static void setDeveloper(Context context, String value) {
		putString(context, DEVELOPER, value);
	}

	public static String getDeveloperId(Context context) {
		return getString(context, DEVELOPER);
	}

	public static void setSeparatorYT(Context context, String value) {
		putString(context, SEPARATOR_YT, value);
	}

	// handed to the stream extractor
	public static String getSeparatorYT(Context context) {
		return getString(context, SEPARATOR_YT);
	}

	public static void setIsDownload(Context context, int value) {
		putInt(context, IS_DOWNLOAD, value);
	}

	public static int getWebDownloadFlag(Context context) {
		// getWebDownloadFlag and getWebDownloadState read the same key, so they always agree; 0
		// when unset.
		return getInt(context, IS_DOWNLOAD, 0);
	}

	public static int getWebDownloadState(Context context) {
		return getInt(context, IS_DOWNLOAD, 0);
	}

	public static void setIsParserOnline(Context context, int value) {
		putInt(context, IS_PARSER_ONLINE, value);
	}

	/**
	 * Written by setIsParserOnline. The GD variant below writes a separate key that nothing here
	 * reads.
	 */
	public static int getSourceMode(Context context) {
		return getInt(context, IS_PARSER_ONLINE, 0);
	}

	public static void setIsParserOnlineGD(Context context, int value) {
		putInt(context, "isParserOnlineGD", value);
	}

	public static void setIsHD(Context context, int value) {
		putInt(context, IS_HD, value);
	}

	public static int getQualityMode(Context context) {
		return getInt(context, IS_HD, 0);
	}

	// the screen that starts: 0 MainActivity, 1 MainActivityPlayer, else TemplateActivity
	public static void setLaunchMode(Context context, int value) {
		putInt(context, LAUNCH_MODE, value);
	}

	/**
	 * getLaunchMode and getScreenMode read the same key, so they always agree; 0 when unset.
	 */
	public static int getLaunchMode(Context context) {
		return getInt(context, LAUNCH_MODE, 0);
	}

	public static int getScreenMode(Context context) {
		return getInt(context, LAUNCH_MODE, 0);
	}

	public static void setYoutubeApiKey(Context context, String value) {
		putString(context, API_KEY, value);
	}

	public static String getApiKey(Context context) {
		return getString(context, API_KEY);
	}

	public static void setEnablePlayer(Context context, int value) {
		putInt(context, ENABLE_PLAYER, value);
	}

	public static int getBackgroundPlayFlag(Context context) {
		// Written by setEnablePlayer; 0 until a value is stored.
		return getInt(context, ENABLE_PLAYER, 0);
	}

	public static void setVersionApp(Context context, String value) {
		putString(context, VERSION_APP, value);
	}

	/**
	 * getVersionApp, getNewAppInfo and getMarketingData all return this one record, an empty text
	 * when none was stored.
	 */
	public static String getVersionApp(Context context) {
		return getString(context, VERSION_APP);
	}

	public static String getNewAppInfo(Context context) {
		return getString(context, VERSION_APP);
	}

	public static String getMarketingData(Context context) {
		return getString(context, VERSION_APP);
	}

	// the new-app version whose message was shown
	public static int getShownVersionCode(Context context) {
		// Shares its key with getLastNewAppVersion, so both setters overwrite the same value.
		return getInt(context, SHOWN_VERSION, 0);
	}

	public static void setShownVersionCode(Context context, int version) {
		putInt(context, SHOWN_VERSION, version);
	}

	public static int getLastNewAppVersion(Context context) {
		return getInt(context, SHOWN_VERSION, 0);
	}

	public static void setLastNewAppVersion(Context context, int version) {
		putInt(context, SHOWN_VERSION, version);
	}

	public static int getFavoriteCount(Context context) {
		return getInt(context, "favoriteCount", 0);
	}

	public static void setFavoriteCount(Context context, int count) {
		putInt(context, "favoriteCount", count);
	}

	public static int getPlaylistCount(Context context) {
		return getInt(context, "playlistCount", 0);
	}

	public static void setPlaylistCount(Context context, int count) {
		putInt(context, "playlistCount", count);
	}

	// next favorite order; 0 marks a video that is no favorite, so it starts at 1
	public static int getFavoriteCounter(Context context) {
		// Defaults to 1, unlike the plain counts above, which default to 0.
		return getInt(context, "sortCounter", 1);
	}

	public static void setFavoriteCounter(Context context, int counter) {
		putInt(context, "sortCounter", counter);
	}

	// next history position; 0 marks a video out of the history, so it starts at 1
	public static int getHistoryCounter(Context context) {
		// Also defaults to 1, so a first entry never takes 0, which marks a video out of the
		// history.
		return getInt(context, "queueCounter", 1);
	}

	public static void setHistoryCounter(Context context, int counter) {
		putInt(context, "queueCounter", counter);
	}
}
