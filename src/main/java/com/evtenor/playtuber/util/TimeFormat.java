/*
 * Example: 125000 ms gives 125 s and "2:05", and 999 ms truncates to "0:00". Minutes never roll
 * into hours, so 3725 s gives "62:05".
 */
package com.evtenor.playtuber.util;

public class TimeFormat {

	// a player position or length in milliseconds as m:ss
	public static String format(int millis) {
		return formatDuration(millis / 1000);
	}

	// a video's duration in seconds as m:ss
	public static String formatDuration(int seconds) {
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
