/*
 * Builds request URLs for the data API, fetches JSON through HttpHelper and maps the answers into
 * VideoYoutube, Channel, SearchResult and Comment objects. Every paged list runs first(list, url)
 * and then next(list): first stores the base URL under the list's key, page records that answer's
 * nextPageToken under the same key, and next appends the token to the stored URL. Search and
 * playlist pages carry only ids, so details() makes a second request by those ids before the
 * mapping methods read snippets and statistics. All paging state lives in the instance, so a next
 * call must follow a first call on the same object.
 */
package com.evtenor.playtuber.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evtenor.playtuber.entity.Channel;
import com.evtenor.playtuber.entity.SearchResult;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.HttpHelper;
import com.evtenor.playtuber.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the video service's data API (v3): searches, a playlist's videos, a video's details, related
 * videos and comments. Each list keeps the page token of its last answer for its next page; a failed
 * request gives an empty list.
 */
public class VideoFetcher {
	/**
	 * These are the keys of lastUrls and nextTokens, and each key is an independent paged list.
	 * VIDEOS, PLAYLISTS and CHANNELS also serve as resource paths in details(), for example
	 * "videos?part=…".
	 */
	private static final String VIDEOS = "videos", PLAYLISTS = "playlists", CHANNELS = "channels", PLAYLIST = "playlist",
			RELATED = "related", COMMENTS = "comments";

	private final Context context;
	/**
	 * Base URL of each list's first page, kept without a pageToken so next() can append one.
	 */
	private final Map<String, String> lastUrls = new HashMap<String, String>();
	/**
	 * Next-page token per list. It is null when the last answer had no token or failed, and a null
	 * token ends that list.
	 */
	private final Map<String, String> nextTokens = new HashMap<String, String>();
	/**
	 * Set from pageInfo.totalResults by whichever list fetched last, not only by the playlist
	 * list.
	 */
	private int totalCount;

	public VideoFetcher(Context context) {
		this.context = context;
	}

	/** order: relevance, date, viewCount or rating; date: all, today, week or month; duration: short, medium or long; "" for any. */
	public ArrayList<VideoYoutube> searchVideos(String query, String order, String date, String duration) {
		// The query is URL-encoded; order and duration are appended as given, so callers must pass
		// the service's own words.
		String url = api("search?part=snippet&type=video&maxResults=10&q=" + encode(query));
		if (!TextUtils.isEmpty(order)) {
			url += "&order=" + order;
		}
		// Only today, week and month map to day counts. Any other value, including "all" or "",
		// gives 0, and then no publishedAfter is sent.
		int days = "today".equals(date) ? 1 : "week".equals(date) ? 7 : "month".equals(date) ? 30 : 0;
		if (days > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The timestamp is formatted in UTC. The long literal keeps the product in long: 30
			// days is 2,592,000,000 ms, which exceeds int's maximum of 2,147,483,647.
			url += "&publishedAfter=" + format.format(new Date(System.currentTimeMillis() - days * 86400000L));
		}
		if (!TextUtils.isEmpty(duration)) {
			url += "&videoDuration=" + duration;
		}
		// first() stores this filtered URL under VIDEOS, so nextVideoPage repeats the same filters
		// with the new token.
		return videos(first(VIDEOS, url));
	}

	public ArrayList<VideoYoutube> nextVideoPage() {
		return videos(next(VIDEOS));
	}

	/** Playlists, each as a Channel. */
	public ArrayList<Channel> searchPlaylists(String query) {
		return playlists(first(PLAYLISTS, api("search?part=snippet&type=playlist&maxResults=10&q=" + encode(query))));
	}

	public ArrayList<Channel> nextPlaylistPage() {
		return playlists(next(PLAYLISTS));
	}

	/** Channels, each as a SearchResult whose playlistId is the channel's uploads playlist. */
	public ArrayList<SearchResult> searchChannels(String query) {
		return channels(first(CHANNELS, api("search?part=snippet&type=channel&maxResults=10&q=" + encode(query))));
	}

	public ArrayList<SearchResult> nextChannelPage() {
		return channels(next(CHANNELS));
	}

	/** The first page of a playlist's videos. */
	public ArrayList<VideoYoutube> fetchVideos(String playlistId) {
		// playlistItems carry the video id inside contentDetails, which details() reads when an
		// item has no id object. Playlist pages take 20 items, searches take 10.
		return videos(first(PLAYLIST, api("playlistItems?part=contentDetails&maxResults=20&playlistId=" + encode(playlistId))));
	}

	public ArrayList<VideoYoutube> fetchMoreVideos() {
		return videos(next(PLAYLIST));
	}

	public boolean hasMoreVideos() {
		// False before the first fetch, after the last page, and after a failed request, because
		// each of these leaves the token null.
		return nextTokens.get(PLAYLIST) != null;
	}

