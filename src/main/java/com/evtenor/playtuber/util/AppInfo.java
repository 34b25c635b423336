/*
 * Every package-name method ignores its argument and returns the package of the generated R class,
 * which is the app's code package. The two url methods return the appServer setting; buildUrl
 * appends a search path ending in an empty q parameter, which the query then fills.
 */
package com.evtenor.playtuber.util;

import com.evtenor.playtuber.R;

/**
 * Answers for the strings the app once hid (its callers pass them blanked): the package-name
 * methods give the package the app is built as, the url methods the app server's address.
 */
public class AppInfo {

	private static String buildPackage() {
		return R.class.getPackage().getName();
	}

	public static String getPackageName(String hidden) {
		return buildPackage();
	}

	public static String expectedPackageName(String hidden) {
		return buildPackage();
	}

	public static String resolvePackageName(String hidden) {
		return buildPackage();
	}

	public static String getAppId(String hidden) {
		return buildPackage();
	}

	public static String resolve(String hidden) {
		return buildPackage();
	}

	public static String getString(String hidden) {
		return buildPackage();
	}

	public static String getBaseUrl(String hidden) {
		return AppConfig.appServerUrl();
	}

	public static String buildUrl(String hidden) {
		return AppConfig.appServerUrl() + "search?q=";
	}
}
