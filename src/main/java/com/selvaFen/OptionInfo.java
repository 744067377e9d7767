/*
 * Plain holder of user settings, with public fields whose initial values are the defaults of a new
 * instance; Option saves and reads it field by field.
 */
package com.selvaFen;

public class OptionInfo {
	/**
	 * Values for AlarmType.
	 */
	public static final int ONCE = 1; // 只响一次
	public static final int RECYCLE = 2; // 循环响

	public String Password = ""; // 登陆密码
	public boolean IsAuto = false; // 自动登陆
	public boolean IsPassword = false; // 保存密码

	public boolean IsAlarm = false; // 是否使用报警提示音
	public int AlarmType = ONCE; // 报警提示音类型，一次或循环
	public boolean IsAudio = true; // 播放视频时，是否带声音

	public boolean IsScaleFitCenter = true; // 播放视频时，是要全屏幕显示视频，还是播放视频自身的分辨率
	public int play_style = 1; // 视频源，主码流还是子码流

	public int MediaStreamType = 1; // 1:sub image.2:main image

	public boolean onlyWifi = false;
	public boolean autoLoad = false;
	public boolean multichannel = false;

	public int pictureSize = 0;
	public int loginMode = 0;

	public final String REGISTER_PASS = "REGISTER_PASS_PLACEHOLDER";
	
	/**
	 * Starts as StreamData.PUSH_SERVER, the same default that Option.Read uses when the key is
	 * absent.
	 */
	public String serviceIp = StreamData.PUSH_SERVER;
	
	public String photoLiveName = "";

}
