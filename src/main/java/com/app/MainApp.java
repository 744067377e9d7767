/*
 * Keeps the push login state on the application object. onCreate loads the token, channel id,
 * name, password, password MD5, asid and the core data's app id from "push_info". The public
 * fields can then be changed directly, and saveDefault_info writes part of them back. A key that
 * was never saved loads as "", so isLogin and hasPushAsid are false on a first start.
 */
package com.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.melvirex.core.entity.CEDataBox;

/**
 * The application: holds the push registration state (token, channel, account, password MD5, asid)
 * and keeps it in the "push_info" preferences so that it survives a restart.
 */
public class MainApp extends Application {
	private static final String PREFS = "push_info";

	public String mPushToken = "";
	public String mPushChannelid = "";
	public String mPushName = "";
	public String mPushPwd = "";
	public String mPushPwdMd5 = "";
	public String mPushAsid = "";
	public boolean mPushInit = false;
	public CEDataBox mCoreData = new CEDataBox();

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mPushToken = pref.getString("token", "");
		mPushChannelid = pref.getString("channelid", "");
		mPushName = pref.getString("name", "");
		mPushPwd = pref.getString("pwd", "");
		mPushPwdMd5 = pref.getString("pwdmd5", "");
		mPushAsid = pref.getString("asid", "");
		mCoreData.mAppID = pref.getString("appid", "");
	}

	/** Logged in to the push platform once its password MD5 is known. */
	public boolean isLogin() {
		return mPushPwdMd5 != null && mPushPwdMd5.length() > 0;
	}

	public boolean hasPushAsid() {
		return mPushAsid != null && mPushAsid.length() > 0;
	}

	/**
	 * Only token, channel id, password MD5 and asid are written. commit writes synchronously, so
	 * the values are on disk when it returns.
	 */
	public void saveDefault_info(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("token", mPushToken)
				.putString("channelid", mPushChannelid)
				.putString("pwdmd5", mPushPwdMd5)
				.putString("asid", mPushAsid)
				.commit();
	}
}
