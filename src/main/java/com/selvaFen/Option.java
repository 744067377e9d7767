/*
 * Stores and loads OptionInfo settings in the private SharedPreferences file named "Option", one
 * key per field. Save writes the fields through one editor and commits; Read builds a new
 * OptionInfo and fills each field from its key, using a default when the key is absent. Save and
 * Read must use the same key strings, such as "Play_style" for play_style.
 */
package com.selvaFen;

import android.content.Context;
import android.content.SharedPreferences;

public class Option {
	public static void Save(OptionInfo info, Context context) {
		SharedPreferences pref = context.getSharedPreferences("Option",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Password", info.Password);
		editor.putBoolean("IsPassword", info.IsPassword);
		editor.putBoolean("IsAuto", info.IsAuto);

		// 报警开关
		editor.putBoolean("IsAlarm", info.IsAlarm);
		editor.putInt("AlarmType", info.AlarmType);
		// 视频声音
		editor.putBoolean("IsAudio", info.IsAudio);
		editor.putBoolean("IsScaleFitCenter", info.IsScaleFitCenter);

		editor.putInt("Play_style", info.play_style);

		editor.putBoolean("onlyWifi", info.onlyWifi);
		editor.putBoolean("autoLoad", info.autoLoad);
		editor.putBoolean("multichannel", info.multichannel);
		editor.putInt("pictureSize", info.pictureSize);
		editor.putInt("loginMode", info.loginMode);
		editor.putInt("MediaStreamType", info.MediaStreamType);
		// onlyWifi is written a second time under the same key with the same value, so the stored
		// result does not change.
		editor.putBoolean("onlyWifi", info.onlyWifi);

		editor.putString("photoLiveName", info.photoLiveName);

		editor.putString("serviceIp", info.serviceIp);
		// commit writes synchronously before Save returns.
		editor.commit();
	}

	public static OptionInfo Read(Context context) {
		OptionInfo info = new OptionInfo();
		SharedPreferences pref = context.getSharedPreferences("Option",
				Context.MODE_PRIVATE);
		info.Password = pref.getString("Password", "");
		info.IsAuto = pref.getBoolean("IsAuto", false);
		info.IsPassword = pref.getBoolean("IsPassword", false);

		// 报警开关
		info.IsAlarm = pref.getBoolean("IsAlarm", false);
		// Absent keys fall back to defaults: AlarmType to ONCE, play_style and MediaStreamType to
		// 1, and serviceIp to StreamData.PUSH_SERVER.
		info.AlarmType = pref.getInt("AlarmType", OptionInfo.ONCE);
		// 视频声音
		info.IsAudio = pref.getBoolean("IsAudio", false);
		info.IsScaleFitCenter = pref.getBoolean("IsScaleFitCenter", true);

		info.play_style = pref.getInt("Play_style", 1);

		info.onlyWifi = pref.getBoolean("onlyWifi", false);
		info.autoLoad = pref.getBoolean("autoLoad", false);
		info.multichannel = pref.getBoolean("multichannel", false);

		info.pictureSize = pref.getInt("pictureSize", 0);
		info.loginMode = pref.getInt("loginMode", 0);

		info.MediaStreamType = pref.getInt("MediaStreamType", 1);

		info.onlyWifi = pref.getBoolean("onlyWifi", false);
		info.photoLiveName = pref.getString("photoLiveName", "");
		info.serviceIp = pref.getString("serviceIp", StreamData.PUSH_SERVER);

		return info;
	}
}
