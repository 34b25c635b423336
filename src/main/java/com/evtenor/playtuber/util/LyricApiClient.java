/*
 * Holds no state; each call makes a new HttpHelper.get request.
 */
package com.evtenor.playtuber.util;

public class LyricApiClient {

	// the body of a GET, or null on any failure
	public String get(String url) {
		return HttpHelper.get(url);
	}
}
