/*
 * Part of the stand-in of the camera player SDK (see PlayerCore): makes the plain frame a player
 * shows (one solid colour per channel) and writes it as a JPEG file.
 */
package com.Player.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.graphics.Bitmap;
import android.util.Log;

public final class PlayerFrame {

	private static final int WIDTH = 352;
	private static final int HEIGHT = 288;
	private static final int[] COLOURS = { 0xFF3F51B5, 0xFF00897B, 0xFF6D4C41, 0xFF546E7A,
			0xFF7CB342, 0xFFEF6C00, 0xFF8E24AA, 0xFF00ACC1 };

	private PlayerFrame() {
	}

	public static Bitmap make(int channel, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, config);
		bitmap.eraseColor(COLOURS[Math.floorMod(channel, COLOURS.length)]);
		return bitmap;
	}

	/** A file in dir named prefix_time.jpg that does not exist yet. */
	public static File newFile(String dir, String prefix) {
		String name = prefix + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		File file = new File(dir, name + ".jpg");
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, name + "_" + i + ".jpg");
		}
		return file;
	}

	public static boolean save(Bitmap bitmap, File file) {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			Log.e("PlayerCore", "cannot make " + dir);
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("PlayerCore", "cannot save " + file, e);
			return false;
		}
	}
}
