/*
 * Home screen that loads saved device records, starts players for them, checks for an app update
 * and links out to web pages. onCreate resolves the record file paths under the package's data
 * directory and reads the device history, then builds four player cores that a background thread
 * logs into. A second background thread asks an update server for its version and may show an
 * update dialog on the UI thread. A banner thread rotates three images through a main-thread
 * handler, and a one-minute timer starts push work until the application reports a push id. Paths,
 * version name, phone id and record lists are kept in static StreamData fields that other screens
 * read.
 */
package com.selvaFen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.alibaba.fastjson.JSON;
import com.app.MainApp;
import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.stream.ClientNatParser;
import com.selvaFen.Device.ReadRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AcWelcome extends Activity implements View.OnClickListener {
	private OptionInfo info;
	private WifiManager mWifiManager;
	private ImageSwitcher welcomTop;
	private TextView text1, text2, text4, text5, text6;
	private LinearLayout relative1, relative2, relative3, relative4, relative5, relative6, relative7;
	private MainApp mMainApp;

	private Timer mTimer;
	private Circulation circulation;
	private final int MSG_TIMER_CHECK = 100;

	private AlertDialog.Builder builder;
	private AlertDialog alert;
	/**
	 * Index of the banner image now shown; the banner tap handler picks its web page by this
	 * value, so it must stay in step with the image.
	 */
	private int currentPage = 0;
	/**
	 * Images the banner cycles through; Circulation wraps its index at this array's length, so
	 * adding an entry needs a matching case in onClick.
	 */
	private int[] bannerImages = { R.drawable.ad1, R.drawable.ad2, R.drawable.ad3 };

	private String PackageName;
	private ClientNatParser ClientNat = null;

	/**
	 * Four player slots, created in onCreate before InitThread starts and filled by it in order,
	 * one per device it logs in.
	 */
	public PlayerCore[] mPlayerCore = new PlayerCore[4];

	/**
	 * Runs on the main thread, because the handler is created there, so the banner thread never
	 * touches the view itself.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			currentPage = msg.what;
			// Detaches the old background drawable from the view before it is replaced, so it no
			// longer calls back into this view.
			welcomTop.getBackground().setCallback(null);
			welcomTop.setBackgroundResource(bannerImages[msg.what]);
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_welcome);
		
		// The record path and history list are set here, ahead of InitThread, because that thread
		// walks myHistoryRecList as soon as it starts; initInfomation sets them again later.
		StreamData.RecordXmlname="//data//data//"+getPackageName()+"//"+StreamData.RecordXmlname_1;
		StreamData.myHistoryRecList = ReadRecord.readHistoryRecord(StreamData.RecordXmlname);
		PackageName = this.getPackageName();
		if (ClientNat == null) {
			ClientNat = new ClientNatParser();
		}
		// Each slot gets a player only if it is empty, so all four exist before InitThread indexes
		// them.
		for (int i = 0; i < 4; i++) {
			if (mPlayerCore[i] == null) {
				mPlayerCore[i] = new PlayerCore(this,
						StreamData.HZZLNAT);
			}
		}
		new InitThread().start();

		Update();

		builder = new AlertDialog.Builder(this).setTitle(R.string.Dia_title).setMessage(getResources().getString(R.string.lianjieto))
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse("http://wz.partner-portal.example/index.php?g=Wap&m=Index&a=index&token=YOUR_TOKEN&wecha_id=YOUR_WECHAT_ID&sgssz=mp.weixin.qq.com"));
						startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null);
		initComponent();

		// Options must be read before initInfomation, which checks info.onlyWifi.
		info = Option.Read(AcWelcome.this);
		StreamData.MediaStreamType = info.MediaStreamType; // the stream type the players take
		// mMainApp has to be set before the timer starts, since the timer's handler reads its push
		// state.
		mMainApp = (MainApp) this.getApplication();

		initInfomation();

		// The first check runs after half a second, then every minute until doActionHandler
		// cancels the timer.
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 500, 60 * 1000);

		circulation = new Circulation();
		circulation.start();
		Config.InitUserDir();
	}

	@Override
	protected void onDestroy() {
		// the banner and the push registration end with the screen; a new one starts its own
		circulation.interrupt();
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Turns on Wi-Fi when the options ask for Wi-Fi only, builds the four record file paths under
	 * the package's data directory, works out a phone id and version name, and loads the history,
	 * picture and playback lists into StreamData.
	 */
	private void initInfomation() {
		/**********判断是否是只能在wifi下使用************/
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (info.onlyWifi) {
			if (!mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(true);
				Toast.makeText(this, R.string.openWifiNow, 500).show();
			}
		}
		// Each path is the package data directory plus a file name from StreamData, for example a
		// package "com.selvaFen" gives //data//data//com.selvaFen// followed by that name.
		StreamData.ConfigXmlname="//data//data//"+getPackageName()+"//"+StreamData.ConfigXmlname_1;
		StreamData.RecordXmlname="//data//data//"+getPackageName()+"//"+StreamData.RecordXmlname_1;
		StreamData.PlaybacksXmlname="//data//data//"+getPackageName()+"//"+StreamData.PlaybacksXmlname_1;
		StreamData.PictureRecordXmlname="//data//data//"+getPackageName()+"//"+StreamData.PictureRecordXmlname_1;
		
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);   
			StreamData.PhoneIMSI = mTelephonyMgr.getSubscriberId();
            // The subscriber id is tried first, then the device id, and a fixed fallback string is
            // used when both are null, so PhoneIMSI is never left null here.
            if (StreamData.PhoneIMSI == null) {
				StreamData.PhoneIMSI = mTelephonyMgr.getDeviceId();//如果IMSI为空，怎获取手机的序列号
				if (StreamData.PhoneIMSI == null) {
					StreamData.PhoneIMSI = "000000000000";
				}
			}
            System.out.println(StreamData.PhoneIMSI + "进来获取的手机imsi");
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			StreamData.versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    }
		// The push server saved by the register screen overrides the current one; with nothing
		// saved the current value is kept.
		StreamData.PUSH_SERVER = getSharedPreferences("com.selvaFen.AcRegister", MODE_PRIVATE).getString("server", StreamData.PUSH_SERVER);
		StreamData.myHistoryRecList=ReadRecord.readHistoryRecord(StreamData.RecordXmlname);
		StreamData.myPictureHistoryRecList=ReadRecord.readHistoryPictureRecord(StreamData.PictureRecordXmlname);
		StreamData.myPlaybacksRecList = ReadRecord.readHistoryRecord(StreamData.PlaybacksXmlname);
	}

	/**
	 * Binds the banner, the five bold labels and the seven menu rows, and routes every click to
	 * onClick.
	 */
	public void initComponent() {
		welcomTop = (ImageSwitcher) findViewById(R.id.welcomTop);
		welcomTop.setOnClickListener(this);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);

		text1.getPaint().setFakeBoldText(true);
		text2.getPaint().setFakeBoldText(true);
		text4.getPaint().setFakeBoldText(true);
		text5.getPaint().setFakeBoldText(true);
		text6.getPaint().setFakeBoldText(true);
		relative1 = (LinearLayout) findViewById(R.id.relative1);
		relative2 = (LinearLayout) findViewById(R.id.relative2);
		relative3 = (LinearLayout) findViewById(R.id.relative3);
		relative4 = (LinearLayout) findViewById(R.id.relative4);
		relative5 = (LinearLayout) findViewById(R.id.relative5);
		relative6 = (LinearLayout) findViewById(R.id.relative6);
		relative7 = (LinearLayout) findViewById(R.id.relative7);
		relative1.setOnClickListener(this);
		relative2.setOnClickListener(this);
		relative3.setOnClickListener(this);
		relative4.setOnClickListener(this);
		relative5.setOnClickListener(this);
		relative6.setOnClickListener(this);
		relative7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcomTop:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// The page opened matches the banner image currently shown, as tracked by currentPage.
			switch (currentPage) {
			case 0:
				intent.setData(Uri.parse("http://m.vendor.example"));
				break;
			case 1:
				intent.setData(Uri.parse("http://www.partner-shop.example/wap/toMain.do"));
				break;
			case 2:
				intent.setData(Uri.parse("http://k.vendor.example"));
				break;

			default:
				break;
			}
				startActivity(intent);
			break;
			
		case R.id.relative1:
				Intent intent1 = new Intent(AcWelcome.this, AcRegister.class);
				// With no saved devices the register screen opens; otherwise the device list opens
				// with gotoplay set and channel 0.
				if (StreamData.myHistoryRecList.size() > 0) {
					intent1 = new Intent(AcWelcome.this, AcMyDevicesActivity.class);
					intent1.putExtra("gotoplay", true);
					intent1.putExtra("getChannel", 0);
				}
				startActivity(intent1);
	
			break;
		case R.id.relative2:
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_VIEW);
			intent2.addCategory(Intent.CATEGORY_BROWSABLE);
			intent2.setData(Uri.parse("http://m.vendor.example"));
			startActivity(intent2);
			break;
		case R.id.relative3:
			Intent intent3 = new Intent();
			intent3.setAction(Intent.ACTION_VIEW);
			intent3.addCategory(Intent.CATEGORY_BROWSABLE);
			intent3.setData(Uri.parse("http://www.partner-shop.example/wap/toMain.do"));
			startActivity(intent3);
			break;
		case R.id.relative7:
			Intent intent7 = new Intent();
			intent7.setAction(Intent.ACTION_VIEW);
			intent7.addCategory(Intent.CATEGORY_BROWSABLE);
			intent7.setData(Uri.parse("http://m.vendor.example"));
			startActivity(intent7);
			break;
		case R.id.relative5:
			Intent intent5 = new Intent();
			intent5.setAction(Intent.ACTION_VIEW);
			intent5.addCategory(Intent.CATEGORY_BROWSABLE);
			intent5.setData(Uri.parse("http://m.vendor.example"));
			startActivity(intent5);
			break;
		case R.id.relative4:
			Intent intent4 = new Intent();
			intent4.setAction(Intent.ACTION_VIEW);
			intent4.addCategory(Intent.CATEGORY_BROWSABLE);
			intent4.setData(Uri.parse("http://k.vendor.example"));
			startActivity(intent4);
			break;
		case R.id.relative6:
			Intent intent6 = new Intent();
			intent6.setAction(Intent.ACTION_VIEW);
			intent6.addCategory(Intent.CATEGORY_BROWSABLE);
			intent6.setData(Uri.parse("http://e.partner-info.example/wap"));
			startActivity(intent6);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key repeat shows the exit dialog; confirming kills the
		// whole process rather than finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(AcWelcome.this)
			.setTitle(R.string.message)
			.setMessage(R.string.ExitMessage).setPositiveButton(R.string.Okao, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton(R.string.cancel, null).show();
		// Returning true consumes the back key, so the activity stays open while the dialog is
		// shown.
		return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			// The task runs on the timer's own thread, so it only posts a message and leaves the
			// push work to the main-thread handler.
			doActionHandler.sendEmptyMessage(MSG_TIMER_CHECK);
		}
	};

	private Handler doActionHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER_CHECK:
				// Until the application reports a push id, push work is started again on each tick
				// and the timer keeps running, so it retries once a minute.
				if (mMainApp.hasPushAsid() == false) {
					PushManager.startWork(mMainApp.getApplicationContext(), 0, Utils.getMetaValue(
							mMainApp.getApplicationContext(), "api_key"));
					mMainApp.mPushInit = true;
				} else {
					// Once the id exists, push work is started only if this run has not started it
					// yet, and the timer is then cancelled for good.
					if (mMainApp.mPushInit == false) {
						PushManager.startWork(mMainApp.getApplicationContext(), 0, Utils.getMetaValue(
								mMainApp.getApplicationContext(), "api_key"));
						mMainApp.mPushInit = true;
					}
					mTimer.cancel();
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Fetches the newest version from the update server on a new thread and, when it is higher
	 * than the installed versionCode, shows an update dialog on the UI thread.
	 */
	public void Update() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				int versionCode = 0;
				// The host comes from the register screen's saved "update_server" setting, with a
				// built-in host and port as the default.
				String strurl = "http://" + getSharedPreferences("com.selvaFen.AcRegister", MODE_PRIVATE).getString("update_server", "update.example:8080") + "/getVersion.shtml?vender=vendor&os=2";
				// 网址
				try {
					PackageInfo packageInfo = AcWelcome.this.getPackageManager().getPackageInfo(
							AcWelcome.this.getPackageName(), 0);
					versionCode = packageInfo.versionCode;
					URL url = new URL(strurl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(6000);
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					// Only the first line of the reply is read; it must hold the whole JSON
					// object.
					String line = reader.readLine();
					reader.close();
					connection.disconnect();
					JSON json = JSON.parseObject(line);
					final Urlentity entity = com.alibaba.fastjson.JSON.toJavaObject(json, Urlentity.class);
					// Example: installed versionCode 12 and a reply version "13" give a dialog; a
					// reply version of "12" or lower gives none.
					if (Integer.parseInt(entity.version) > versionCode) {
						final int flag = Integer.parseInt(entity.flag);
						// dialogs have to be created on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						// Flag 1 is a forced update: cancel kills the process. Flag 0 lets cancel
						// just close the dialog, and any other flag shows nothing.
						if (flag == 1) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(AcWelcome.this);
							dialog.setTitle(R.string.want_update);
							dialog.setMessage(entity.dis);
							dialog.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface,
												int whichButton) {
											Intent viewIntent = new Intent(Intent.ACTION_VIEW,
													Uri.parse(entity.url));
											// The stock browser is named first and any browser is
											// used if it is missing.
											viewIntent.setClassName("com.android.browser",
													"com.android.browser.BrowserActivity");
											try {
												startActivity(viewIntent);
											} catch (ActivityNotFoundException e) {
												// no stock browser: any browser opens the url
												startActivity(viewIntent.setComponent(null));
											}
										}
									});
							dialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface,
												int whichButton) {
											android.os.Process.killProcess(android.os.Process.myPid());
											finish();
										}
									});
							dialog.create().show();
						} else if (flag == 0) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(AcWelcome.this);
							dialog.setTitle(R.string.want_update);
							dialog.setMessage(entity.dis);
							dialog.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface,
												int whichButton) {
											Intent viewIntent = new Intent(Intent.ACTION_VIEW,
													Uri.parse(entity.url));
											viewIntent.setClassName("com.android.browser",
													"com.android.browser.BrowserActivity");
											try {
												startActivity(viewIntent);
											} catch (ActivityNotFoundException e) {
												// no stock browser: any browser opens the url
												startActivity(viewIntent.setComponent(null));
											}
										}
									});
							dialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface,
												int whichButton) {
										}
									});
							dialog.create().show();
						}
							}
						});
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					// an empty, non-JSON or non-numeric reply: no update is offered
					e.printStackTrace();
				}
			}

		});
		t.start();
	}

	/**
	 * Sends banner indexes 0, 1, 2, 0 and so on, one every three seconds, to the main-thread
	 * handler; the first change comes three seconds after start.
	 */
	class Circulation extends Thread {
		@Override
		public void run() {
			super.run();
			int i = 0;
			while (true) {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(i);
					if (i == bannerImages.length - 1) {
						i = 0;
					} else {
						i++;
					}
				} catch (Exception e) {
					// The interrupt from onDestroy lands here during sleep and ends the thread.
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Starts the NAT client, then logs in up to four saved devices into mPlayerCore in list order,
	 * using j as the next free slot.
	 */
	private class InitThread extends Thread {
		@Override
		public void run() {
			String DeviceUID = null;
			int j = 0;
			ClientNat.NatClientInit("YOUR_NAT_APP_ID", 20, AcWelcome.this.PackageName);

			for (int i = 0; i < StreamData.myHistoryRecList.size(); i++) {
				if (j >= 4)
					break;
				DeviceUID = StreamData.myHistoryRecList.get(i).getAd();
				String port= StreamData.myHistoryRecList.get(i).getPt();
				String username= StreamData.myHistoryRecList.get(i).getUn();
				String userpwd= StreamData.myHistoryRecList.get(i).getPw();
				// Only records with port 0 are logged in, and only they use a slot; for example
				// ports 0, 34567, 0 fill slots 0 and 1.
				if (Integer.parseInt(port)==0) {
					mPlayerCore[j].SetStreamParserType(StreamData.HZZLNAT);
					mPlayerCore[j].InitParam(DeviceUID, 0, username, userpwd, 1);	
					mPlayerCore[j].Login();
					j++;
				}
			}
		}
	}
}
