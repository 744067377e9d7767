/*
 * Stand-in of the camera player SDK's file helper (com.SearchSource.LocalFile), written from the
 * app's calls; it does the real file work.
 */
package com.SearchSource;

import java.io.File;

public class LocalFile {

	/** True if the folder exists or was made. */
	public static boolean CreateDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** True if the file was deleted. */
	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
}
