/*
 * Fetches a whole response body as one UTF-8 string. The \A delimiter makes the scanner's single
 * token the entire stream, and an empty body yields an empty text rather than null.
 */
package com.evtenor.playtuber.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class HttpHelper {

	public static String get(String url) {
		return request(url, null);
	}

	// the body of a GET, or null on any failure; its one caller sends no headers
	public static String request(String url, Map<String, String> headers) {
		try (InputStream in = new URL(url).openStream()) {
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} catch (Exception e) {
			return null;
		}
	}
}
