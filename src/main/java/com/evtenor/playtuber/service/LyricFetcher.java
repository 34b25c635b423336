/*
 * Looks up lyrics for a keyword over HTTP. The keyword is URL-encoded and appended to a base URL
 * from AppInfo, the response is parsed with Gson as a JSON array of Lyric, and the result is
 * returned as a mutable list. An empty response or any exception along the way yields null instead
 * of a list.
 */
package com.evtenor.playtuber.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evtenor.playtuber.entity.Lyric;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.HttpHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class LyricFetcher {
    private static String TAG = "LyricSAO";

    public static ArrayList<Lyric> fetchLyrics(Context context, String keyword) {
        String info, lyricUrl;
        try {
            // Encoding as UTF-8 lets spaces and non-ASCII characters in the keyword reach the URL
            // safely. A null keyword throws here, is caught below, and makes the method return
            // null.
            info = URLEncoder.encode(keyword, "UTF-8");
            lyricUrl = AppInfo.buildUrl("") + info;
            String response = HttpHelper.request(lyricUrl, null);

            // An empty or null body skips parsing and falls through to the null return.
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                Lyric[] lyrics = gson.fromJson(response, Lyric[].class);
                // The fixed-size array from Arrays.asList is copied into an ArrayList, so callers
                // can add to or remove from the result.
                return new ArrayList<>(Arrays.asList(lyrics));
            }
        } catch (Exception e) {
            Log.e(TAG, "fetchLyrics()", e);
        }
        return null;
    }
}
