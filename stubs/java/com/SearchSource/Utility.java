/*
 * Stand-in of the camera player SDK's helper com.SearchSource.Utility, written from the app's calls.
 */
package com.SearchSource;

import android.os.Environment;

public class Utility {

	/** True if external storage is mounted for reading and writing. */
	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
