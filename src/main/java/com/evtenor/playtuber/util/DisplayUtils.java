/*
 * Reads the current display metrics in pixels; width and height swap when the screen rotates.
 */
package com.evtenor.playtuber.util;

import android.content.Context;

public class DisplayUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
