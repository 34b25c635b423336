/*
 * init has an empty body: calling it loads and changes nothing.
 */
package com.evtenor.playtuber.util;

import android.content.Context;

/**
 * Stand-in for the ad service's start-up on the splash screen: loads nothing, never has an ad.
 */
public class AdsLoader {

	public static void init(Context context) {
	}
}
