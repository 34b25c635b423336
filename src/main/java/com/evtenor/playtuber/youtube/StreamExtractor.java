/*
 * Requests the info text for one id, decodes it as form fields, and splits the chosen stream map
 * by the separator, taken as literal text. It keeps each entry whose itag is in the given list,
 * and the itag's position picks the quality: first High, second Medium, third Low.
 */
package com.evtenor.playtuber.youtube;

import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.HttpHelper;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads a video's stream information (form-encoded, its stream maps hold entries split by the separator
 * that the settings give) and returns the stream addresses by quality.
 */
public class StreamExtractor {

	public enum VideoQuality {
		High, Medium, Low
	}

	/** The audio streams (itag 141, 140, 139). */
	public static HashMap<VideoQuality, String> fetchStreams(String videoId, String separator) {
		return fetch(videoId, separator, "adaptive_fmts", "141", "140", "139");
	}

	/** The streams that hold video and audio together (itag 22, 18, 36). */
	public static HashMap<VideoQuality, String> fetchMuxedStreams(String videoId, String separator) {
		return fetch(videoId, separator, "url_encoded_fmt_stream_map", "22", "18", "36");
	}

	private static HashMap<VideoQuality, String> fetch(String videoId, String separator, String map, String... itags) {
		HashMap<VideoQuality, String> urls = new HashMap<VideoQuality, String>();
		// A failed request gives null, and so an empty map rather than an exception.
		String info = HttpHelper.get(AppConfig.streamInfoUrl() + "?video_id=" + videoId);
		String streams = info == null ? null : form(info).get(map);
		if (streams != null) {
			for (String stream : streams.split(Pattern.quote(separator))) {
				Map<String, String> fields = form(stream);
				int quality = Arrays.asList(itags).indexOf(fields.get("itag"));
				if (quality >= 0) {
					// Example: itag 140 in fetchStreams sits at index 1, so its url goes under
					// Medium. A repeated itag keeps the last entry's url. Reordering the enum
					// would change this mapping.
					urls.put(VideoQuality.values()[quality], fields.get("url"));
				}
			}
		}
		return urls;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			// Splitting at the first = keeps any later = signs inside the value. A pair without =
			// maps to an empty value, and a malformed escape drops the pair.
			String[] kv = pair.split("=", 2);
			try {
				fields.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			} catch (Exception e) {
			}
		}
		return fields;
	}
}
