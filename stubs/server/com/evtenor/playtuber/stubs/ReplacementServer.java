// Stand-in, for the tests and the start command only: the replacement server for every host the app talks to (see below).
package com.evtenor.playtuber.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in, for the tests and the start command only: one small HTTP server (the JDK's) on 127.0.0.1 that
 * replaces every host the app talks to: the video service's data API v3 (search, videos, playlists,
 * channels, playlistItems, commentThreads, checked against the API key of the settings), its suggestion
 * service, its stream information with the media it points at, and the app's own server (settings by
 * package, lyric search and lyric text). Every answer is computed from data.json beside this file.
 */
public class ReplacementServer {
	// the stream maps of the stream information and their itags, best quality first
	private static final String[][] FORMATS = {{"url_encoded_fmt_stream_map", "22", "18", "36"}, {"adaptive_fmts", "141", "140", "139"}};
	private static String base;
	private static JSONObject data;

	static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Starts the server once, points the app's five address settings at it and returns its base address. */
	public static synchronized String start() {
		if (base == null) {
			try {
				data = new JSONObject(new String(ReplacementServer.class.getResourceAsStream("data.json").readAllBytes(), StandardCharsets.UTF_8));
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", ReplacementServer::handle);
				server.start();
				base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		System.setProperty("playtuber.dataApi", base + "youtube/v3/");
		System.setProperty("playtuber.suggest", base + "complete/search");
		System.setProperty("playtuber.streamInfo", base + "get_video_info");
		System.setProperty("playtuber.appServer", base + "app/");
		System.setProperty("playtuber.thumbnail", base + "img/%s.png");
		return base;
	}

	/** Tells Robolectric's MediaPlayer every stream the server serves, with its video's duration. */
	public static void registerMedia() throws Exception {
		start();
		JSONArray videos = data.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			for (String[] format : FORMATS) {
				for (int q = 1; q < format.length; q++) {
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mediaUrl(videos.getJSONObject(i).getString("id"), format[q])),
							new ShadowMediaPlayer.MediaInfo(videos.getJSONObject(i).getInt("duration") * 1000, 0));
				}
			}
		}
	}

	public static String mediaUrl(String videoId, String itag) {
		return base + "media/" + videoId + "/" + itag + ".mp4";
	}

	private static void handle(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath().substring(1);
		int code = 200;
		Object body;
		try {
			Map<String, String> q = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			if (path.startsWith("youtube/v3/")) {
				body = dataApi(path.substring(11), q);
			} else if (path.equals("complete/search")) {
				body = suggestions(q.getOrDefault("q", "").toLowerCase());
			} else if (path.equals("get_video_info")) {
				body = streamInfo(q.get("video_id"));
			} else if (path.startsWith("media/")) {
				body = media(path.split("/"));
			} else if (path.startsWith("img/")) {
				body = image(path);
			} else if (path.startsWith("app/")) {
				body = appServer(path.substring(4), q);
			} else {
				throw new Failure(404, "Not Found");
			}
		} catch (Exception e) {
			code = e instanceof Failure ? ((Failure) e).code : 500;
			body = path.equals("get_video_info") ? "status=fail&reason=" + encode(e.getMessage())
					: "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
		}
		try {
			byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception ignored) {
		}
		exchange.close();
	}

	// --- the video service's data API v3

	private static Object dataApi(String resource, Map<String, String> q) throws Exception {
		boolean keyValid = false;
		JSONObject settings = data.getJSONObject("settings");
		for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
			keyValid |= settings.getJSONObject(it.next()).getString("youtube_api_key").equals(q.get("key"));
		}
		if (!keyValid) {
			throw new Failure(400, "API key not valid. Please pass a valid API key.");
		}
		List<JSONObject> items = new ArrayList<>();
		switch (resource) {
			case "search":
				items = search(q);
				break;
			case "videos":
			case "playlists":
			case "channels":
				for (String id : q.getOrDefault("id", "").split(",")) {
					JSONObject found = find(resource, id);
					if (found != null) {
						items.add(resource(resource, found));
					}
				}
				break;
			case "playlistItems":
				items = playlistItems(q.get("playlistId"));
				break;
			case "commentThreads":
				items = commentThreads(q.get("videoId"));
				break;
			default:
				throw new Failure(404, "Not Found");
		}
		int from = 0;
		try {
			// Page tokens here are "CA" and the offset of the page's first item, so with five
			// results a page the second page is asked for with CA5; the service's tokens are
			// opaque strings. A token whose text after its first two characters is not a number
			// gives a 400.
			from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken").substring(2)) : 0;
		} catch (Exception e) {
			throw new Failure(400, "The request specifies an invalid page token.");
		}
		int max = Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", q.containsKey("id") ? "50" : "5")));
		JSONObject answer = new JSONObject().put("kind", "youtube#" + resource + "ListResponse")
				.put("pageInfo", new JSONObject().put("totalResults", items.size()).put("resultsPerPage", max))
				.put("items", new JSONArray(items.subList(Math.min(from, items.size()), Math.min(from + max, items.size()))));
		return from + max < items.size() ? answer.put("nextPageToken", "CA" + (from + max)) : answer;
	}

	private static List<JSONObject> search(Map<String, String> q) throws Exception {
		String type = q.getOrDefault("type", "video");
		String related = q.get("relatedToVideoId");
		JSONObject relatedVideo = related == null ? null : find("videos", related);
		if (related != null && relatedVideo == null) {
			throw new Failure(404, "The video identified by the relatedToVideoId parameter cannot be found.");
		}
		String duration = q.getOrDefault("videoDuration", "any");
		Instant after = q.containsKey("publishedAfter") ? Instant.parse(q.get("publishedAfter")) : Instant.EPOCH;
		Map<JSONObject, Integer> scores = new IdentityHashMap<>();
		JSONArray all = data.getJSONArray(type + "s");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			int seconds = o.optInt("duration");
			// Relevance here is a simple score rather than the service's ranking. Each query word
			// adds 2 if it is in the title and 1 if it equals a tag, so "live rock" against the
			// title "Rock Live" with the tag "rock" scores 2 + 2 + 1 = 5. A related search scores
			// the tags shared with the given video and never scores that video itself. Anything
			// scoring 0 is left out.
			int score = 0;
			if (relatedVideo != null) {
				for (int t = 0; o != relatedVideo && t < o.getJSONArray("tags").length(); t++) {
					score += relatedVideo.getJSONArray("tags").toString().contains("\"" + o.getJSONArray("tags").getString(t) + "\"") ? 1 : 0;
				}
			} else {
				for (String word : q.getOrDefault("q", "").toLowerCase().split("[^\\p{L}\\p{N}]+")) {
					score += word.isEmpty() ? 0 : (o.getString("title").toLowerCase().contains(word) ? 2 : 0)
							+ (o.optJSONArray("tags") != null && o.getJSONArray("tags").toString().contains("\"" + word + "\"") ? 1 : 0);
				}
			}
			if (score > 0 && published(o).isAfter(after) && (duration.equals("any") || duration.equals(seconds < 240 ? "short" : seconds <= 1200 ? "medium" : "long"))) {
				scores.put(o, score);
			}
		}
		List<JSONObject> found = new ArrayList<>(scores.keySet());
		String order = q.getOrDefault("order", "relevance");
		found.sort(Comparator.comparingDouble(o -> order.equals("date") ? o.optDouble("age")
				: order.equals("viewCount") ? -o.optDouble("views", 0)
				: order.equals("rating") ? -o.optDouble("likes", 0) / (o.optDouble("likes", 0) + o.optDouble("dislikes", 0) + 1)
				: -scores.get(o)));
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject o : found) {
			items.add(new JSONObject().put("kind", "youtube#searchResult")
					.put("id", new JSONObject().put("kind", "youtube#" + type).put(type + "Id", o.getString("id")))
					.put("snippet", resource(type + "s", o).getJSONObject("snippet")));
		}
		return items;
	}

	private static List<JSONObject> playlistItems(String playlistId) throws Exception {
		JSONObject playlist = find("playlists", playlistId);
		JSONObject uploader = playlistId != null && playlistId.startsWith("UU") ? find("channels", "UC" + playlistId.substring(2)) : null;
		if (playlist == null && uploader == null) {
			throw new Failure(404, "The playlist identified with the request's playlistId parameter cannot be found.");
		}
		List<JSONObject> videos = new ArrayList<>();
		JSONArray all = data.getJSONArray("videos");
		for (int i = 0; i < all.length(); i++) {
			if (uploader != null && channel(all.getJSONObject(i)) == uploader) {
				videos.add(all.getJSONObject(i));
			}
		}
		videos.sort(Comparator.comparingDouble(o -> o.optDouble("age")));
		for (int i = 0; playlist != null && i < playlist.getJSONArray("videos").length(); i++) {
			videos.add(find("videos", playlist.getJSONArray("videos").getString(i)));
		}
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject video : videos) {
			items.add(new JSONObject().put("kind", "youtube#playlistItem").put("id", playlistId + "." + video.getString("id"))
					.put("snippet", resource("videos", video).getJSONObject("snippet").put("playlistId", playlistId).put("position", items.size()))
					.put("contentDetails", new JSONObject().put("videoId", video.getString("id"))));
		}
		return items;
	}

	private static List<JSONObject> commentThreads(String videoId) throws Exception {
		if (find("videos", videoId) == null) {
			throw new Failure(404, "The video identified by the videoId parameter could not be found.");
		}
		JSONArray comments = data.getJSONObject("comments").optJSONArray(videoId);
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; comments != null && i < comments.length(); i++) {
			String author = comments.getJSONArray(i).getString(0);
			items.add(new JSONObject().put("kind", "youtube#commentThread").put("id", videoId + "." + i)
					.put("snippet", new JSONObject().put("videoId", videoId).put("topLevelComment", new JSONObject()
							.put("snippet", new JSONObject().put("authorDisplayName", author).put("textDisplay", comments.getJSONArray(i).getString(1))
									.put("authorProfileImageUrl", base + "img/" + author + ".png")))));
		}
		return items;
	}

	/** A video, playlist or channel of data.json as the data API shows it. */
	private static JSONObject resource(String kind, JSONObject o) throws Exception {
		String id = o.getString("id");
		// Only the default thumbnail size is listed; the service also lists medium and high ones.
		JSONObject snippet = new JSONObject().put("publishedAt", published(o).toString()).put("title", o.getString("title"))
				.put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", base + "img/" + id + ".png")));
		JSONObject resource = new JSONObject().put("kind", "youtube#" + kind.substring(0, kind.length() - 1)).put("id", id).put("snippet", snippet);
		JSONObject owner = channel(o);
		if (owner != null) {
			snippet.put("channelId", owner.getString("id")).put("channelTitle", owner.getString("title"));
		}
		if (kind.equals("videos")) {
			int seconds = o.getInt("duration");
			JSONArray comments = data.getJSONObject("comments").optJSONArray(id);
			snippet.put("description", o.getString("title") + " #" + o.getJSONArray("tags").join(" #").replace("\"", ""))
					.put("tags", o.getJSONArray("tags")).put("categoryId", o.getString("category"));
			// Minutes and seconds are always written, so 45 seconds gives PT0M45S and 3725 gives
			// PT1H2M5S, while the service leaves out zero parts (PT45S).
			resource.put("contentDetails", new JSONObject().put("duration", "PT" + (seconds >= 3600 ? seconds / 3600 + "H" : "") + seconds % 3600 / 60 + "M" + seconds % 60 + "S"))
					.put("statistics", new JSONObject().put("viewCount", "" + o.getLong("views")).put("likeCount", "" + o.getLong("likes"))
							.put("dislikeCount", "" + o.getLong("dislikes")).put("commentCount", "" + (comments == null ? 0 : comments.length())));
		} else if (kind.equals("playlists")) {
			resource.put("contentDetails", new JSONObject().put("itemCount", o.getJSONArray("videos").length()));
		} else {
			long views = 0;
			int count = 0;
			JSONArray videos = data.getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++) {
				if (channel(videos.getJSONObject(i)) == o) {
					views += videos.getJSONObject(i).getLong("views");
					count++;
				}
			}
			resource.put("statistics", new JSONObject().put("viewCount", "" + views).put("subscriberCount", "" + o.getLong("subscribers")).put("videoCount", "" + count))
					.put("contentDetails", new JSONObject().put("relatedPlaylists", new JSONObject().put("uploads", "UU" + id.substring(2))));
		}
		return resource;
	}

	private static JSONObject find(String kind, String id) throws Exception {
		JSONArray all = data.getJSONArray(kind);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject channel(JSONObject o) throws Exception {
		return o.has("channel") ? data.getJSONArray("channels").getJSONObject(o.getInt("channel")) : null;
	}

	private static Instant published(JSONObject o) {
		// Dates move with the clock here. A video with age 1.5 was published 36 hours before each
		// request, truncated to whole seconds, so the same video shows a new publishedAt on every
		// call, unlike the service's fixed upload times.
		return Instant.now().minusSeconds((long) (o.optDouble("age") * 86400)).truncatedTo(ChronoUnit.SECONDS);
	}

	// --- the suggestion service: [query, [suggestions]]

	private static String suggestions(String query) throws Exception {
		JSONArray words = new JSONArray();
		JSONArray videos = data.getJSONArray("videos");
		for (int i = 0; !query.isEmpty() && i < videos.length(); i++) {
			JSONArray candidates = new JSONArray(videos.getJSONObject(i).getJSONArray("tags").toString()).put(videos.getJSONObject(i).getString("title").toLowerCase());
			for (int t = 0; t < candidates.length() && words.length() < 10; t++) {
				if (candidates.getString(t).contains(query) && !words.toString().contains("\"" + candidates.getString(t) + "\"")) {
					words.put(candidates.getString(t));
				}
			}
		}
		return new JSONArray().put(query).put(words).toString();
	}

	// --- stream information (form-encoded) and the media it points at

	private static String streamInfo(String videoId) throws Exception {
		JSONObject video = find("videos", videoId);
		if (video == null) {
			throw new Failure(404, "This video is unavailable.");
		}
		String separator = data.getJSONObject("settings").getJSONObject("com.evtenor.playtuber").getString("strSeparatorYT");
		StringBuilder info = new StringBuilder("status=ok&video_id=" + videoId + "&length_seconds=" + video.getInt("duration") + "&title=" + encode(video.getString("title")));
		for (String[] format : FORMATS) {
			StringBuilder map = new StringBuilder();
			for (int q = 1; q < format.length; q++) {
				map.append(q > 1 ? separator : "").append("itag=").append(format[q]).append("&type=").append(encode(format[0].startsWith("adaptive") ? "audio/mp4" : "video/mp4"))
						.append("&url=").append(encode(mediaUrl(videoId, format[q])));
			}
			info.append('&').append(format[0]).append('=').append(encode(map.toString()));
		}
		return info.toString();
	}

	private static byte[] media(String[] path) throws Exception {
		boolean known = false;
		for (String[] format : FORMATS) {
			known |= path.length == 3 && Arrays.asList(format).indexOf(path[2].replace(".mp4", "")) > 0;
		}
		if (!known || find("videos", path[1]) == null) {
			throw new Failure(404, "Not Found");
		}
		// an MP4 file of an ftyp box and an empty mdat box: Robolectric's MediaPlayer decodes nothing
		return new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
	}

	/** A thumbnail or avatar: a small PNG in a colour of its name. */
	private static byte[] image(String path) throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			// Every image here is 16 by 16 pixels of one colour taken from the path's hash,
			// whereas the service's default thumbnails are 120 by 90. The OR with 0x404040 keeps
			// each colour channel at 0x40 or above.
			image.setRGB(i % 16, i / 16, new Color(path.hashCode() | 0x404040).getRGB());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// --- the app's own server: settings by package, lyric search, lyric text

	private static String appServer(String path, Map<String, String> q) throws Exception {
		JSONArray lyrics = data.getJSONArray("lyrics");
		JSONArray found = new JSONArray();
		for (int i = 0; i < lyrics.length(); i++) {
			JSONObject lyric = lyrics.getJSONObject(i);
			String keyword = q.getOrDefault("q", "").toLowerCase();
			if (path.equals(lyric.getString("url"))) {
				return new JSONObject().put("lyric", lyric.getString("text")).toString();
			}
			if (path.equals("search") && !keyword.isEmpty() && (lyric.getString("songName") + " " + lyric.getString("singer")).toLowerCase().contains(keyword)) {
				found.put(new JSONObject(lyric.toString()).put("snippet", lyric.getString("text").split("\n")[0])
						.put("thumbnailUrl", base + "img/" + lyric.getString("url").replace('/', '-') + ".png").put("text", null));
			}
		}
		if (path.equals("search")) {
			return found.toString();
		}
		JSONObject settings = data.getJSONObject("settings").optJSONObject(path);
		if (settings == null) {
			throw new Failure(404, "Unknown package " + path);
		}
		// the launch mode that the start command chose
		settings = new JSONObject(settings.toString()).put("launchMode", Integer.getInteger("launch.mode", settings.getInt("launchMode")));
		return settings.toString().replace("{base}", base);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
