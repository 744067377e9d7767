/*
 * Turns push payloads into stored, shown and broadcast alerts, but only once the app is logged in
 * and holds an asid. Each start reloads the history. onStart then checks state in order: with no
 * login it requests login, and with no asid it requests device setup, each on its own thread, and
 * it parks any payload in pendingJson. onCoreMsg gets the results: a login success starts the
 * service again, and a setup success does so when a payload is waiting, so the flow runs login,
 * then setup, then handling. A handled payload is parsed, added to messageList, saved, notified
 * with sound and vibration, and broadcast inside the app.
 */
package org.melvirex.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.app.MainApp;
import com.selvaFen.AcPushDialog;
import com.selvaFen.Device.PushHistoryXMLparse;
import com.selvaFen.Device.PushRecordAdapter;
import com.selvaFen.Option;
import com.selvaFen.OptionInfo;
import com.selvaFen.R;
import com.selvaFen.StreamData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvirex.client.NotificationService;
import org.melvirex.core.CoreLayer;
import org.melvirex.core.CoreMsg;
import org.melvirex.core.CoreMsgListener;
import org.melvirex.core.entity.CEDataBox;
import org.melvirex.core.entity.MessageInfo;

public class AllPushService extends Service implements CoreMsgListener {

	private final String TAG = this.getClass().getSimpleName();
	private AssetManager assetManager;
	/**
	 * Kept between alerts so that playAlertSound can release the player before it creates a new
	 * one.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Shared message history. Every start replaces it with the saved file, which is written on each
	 * new message and in onDestroy.
	 */
	public static List<MessageInfo> messageList = new ArrayList<MessageInfo>();
	/**
	 * Assigned at the top of each onStart and null until then; onCoreMsg reads the application
	 * through getApplication() instead.
	 */
	MainApp mMainApp;

	/**
	 * Keys that parseJsonToMessage reads from each payload; a payload missing any of them yields a
	 * partly filled message.
	 */
	private final String MESSAGE = "content";
	private final String BOXID = "boxid";
	private final String CHANNEL = "chan";
	private final String TIME = "tm";
	private final String TYPE = "type";
	private final String SUBMSG = "sub";

	/**
	 * Cleared only in onDestroy; the sendData loop checks it about once a second and ends when it
	 * is false.
	 */
	public static boolean isrun = true;
	/** Payloads that came before login or setup ended; their success restarts carry them on. */
	private final ConcurrentLinkedQueue<String> pendingJson = new ConcurrentLinkedQueue<String>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Points the shared history path into the app's private files directory before reading it
		// back.
		StreamData.pushRecord = getFilesDir() + "/" + StreamData.pushRecord_1;
		messageList = PushHistoryXMLparse.readList(StreamData.pushRecord);
		mMainApp = (MainApp) getApplication();
		Log.d("AllPushService", "启动了没有……");

		// Stays true only when the app is logged in and already holds an asid. Either request
		// below clears it, and then the payload is queued instead of handled.
		boolean _bNext = true;

