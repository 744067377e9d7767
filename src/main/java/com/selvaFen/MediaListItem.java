/*
 * Wraps one file path and decodes its picture on demand. Each getBigBmp call reads and decodes the
 * whole file again at full size, with nothing cached.
 */
package com.selvaFen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One file of the AcMediaList list: its full path, and the picture decoded at full size.
 */
public class MediaListItem {
	private String fileName;

	public MediaListItem(String fileName) {
		this.fileName = fileName;
	}

	/** The full path of the file. */
	public String getFileName() {
		return fileName;
	}

	/** The whole picture, decoded from the file; null when the file is no picture. */
	public Bitmap getBigBmp() {
		return BitmapFactory.decodeFile(fileName);
	}
}
