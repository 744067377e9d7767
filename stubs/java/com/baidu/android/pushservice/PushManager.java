/*
 * Stand-in of the Baidu push SDK's PushManager. The SDK binds the app with its api key and hands
 * the bind result (user id and channel id) to the app through a receiver the app lacks; this
 * stand-in does that part itself: it makes the ids once (kept in its own preferences, like an
 * install's binding) and starts the app's AllPushService with them in the extras that service reads.
 * Without an api key the bind fails and nothing is started.
 */
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class PushManager {

	private static final String PREFS = "baidu_pushservice";

	public static void startWork(Context context, int loginType, String apiKey) {
		if (apiKey == null || apiKey.length() == 0) {
			Log.e("PushManager", "startWork: no api key, bind failed");
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = pref.getString("user_id", null);
		String channelId = pref.getString("channel_id", null);
		if (userId == null || channelId == null) {
			Random random = new Random();
			userId = Long.toString(random.nextLong() & Long.MAX_VALUE);
			channelId = Long.toString(random.nextLong() & Long.MAX_VALUE);
			pref.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}
		// Extra names as org.melvirex.broadcast.PushConsts spells them
		Intent intent = new Intent();
		intent.setClassName(context, "org.melvirex.broadcast.AllPushService");
		intent.putExtra("get_clietid", true);
		intent.putExtra("clietid_data", userId);
		intent.putExtra("channelid_data", channelId);
		context.startService(intent);
	}
}
