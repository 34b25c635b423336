/*
 * Thin File wrappers that return its boolean. createFolder returns false when the folder already
 * exists, even though nothing failed.
 */
package com.evtenor.playtuber.util;

import java.io.File;

public class FileUtils {

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean createFolder(String path) {
		return new File(path).mkdirs();
	}
}
