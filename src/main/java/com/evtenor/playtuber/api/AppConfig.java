/*
 * Holds the three search type choices and fetches query suggestions from a suggestion service. The
 * service's base address comes from the util AppConfig class, which shares this class's name.
 */
package com.evtenor.playtuber.api;

import com.evtenor.playtuber.util.HttpHelper;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {

	public enum SearchType {
		Relevance, Playlists, Channels
	}

	/** The words that the suggestion service offers for a query (its answer is [query, [words]]); none on failure. */
	public static List<String> fetchSuggestions(String query) {
		List<String> words = new ArrayList<String>();
		try {
			// Index 1 of the answer is the word array. Any failure, whether network, encoding or
			// malformed JSON, falls into the empty catch, and the method returns whatever words
			// were added before it.
			JSONArray suggested = new JSONArray(HttpHelper.get(com.evtenor.playtuber.util.AppConfig.suggestUrl()
					+ "?client=firefox&ds=yt&q=" + URLEncoder.encode(query, "UTF-8"))).getJSONArray(1);
			for (int i = 0; i < suggested.length(); i++) {
				words.add(suggested.getString(i));
			}
		} catch (Exception e) {
		}
		return words;
	}
}