		// GET_CLIENTID is a non-empty constant, so this test comes down to intent != null. With a
		// null intent nothing below runs, super.onStart included.
		if (!TextUtils.isEmpty(PushConsts.GET_CLIENTID) && intent != null) {
			// An intent marked with GET_CLIENTID copies the token and channel id into the
			// application when CLIENTID_DATA is present; the defaults are saved either way.
			if (intent.hasExtra(PushConsts.GET_CLIENTID)) {

				if (intent.hasExtra(PushConsts.CLIENTID_DATA)) {
					mMainApp.mPushToken = intent.getStringExtra(PushConsts.CLIENTID_DATA);
					mMainApp.mPushChannelid = intent.getStringExtra(PushConsts.CHANNELID_DATA);
				}
				mMainApp.saveDefault_info(mMainApp.getApplicationContext());
			}
			// 发起登录请求
			if ( !((MainApp) getApplication()).isLogin() )
			{
				// Login answers asynchronously. On success, EVENT_LOGIN starts this service again,
				// so the rest of the flow runs on that later start.
				_bNext = false;
				// Login sends the plain user name and password. The password that setup sends
				// later is the value stored from the login reply in onCoreMsg.
				final HashMap<String, String> _params = new HashMap<String, String>();
				_params.put("username", ((MainApp) getApplication()).mPushName);
				_params.put("pwd", ((MainApp) getApplication()).mPushPwd);
				// The request runs off the calling thread, and this service, a CoreMsgListener, is
				// handed to the call.
				new Thread(new Runnable() {
					@Override
					public void run() {
						CoreLayer.getInstance().doLogin(AllPushService.this, ((MainApp) getApplication()).mCoreData, _params);
					}
				}).start();
			}
			// 若发起登录请求，则后续流程等待事件通知
			if (!((MainApp) getApplication()).hasPushAsid() & _bNext) {
				boolean needSetupPhoneUser = true;
				// Takes the token and channel id from the intent again when it carries them, so
				// setup sends the latest pair.
				if (((MainApp) getApplication()).isLogin()) {

					intent.getStringExtra(PushConsts.CLIENTID_DATA);
					if (intent.hasExtra(PushConsts.CLIENTID_DATA)) {
						mMainApp.mPushToken = intent.getStringExtra(PushConsts.CLIENTID_DATA);
						mMainApp.mPushChannelid = intent.getStringExtra(PushConsts.CHANNELID_DATA);
					}
					Log.e(TAG, "CLIENTID:"+mMainApp.mPushToken + ","+mMainApp.mPushChannelid);
				}

				if (needSetupPhoneUser) {

					// Setup sends the token, channel, current asid, user name, the stored login
					// password, act 0 and the app id; a 200 reply supplies the asid in onCoreMsg.
					final HashMap<String, String> _params = new HashMap<String, String>();
					_params.put("token", ((MainApp) getApplication()).mPushToken);
					_params.put("channelId", ((MainApp) getApplication()).mPushChannelid);
					_params.put("asid", ((MainApp) getApplication()).mPushAsid);
					_params.put("username", ((MainApp) getApplication()).mPushName);
					_params.put("password", ((MainApp) getApplication()).mPushPwdMd5);
					_params.put("act", "0");
					_params.put("appid", ((MainApp) getApplication()).mCoreData.mAppID);
					new Thread(new Runnable() {
						@Override
						public void run() {
							CoreLayer.getInstance().doAppSetup(AllPushService.this, ((MainApp) getApplication()).mCoreData, _params);
						}
					}).start();
				}

				// 若发起设备接入，则后续流程等待事件通知
				_bNext = false;
			}

			// Payloads are handled only when logged in and already holding an asid; until then they
			// wait for the restart that login or setup success makes.
			if (!_bNext && !TextUtils.isEmpty(intent.getStringExtra(PushConsts.JSON_DATA))) {
				pendingJson.add(intent.getStringExtra(PushConsts.JSON_DATA));
			}
			// Any start that passes both checks starts NotificationService, whether or not a
			// payload came with it.
			if (_bNext) startService(new Intent(this, NotificationService.class));
			// An extra that is present but null, as a login restart with an empty queue sends,
			// fails the isEmpty test below and is skipped.
			if (_bNext && intent.hasExtra(PushConsts.JSON_DATA)) {
				String strJson = intent.getStringExtra(PushConsts.JSON_DATA);
				Log.i("message", "message :" + strJson);
				if (!TextUtils.isEmpty(strJson)) {
					// The payload is appended and saved to the history before the user is alerted
					// and the broadcast goes out.
					MessageInfo message = parseJsonToMessage(strJson);
					Log.i("message", "message =" + message.toString());
					messageList.add(message);
					PushHistoryXMLparse.serialize(messageList, this);
					myNotify(message);
					Vibrate(this, 500);
					send(message);
				}
			}

			super.onStart(intent, startId);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service is driven only through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		// Clearing isrun ends the sendData loop at its next check, within about one second of
		// sleep, and the history is then written out.
		isrun = false;
		super.onDestroy();
		PushHistoryXMLparse.serialize(messageList, this);
		Log.d("end", "PushService关闭");
	}

