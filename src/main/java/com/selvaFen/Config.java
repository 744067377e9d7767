/*
 * Holds fixed storage paths on the SD card for snapshots, videos and thumbnails; InitUserDir
 * creates the three user directories and is called from AcWelcome.onCreate.
 */
package com.selvaFen;

import java.io.File;

public class Config {

	private static final String VIDEO_DIR = "/sdcard/HB/Video/"; 
	public static String UserImageDir = "/sdcard/snapshot"; 
	public static String UserVideoDir = "/sdcard/HB/Video/";
	public static String UserThumbDir = "/sdcard/kanglian/thumb/";
	public static String ReadyVideo = "sdcard/videorecord/";
	
	public static void InitUserDir()
	{
		new File(UserImageDir).mkdirs();
		new File(UserVideoDir).mkdirs();
		new File(UserThumbDir).mkdirs();
	}
	
}
