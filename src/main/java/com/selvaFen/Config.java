package com.selvaFen;

public class Config {

	private static final String VIDEO_DIR = "/sdcard/HB/Video/"; 
	public static String UserImageDir = "/sdcard/snapshot"; 
	public static String UserVideoDir = "/sdcard/HB/Video/";
	public static String UserThumbDir = "/sdcard/kanglian/thumb/";
	public static String ReadyVideo = "sdcard/videorecord/";
	
	public static void InitUserDir()
	{
	

	}
	
}