	public void sendData() {
		// While isrun is true, wakes about once a second. When the clock in milliseconds is
		// divisible by 35 (700000 passes, 700001 does not), it adds the fixed payload jo to
		// messageList and alerts as for a real payload, without saving the history.
		new Thread() {
			String jo = "{\"acme\":\"resume\",\"asids\":\"48bd36dbbfa54a929226975a112cbcf7\",\"boxid\":\"d4012ed7691a4d54a35ed565394e00eb\",\"chan\":\"0\",\"message\":\"30 Device dahua 1 channel alarm\",\"oem\":\"dahua\",\"sid\":\"d02190482d6b438a80adace2184cef3a\",\"sub\":\"1\",\"tm\":\"1375414627517\",\"type\":\"2\"}";

			@Override
			public void run() {
				try {
					MessageInfo messages;
					while (AllPushService.isrun) {
						if (!TextUtils.isEmpty(jo)) {
							if (System.currentTimeMillis() % 35 == 0) {
								messages = parseJsonToMessage(jo);
								messageList.add(messages);
								myNotify(messages);
								Vibrate(AllPushService.this, 500);
								send(messages);
							}
						}
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}

		}.start();

	}

	/**
	 * Needs the VIBRATE permission; the duration is in milliseconds.
	 */
	public void Vibrate(Service con, long milliseconds) {
		Vibrator vib = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	public void send(MessageInfo m) {
		// setPackage limits delivery to receivers inside this app. MessageInfo travels as the msg
		// extra, so it must be Parcelable or Serializable.
		Intent intent = new Intent("android.intent.action.PUSH_BROADCAST");
		intent.setPackage(getPackageName());
		intent.putExtra("msg", m);
		sendBroadcast(intent);
	}

	/**
	 * Fills the fields in the order content, boxid, chan, tm, type, sub. A missing key or bad JSON
	 * throws JSONException, which is logged, and the message comes back with only the fields set
	 * before that point. For type and sub, getString coerces the value, so "2" or 2 becomes 2; a
	 * non-numeric value throws NumberFormatException, which is not caught here.
	 */
	private MessageInfo parseJsonToMessage(String strJson) {

		MessageInfo messagein = new MessageInfo();
		try {
			JSONObject jo = new JSONObject(strJson);
			String massge = jo.getString(MESSAGE);
			messagein.setMessage(massge);
			messagein.setBoxid(jo.getString(BOXID));
			messagein.setChannel(jo.getString(CHANNEL));
			messagein.setTime(jo.getString(TIME));
			messagein.setType(Integer.parseInt(jo.getString(TYPE)));
			messagein.setSubmsg(Integer.parseInt(jo.getString(SUBMSG)));
			System.out.println("message:" + massge + messagein.getTime() + ",当前时间："
					+ System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return messagein;

	}

	public void myNotify(MessageInfo m) {
		// The same value is both the notification id and the PendingIntent request code, so each
		// alert gets its own entry and tap intent. Two alerts in the same millisecond share it,
		// and the later one replaces the earlier. The int cast keeps the low 32 bits, so after
		// about 24.8 days of uptime the ids go negative.
		long pendingId = SystemClock.elapsedRealtime();
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification note = new Notification(R.drawable.icon, m.getMessage(), System.currentTimeMillis());
		note.flags |= Notification.FLAG_SHOW_LIGHTS;
		note.ledARGB = Color.YELLOW;
		note.ledOnMS = 300;
		note.ledOffMS = 1000;
		// The entry clears itself once tapped.
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		System.out.println("__________" + messageList.toString());
		// The sound starts before the notification is posted.
		playAlertSound();

		Intent it = new Intent(this, AcPushDialog.class);
		// NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings an
		// AcPushDialog already in the task to the top.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("msg", m);
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) pendingId, it, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title, the text with the formatted time and the tap action are added through a
		// builder recovered from the notification configured above.
		note = Notification.Builder.recoverBuilder(this, note).setContentTitle(getString(R.string.newAlarm))
				.setContentText(m.getMessage() + "   " + getFormTime(m.getTime())).setContentIntent(contentIntent).build();

		nm.notify((int) pendingId, note);

	}

	private void playAlertSound() {
		OptionInfo info = Option.Read(this);

		if (info.IsAudio) {
			// If openFd throws, the previous player is left as it is and no new sound starts.
			try {
				assetManager = getAssets();
				AssetFileDescriptor fileDescriptor = assetManager.openFd("dd.mp3");
				// Only the latest alert plays on: the one before is released.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				// The asset lies inside the package file, so setDataSource needs the descriptor's
				// offset and length as well.
				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				// The descriptor may be closed once setDataSource returns; prepare runs
				// synchronously before start.
				fileDescriptor.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public String getFormTime(long time) {
		return PushRecordAdapter.getFormTime(time);
	}

	@Override
	public void onCoreMsg(CoreMsg a_cmsg) {
		Message _msg = new Message();
		_msg.what = a_cmsg.mEventType;

		// 接入服务
		if (a_cmsg.mEventType == CoreLayer.EVENT_APP_SETUP) {
			// 成功
			if (a_cmsg.mEventCode == 200) {
				// On code 200 the CEDataBox carries the asid that lets onStart handle payloads.
				CEDataBox _data_box = (CEDataBox)a_cmsg.mEventObject;
				// 这里设置了asid，接口中可用【application.mPushAsid】获取asid
				((MainApp) getApplication()).mPushAsid = _data_box.mAsid;
				// 保存接入信息
				((MainApp) getApplication()).saveDefault_info(getApplicationContext());
				// Setup success starts NotificationService directly, as a handled payload does in
				// onStart.
				startService(new Intent(this, NotificationService.class));
				// A payload that waited for the asid is handled on a new start.
				String json = pendingJson.poll();
				// Only one waiting payload moves on per success; any others stay queued until a
				// later success polls them.
				if (json != null) {
					startService(new Intent(this, AllPushService.class).putExtra(PushConsts.JSON_DATA, json));
				}
			}
		}
		// 登录服务
		else if (a_cmsg.mEventType == CoreLayer.EVENT_LOGIN) {
			// 成功
			if (a_cmsg.mEventCode == 200) {
				// Only code 200 moves on. With any other code no restart happens, and queued
				// payloads keep waiting.
				CEDataBox _data_box = (CEDataBox) a_cmsg.mEventObject;
				// 这里设置了mPushPwdMd5，接口中可用【application.mPushPwdMd5】获取登录密码的MD5数据
				((MainApp) getApplication()).mPushPwdMd5 = _data_box.mPassword;
				// 保存接入信息
				((MainApp) getApplication()).saveDefault_info(getApplicationContext());
				// Starting the service again re-enters onStart, now logged in, which moves the
				// flow on to device setup, with a waiting payload if there is one.
				Intent mIntent = new Intent();
				mIntent.setClass(this.getApplicationContext(), AllPushService.class);
				mIntent.putExtra(PushConsts.JSON_DATA, pendingJson.poll());
				startService(mIntent);
			}
		}
	}
}