	/** The number of videos in the playlist of the last page fetched. */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * The details that the video info page shows, in a new VideoYoutube; the description is kept in
	 * thumbnailUrl. Null when the video can't be had.
	 */
	public VideoYoutube getVideoDetails(Activity activity, VideoYoutube video) {
		// Null here means the request failed or the id was unknown; the method then returns before
		// making the channel request.
		JSONObject found = items(json(api("videos?part=snippet,statistics&id=" + encode(video.getVideoId())))).optJSONObject(0);
		if (found == null) {
			return null;
		}
		JSONObject snippet = found.optJSONObject("snippet"), statistics = found.optJSONObject("statistics");
		// A second request fetches the channel's picture and subscriber count. If it fails, only
		// those two values stay unset and the rest of the details are still returned.
		JSONObject channel = items(json(api("channels?part=snippet,statistics&id=" + snippet.optString("channelId")))).optJSONObject(0);
		VideoYoutube details = new VideoYoutube();
		details.setVideoId(video.getVideoId());
		details.setTitle(snippet.optString("title"));
		details.setViewCount(statistics.optLong("viewCount"));
		details.setLikeCount(statistics.optLong("likeCount"));
		details.setDislikeCount(statistics.optLong("dislikeCount"));
		details.setChannelTitle(snippet.optString("channelTitle"));
		details.setThumbnailUrl(snippet.optString("description"));
		details.setCategoryId(snippet.optString("categoryId"));
		details.setPublishedAt(snippet.optString("publishedAt"));
		if (channel != null) {
			details.setSubscriberCount(channel.optJSONObject("statistics").optLong("subscriberCount"));
			details.setChannelThumbnailUrl(thumbnail(channel));
		}
		return details;
	}

	public ArrayList<VideoYoutube> getRelatedVideos(String videoId) {
		// Uses the same mapping as search results but its own RELATED token, so paging related
		// videos leaves a search's paging untouched.
		return videos(first(RELATED, api("search?part=snippet&type=video&maxResults=10&relatedToVideoId=" + encode(videoId))));
	}

	public ArrayList<VideoYoutube> getMoreRelatedVideos() {
		return videos(next(RELATED));
	}

	public ArrayList<Comment> getComments(String videoId, String apiKey) {
		// Builds its URL without api(), so the key passed by the caller is used instead of the
		// stored one.
		return comments(first(COMMENTS, AppConfig.dataApiUrl() + "commentThreads?part=snippet&maxResults=25&videoId=" + encode(videoId) + "&key=" + apiKey));
	}

	public ArrayList<Comment> getMoreComments() {
		return comments(next(COMMENTS));
	}

	private ArrayList<VideoYoutube> videos(JSONArray items) {
		ArrayList<VideoYoutube> videos = new ArrayList<VideoYoutube>();
		// details() replaces the page items with full video resources, in the order the service
		// returns them.
		for (JSONObject found : details(VIDEOS, "snippet,contentDetails,statistics", items, "videoId")) {
			JSONObject snippet = found.optJSONObject("snippet"), statistics = found.optJSONObject("statistics");
			VideoYoutube video = new VideoYoutube();
			video.setVideoId(found.optString("id"));
			video.setTitle(snippet.optString("title"));
			video.setChannelName(snippet.optString("channelTitle"));
			video.setThumbnailUrl(thumbnail(found));
			video.setViewCount(statistics.optLong("viewCount"));
			// Parses ISO 8601 durations, so PT1H2M3S gives 3600 + 120 + 3 = 3723 seconds, and
			// parts that are absent count as 0 through toInt. A value with a day part, such as
			// P1DT2H, doesn't match, and setDuration is then not called.
			Matcher duration = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(found.optJSONObject("contentDetails").optString("duration"));
			if (duration.matches()) {
				video.setDuration(toInt(duration.group(1)) * 3600 + toInt(duration.group(2)) * 60 + toInt(duration.group(3)));
			}
			// The like share of all votes, rounded down: 2 likes and 1 dislike give 200 / 3 = 66.
			// With no votes the result is 0, which avoids dividing by zero.
			long likes = statistics.optLong("likeCount"), votes = likes + statistics.optLong("dislikeCount");
			video.setLikePercent(votes == 0 ? 0 : (int) (likes * 100 / votes));
			videos.add(video);
		}
		return videos;
	}

	private ArrayList<Channel> playlists(JSONArray items) {
		ArrayList<Channel> playlists = new ArrayList<Channel>();
		for (JSONObject found : details(PLAYLISTS, "snippet,contentDetails", items, "playlistId")) {
			JSONObject snippet = found.optJSONObject("snippet");
			Channel playlist = new Channel();
			playlist.setPlaylistId(found.optString("id"));
			playlist.setTitle(snippet.optString("title"));
			playlist.setChannelTitle(snippet.optString("channelTitle"));
			playlist.setPublishedAt(snippet.optString("publishedAt"));
			playlist.setThumbnail(thumbnail(found));
			// The playlist's item count from contentDetails, filled in by the second request in
			// details().
			playlist.setVideoCount(found.optJSONObject("contentDetails").optInt("itemCount"));
			playlists.add(playlist);
		}
		return playlists;
	}

	private ArrayList<SearchResult> channels(JSONArray items) {
		ArrayList<SearchResult> channels = new ArrayList<SearchResult>();
		for (JSONObject found : details(CHANNELS, "snippet,statistics,contentDetails", items, "channelId")) {
			JSONObject snippet = found.optJSONObject("snippet"), statistics = found.optJSONObject("statistics");
			SearchResult channel = new SearchResult();
			channel.setId(found.optString("id"));
			channel.setChannelName(snippet.optString("title"));
			// The uploads playlist id, which later lets a channel be opened as a playlist.
			channel.setPlaylistId(found.optJSONObject("contentDetails").optJSONObject("relatedPlaylists").optString("uploads"));
			channel.setThumbnailUrl(thumbnail(found));
			channel.setPublishedAt(snippet.optString("publishedAt"));
			channel.setViewCount(statistics.optInt("viewCount"));
			channel.setVideoCount(statistics.optInt("videoCount"));
			channels.add(channel);
		}
		return channels;
	}

	private ArrayList<Comment> comments(JSONArray items) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		// Comment threads already contain their text, so there is no details() lookup; the snippet
		// of each thread's top-level comment is read directly.
		for (int i = 0; i < items.length(); i++) {
			JSONObject snippet = items.optJSONObject(i).optJSONObject("snippet").optJSONObject("topLevelComment").optJSONObject("snippet");
			comments.add(new Comment(snippet.optString("authorDisplayName"), snippet.optString("textDisplay"), snippet.optString("authorProfileImageUrl")));
		}
		return comments;
	}

	/** The resources (videos, playlists or channels) that the items of a search or playlist page name. */
	private List<JSONObject> details(String resource, String part, JSONArray items, String idField) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i), id = item.optJSONObject("id");
			// Search items hold the id in an id object and playlist items hold it in
			// contentDetails. The ids are joined with commas, for example a,b,c, so one request
			// covers the whole page.
			ids.append(i > 0 ? "," : "").append((id != null ? id : item.optJSONObject("contentDetails")).optString(idField));
		}
		// A page with no items makes no second request, and the result is an empty list.
		JSONArray answer = ids.length() == 0 ? new JSONArray() : items(json(api(resource + "?part=" + part + "&id=" + ids)));
		for (int i = 0; i < answer.length(); i++) {
			found.add(answer.optJSONObject(i));
		}
		return found;
	}

	/**
	 * Replaces the list's base URL; page() then overwrites its token, so an earlier paging
	 * position is dropped.
	 */
	private JSONArray first(String list, String url) {
		lastUrls.put(list, url);
		return page(list, url);
	}

	private JSONArray next(String list) {
		String token = nextTokens.get(list);
		// Without a token the list is finished, and no request is made.
		return token == null ? new JSONArray() : page(list, lastUrls.get(list) + "&pageToken=" + token);
	}

	private JSONArray page(String list, String url) {
		JSONObject answer = json(url);
		// Passing null as the default stores null when the token is missing or the request failed,
		// which ends paging for this list.
		nextTokens.put(list, answer == null ? null : answer.optString("nextPageToken", null));
		if (answer != null && answer.optJSONObject("pageInfo") != null) {
			totalCount = answer.optJSONObject("pageInfo").optInt("totalResults");
		}
		return items(answer);
	}

	private String api(String path) {
		// Every path passed in already contains a query string, so the key is appended with &.
		return AppConfig.dataApiUrl() + path + "&key=" + Preferences.getApiKey(context);
	}

	private static JSONArray items(JSONObject answer) {
		// A null answer, or one without items, becomes an empty array, so callers can loop without
		// checking for null.
		JSONArray items = answer == null ? null : answer.optJSONArray("items");
		return items == null ? new JSONArray() : items;
	}

	private static JSONObject json(String url) {
		try {
			// Any failure, whether network or JSON, becomes null, and items() turns that into an
			// empty page.
			return new JSONObject(HttpHelper.get(url));
		} catch (Exception e) {
			return null;
		}
	}

	private static String thumbnail(JSONObject resource) {
		// Address of the default-size thumbnail in the resource's snippet.
		return resource.optJSONObject("snippet").optJSONObject("thumbnails").optJSONObject("default").optString("url");
	}

	private static int toInt(String digits) {
		// Regex groups that did not take part in the match are null and count as 0.
		return digits == null ? 0 : Integer.parseInt(digits);
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
