/*
 * Drives one alarm-and-camera device through a remote web service. It polls the arm/disarm state
 * and toggles it, asks for a snapshot and downloads the picture, and triggers the alarm sound.
 * Every network call runs on a worker thread (the GetAlarmStatus poller, SnapshotThread,
 * PlatformPush or an anonymous thread). Results reach the UI thread only as numbered Message codes
 * handled by mHandler. The volatile flags isRun and pollAlarmStatus are shared between the UI
 * thread and the poller: isRun pauses polling and pollAlarmStatus ends it, and settings live in an
 * OptionInfo read and written through Option.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoMainActivity extends Activity implements View.OnClickListener {
	private MainApp app;
	/***
	 * 6个主要功能
	 */
	private LinearLayout[] layouts = new LinearLayout[6];//{alarm,snap,show,voice,changeDevice,manage}
	/***
	 * 显示图片
	 */
	private ImageView showPicture;
	/**
	 * 主菜单面板
	 */
	private LinearLayout panelLayout;
	/**
	 * 显示那个栏的icon
	 */
	private ImageView[] imageViews = new ImageView[5];
	/**
	 * 8个频道的backGround
	 */
	private Button[] channels = new Button[8];/*{one,two,three,four,five,six,seven,eight}*/
	/**
	 * Tracks whether the slide-in panel is open, so the show button alternates between showPanel
	 * and dismissPanel.
	 */
	private boolean isShow = false;
	/**
	 * 主菜单被选中的position
	 */
	private int position = 6;
	/***
	 * 频道背景图片被选中的号
	 */
	private int control_position = 0;

	/**
	 * Counts failed getData attempts in the current snapshot; each snap click resets it to 0 and
	 * SnapshotThread stops at 5, so with the 5 s pause a picture is awaited about 25 s plus
	 * request time.
	 */
	private int fetchTries = 0;
	/***
	 * 频道按下的背景图片
	 */
	private int[] channelImgs_p = { R.drawable.zero_press,
			R.drawable.one_press, R.drawable.two_press, R.drawable.three_press,
			R.drawable.four_press, R.drawable.five_press, R.drawable.six_press,
			R.drawable.seven_press };
	/***
	 * 正常频道的背景图片
	 */
	private int[] channelImgs = { R.drawable.zero, R.drawable.one,
			R.drawable.two, R.drawable.three, R.drawable.four,
			R.drawable.five, R.drawable.six, R.drawable.seven };
	private ImageView alarm;
	/**
	 * 设防状态
	 */
	private boolean isDefenceOn = false;
	private TextView mTitle;
	private String serviceIP;
	private ProgressDialog dlgBusy;
	private Button mback;
	private TextView mstate;
	private Context context;
	/**
	 * Channel sent to getPicture, 0 to 7; set by the channel buttons and read by SnapshotThread.
	 */
	private int channelId = 0;
	private OptionInfo info;
	private SnapshotThread snapshotThread;
	/**
	 * Second comma field of the snapshot reply; getData sends it back as p1 to find the picture
	 * taken from that point.
	 */
	private String startDate;
	/**
	 * Decoded by getData on the snapshot thread, then shown and saved by message 3 on the UI
	 * thread; sending the message orders the write before the read.
	 */
	private Bitmap bitmap = null;
	public String CompanyID = "";
	int CurrentSelectPlayer = 0;
	/**
	 * Gates only the poller's request: false skips the status call but the loop keeps sleeping.
	 * Cleared by a snap, by opening the device list, and by onPause and onStop; set again by
	 * messages 3 and 4, request 201 and onResume.
	 */
	private volatile boolean isRun = true;
	/**
	 * Once false the poller loop ends; the back key and onDestroy clear it and the shown code
	 * never sets it back to true.
	 */
	private volatile boolean pollAlarmStatus = true;
	/**
	 * Server file name from the fmemo field, also used as the saved file's base name.
	 */
	private String pictureName;
	private String name;
	private GetAlarmStatus statusThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_acitivity);
		app = (MainApp) getApplication();
		System.out.println("photo : "+app.mPushAsid);
		context = this;
		dlgBusy = new ProgressDialog(PhotoMainActivity.this);
		dlgBusy.setCancelable(false);
		dlgBusy.setMessage(getString(R.string.wait_list));
		info = Option.Read(this);
		serviceIP = StreamData.PUSH_SERVER;
		System.out.println("serviceIP: " + serviceIP);
		initComponent();

		statusThread = new GetAlarmStatus();
		statusThread.start();
	}

	public void initComponent() {
		mstate = (TextView) findViewById(R.id.mstate);
		showPicture = (ImageView) findViewById(R.id.imageView12);
		mTitle = (TextView) findViewById(R.id.p_title);
		mTitle.setText(StreamData.DEVICENAME);
		mback = (Button) findViewById(R.id.photo_Back);
		panelLayout = (LinearLayout) findViewById(R.id.panellayout);
		layouts[0] = (LinearLayout) findViewById(R.id.p_alarm);
		layouts[1] = (LinearLayout) findViewById(R.id.p_snap);
		layouts[2] = (LinearLayout) findViewById(R.id.show);
		layouts[3] = (LinearLayout) findViewById(R.id.voice);
		layouts[4] = (LinearLayout) findViewById(R.id.changeDevice);
		layouts[5] = (LinearLayout) findViewById(R.id.p_manage);

		imageViews[0] = (ImageView) findViewById(R.id.line2);
		imageViews[1] = (ImageView) findViewById(R.id.line4);
		imageViews[2] = (ImageView) findViewById(R.id.vertical_line_sec);
		imageViews[3] = (ImageView) findViewById(R.id.line5);
		imageViews[4] = (ImageView) findViewById(R.id.line6);

		// Alpha 120 of 255 leaves the separator backgrounds a little under half opaque.
		imageViews[0].getBackground().setAlpha(120);// 透明度计算
		imageViews[1].getBackground().setAlpha(120);// 透明度计算
		imageViews[2].getBackground().setAlpha(120);// 透明度计算
		imageViews[3].getBackground().setAlpha(120);// 透明度计算
		imageViews[4].getBackground().setAlpha(120);// 透明度计算

		layouts[0].setOnClickListener(this);
		layouts[1].setOnClickListener(this);
		layouts[2].setOnClickListener(this);
		layouts[3].setOnClickListener(this);
		layouts[4].setOnClickListener(this);
		layouts[5].setOnClickListener(this);
		mback.setOnClickListener(this);

		channels[0] = (Button) findViewById(R.id.one);
		channels[1] = (Button) findViewById(R.id.two);
		channels[2] = (Button) findViewById(R.id.three);
		channels[3] = (Button) findViewById(R.id.four);
		channels[4] = (Button) findViewById(R.id.five);
		channels[5] = (Button) findViewById(R.id.six);
		channels[6] = (Button) findViewById(R.id.seven);
		channels[7] = (Button) findViewById(R.id.eight);

		channels[0].setOnClickListener(this);
		channels[1].setOnClickListener(this);
		channels[2].setOnClickListener(this);
		channels[3].setOnClickListener(this);
		channels[4].setOnClickListener(this);
		channels[5].setOnClickListener(this);
		channels[6].setOnClickListener(this);
		channels[7].setOnClickListener(this);

		alarm = (ImageView) findViewById(R.id.alarm_icon);

	}

	/***
	 * 获取当前的报警状态
	 * 
	 * @return 布防/撤防状态，失败时为空串
	 */
	public String getAlarmStatus() {
		// Command 07 returns a JSON array of device records; the password is sent as the
		// 32-character hex digest from getMD5, as in every service URL here.
		String url = "http://" + serviceIP + "/service.aspx?user="
				+ StreamData.USERNUMBER + "&password="
				+ getMD5(StreamData.USERPASSWORD.getBytes()) + "&command=07"
				+ "&imei=" + StreamData.PhoneIMSI;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				try {
					// Returns the fbcf value of the first record whose fimei equals
					// StreamData.USERNUMBER. No match, a non-200 reply, bad JSON or an I/O error
					// all give the empty string, which the poller ignores.
					JSONArray jsonArray = new JSONArray(strResult);
					for (int i = 0; i < jsonArray.length(); i++) {
						// 获取设备id
						String serialName = jsonArray.getJSONObject(i)
								.getString("fimei");
						if (StreamData.USERNUMBER.equals(serialName)) {
							return jsonArray.getJSONObject(i).getString("fbcf");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请求出错", 500).show();
		}
		return "";
	}

	@Override
	public void onClick(View arg0) {
		Message msg = new Message();
		switch (arg0.getId()) {
		case R.id.photo_Back:
			// The title is stored in both branches, but it is persisted only when autoLoad is set
			// and the user confirms the dialog.
			info.photoLiveName = mTitle.getText().toString();
			if (info.autoLoad) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.message)
						.setMessage(R.string.ExitMessage)
						.setPositiveButton(R.string.Okao,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Option.Save(info,
												PhotoMainActivity.this);
										finish();
									}

								}).setNegativeButton(R.string.cancel, null)
						.show();
			}

			else
				finish();

			break;
		case R.id.p_alarm:
			layouts[0].setBackgroundResource(R.drawable.main_click);
			position = 0;
			// isDefenceOn follows the last state from the poller or from an arm/disarm reply, so
			// one button toggles: off arms, on disarms.
			if (!isDefenceOn) {
				armDefence();
			} else {
				disarmDefence();
			}
			break;
		case R.id.p_snap:
			layouts[1].setBackgroundResource(R.drawable.main_click);
			position = 1;
			dlgBusy.setTitle(R.string.photoload);
			dlgBusy.show();
			// Polling pauses for the snapshot and resumes only when message 3 or 4 arrives;
			// resetting fetchTries gives each snap its full five getData attempts.
			isRun = false;
			fetchTries = 0;
			snapshotThread = new SnapshotThread();
			snapshotThread.start();
			break;
		case R.id.show:
			if (!isShow) {
				showPanel();
				layouts[2].setBackgroundResource(R.drawable.main_click);
				isShow = true;
			} else {
				isShow = false;
				layouts[2].setBackgroundDrawable(null);
				dismissPanel();
			}
			break;
		case R.id.voice:
			// A network call on the UI thread throws NetworkOnMainThreadException, so it runs on a thread.
			new Thread() {
				public void run() {
					// A Looper on this worker thread lets setAlarmSound create its Toast when the
					// reply is not a number.
					Looper.prepare();
					final boolean soundSet = setAlarmSound();
					// The result toast is posted to the UI thread, where toasts are shown.
					runOnUiThread(new Runnable() {
						public void run() {
							if (soundSet) {
								Toast.makeText(context, R.string.alarmsoundsuccess, 300).show();
							} else {
								Toast.makeText(context, R.string.alarmsoundfail, 300).show();
							}
						}
					});
				}
			}.start();
			break;
		case R.id.changeDevice:
			// Polling stops while the device list is open; onActivityResult with 201 restarts it
			// and shows the newly chosen DEVICENAME.
			isRun = false;
			Intent intent = new Intent(this, PhotoDeviceActivity.class);
			intent.putExtra("where", 3);
			startActivityForResult(intent, 201);
			break;
		case R.id.p_manage:
			Intent inent = new Intent(this, PhotoManageActivity.class);
			// Saving first lets the manage screen read the current options; request 202 reads them
			// back afterwards so its changes apply here.
			Option.Save(info, PhotoMainActivity.this);
			startActivityForResult(inent, 202);
			break;
		case R.id.one:
			// Each channel button swaps the pressed and normal backgrounds and records the index
			// that SnapshotThread sends as p1.
			changeChannelBg(0);
			channelId = 0;
			break;
		case R.id.two:
			changeChannelBg(1);
			channelId = 1;
			break;
		case R.id.three:
			changeChannelBg(2);
			channelId = 2;
			break;
		case R.id.four:
			changeChannelBg(3);
			channelId = 3;
			break;
		case R.id.five:
			changeChannelBg(4);
			channelId = 4;
			break;
		case R.id.six:
			changeChannelBg(5);
			channelId = 5;
			break;
		case R.id.seven:
			changeChannelBg(6);
			channelId = 6;
			break;
		case R.id.eight:
			changeChannelBg(7);
			channelId = 7;
			break;
		default:
			break;
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param bitName
	 * @param mBitmap
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		try {
			// Writes bitName.jpeg into Config.UserImageDir at JPEG quality 100.
			File dir = new File(Config.UserImageDir);
			File f = new File(dir, bitName + ".jpeg");
			// Canonical paths resolve .. and links, so a name such as ../x that lands outside the
			// directory returns without writing or toasting.
			if (!f.getCanonicalPath().startsWith(
					dir.getCanonicalPath() + File.separator)) {
				return;
			}
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			Toast.makeText(this, R.string.savetips1, 500).show();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 设置布防状态
	 * 
	 * @param status
	 *            1：布防 2：撤防
	 * @param position
	 *            通道
	 * @return true 成功 false 失败
	 */
	public boolean setAlarmStatus(int status, int position) {
		// Status and channel get a 0 prefix by string concatenation: status 1 with position 1
		// gives command=01&p1=01, and status 2 gives command=02.
		String url = "http://" + serviceIP + "/service.aspx?user="
				+ StreamData.USERNUMBER + "&password="
				+ getMD5(StreamData.USERPASSWORD.getBytes()) + "&command=0"
				+ status + "&p1=0" + position + "&imei=" + StreamData.PhoneIMSI;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult + "返回");
				// Only the first comma field is read: 1 gives true, 0 or any other number gives
				// false, and a non-number raises NumberFormatException, caught below.
				String ret[] = strResult.split(",");// 1=成功、0=失败
				if (Integer.parseInt(ret[0]) == 1) {

					return true;
				} else if (Integer.parseInt(ret[0]) == 0) {
					return false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// Runs on the calling worker thread, which called Looper.prepare so that the Toast can
			// be created there.
			Toast.makeText(this, "请求出错", 500).show();
		}
		return false;
	}

	/**
	 * 获得图片
	 * 
	 * @param channel
	 *            通道
	 * @param size
	 *            图片尺寸
	 * @return true 成功并记下开始时间 false 失败
	 */
	public boolean getPicture(int channel, int size) {
		// Command 04 asks for a snapshot on channel p1 at size p2 (info.pictureSize); the 15 s
		// timeouts are longer than the 10 s used by the other requests.
		String url = "http://" + serviceIP + "/service.aspx?user="
				+ StreamData.USERNUMBER + "&password="
				+ getMD5(StreamData.USERPASSWORD.getBytes()) + "&command=04"
				+ "&p1=" + channel + "&p2=" + size + "&imei="
				+ StreamData.PhoneIMSI;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15000);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult + "返回图片");
				String ret[] = strResult.split(",");// 1=成功、0=失败
				// A reply such as 1,X stores X in startDate for the following getData calls; 0 or
				// any other number gives false.
				if (Integer.parseInt(ret[0]) == 1) {
					startDate = ret[1];
					return true;
				} else if (Integer.parseInt(ret[0]) == 0) {
					return false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请求出错", 500).show();
		}
		return false;
	}

	/**
	 * 
	 * @param command
	 *            6:图片信息
	 * @param date
	 *            起始 时间
	 * @return true 成功 false 失败
	 */
	public boolean getData(int command, String date) {
		// The command value is prefixed with 0, so 6 becomes command=06, asking for pictures from
		// date onward; only the first array entry is used.
		String uri = "http://" + serviceIP + "/service.aspx?user="
				+ StreamData.USERNUMBER + "&password="
				+ getMD5(StreamData.USERPASSWORD.getBytes()) + "&command=0"
				+ command + "&p1=" + date + "&imei=" + StreamData.PhoneIMSI;

		HttpGet httpRequest = new HttpGet(uri);
		try {
			HttpClient httpclient2 = new DefaultHttpClient();
			httpclient2.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient2.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpclient2.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得返回的字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				try {

					JSONArray jsonArray = new JSONArray(strResult);
					// Pictures default to the /pic/ folder; a name starting with pic names its own
					// folder by its first nine characters, e.g. picABCDEF_1.jpg is fetched from
					// /picABCDEF/picABCDEF_1.jpg.
					String url = "http://" + serviceIP + "/pic/";
					if (jsonArray.length() > 0) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(0);
						pictureName = (String) jsonObject.get("fmemo");
						System.out.println(pictureName + "文件名");
						if (pictureName.startsWith("pic")) {
							url = "http://" + serviceIP + "/"
									+ pictureName.substring(0, 9) + "/";
						}
						// The image download happens inside this request, so getData's result also
						// covers the fetch; an empty array or an undecodable image gives false and
						// SnapshotThread retries.
						bitmap = getHttpBitmap(url
								+ jsonObject.get("fmemo") + "");
						name = jsonObject.get("fmemo") + "";
						System.out.println(name + "namename");
						// A picture that could not be fetched or decoded is not a success.
						return bitmap != null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请求出错", 500).show();
		}
		return false;
	}

	/**
	 * 根据url 获取图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Returns null when the URL is malformed, the connection fails or BitmapFactory cannot
		// decode the stream; every exception is caught here, so callers only test for null.
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置连接超时为6秒
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// 得到输入流
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 设置报警声音
	 * 
	 * @return
	 */
	public boolean setAlarmSound() {
		// Command 08. Unlike setAlarmStatus, any nonzero first field counts as success, so 1,ok
		// and 2 both return true and 0 returns false.
		boolean success = false;
		String url = "http://" + serviceIP + "/service.aspx?user="
				+ StreamData.USERNUMBER + "&password="
				+ getMD5(StreamData.USERPASSWORD.getBytes()) + "&command=08"
				+ "&imei=" + StreamData.PhoneIMSI;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult + "设置报警放音");
				if (Integer.valueOf(strResult.split(",")[0]) != 0) {
					success = true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请求出错", 500).show();
		}
		return success;
	}

	/**
	 * 自定义Toast
	 * 
	 * @param name
	 */
	public void showToast(String name) {
		// Builds a Toast around its own TextView so the text appears centred on a translucent
		// background (alpha 100 of 255).
		TextView tView = new TextView(context);
		tView.setTextSize(18);
		tView.setBackgroundResource(R.drawable.toasts);
		tView.getBackground().setAlpha(100);
		tView.setText(name);
		Toast toast = new Toast(context);
		toast.setDuration(500);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(tView);
		toast.show();

	}

	/**
	 * 左边滑动菜单出来
	 */
	public void showPanel() {
		// The panel is made visible before the animation is attached, so the slide-in is drawn.
		panelLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.panelshow);
		panelLayout.setAnimation(animation);
	}

	/**
	 * 隐藏滑动菜单
	 */
	public void dismissPanel() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.paneldismiss);
		panelLayout.setAnimation(animation);
		panelLayout.setVisibility(View.GONE);
	}

	/**
	 * 改变主菜单背景
	 * 
	 * @param i
	 */
	public void changeBg(int i) {

		// Position 6 means no main-menu entry is highlighted; from there, entry i is simply
		// highlighted. Otherwise the old entry is cleared first, and choosing the same entry again
		// changes nothing. Example: position 1, i 3 clears layouts[1], highlights layouts[3] and
		// stores 3.
		if (position != 6) {// 6 表示没有选中
			if (position != i) {
				layouts[position].setBackgroundDrawable(null);
				layouts[i].setBackgroundResource(R.drawable.main_click);
				position = i;
			}
		} else {
			layouts[i].setBackgroundResource(R.drawable.main_click);
			position = i;
		}

	}

	/***
	 * 改变频道背景
	 * 
	 * @param i
	 */
	public void changeChannelBg(int i) {
		// control_position holds the pressed channel, starting at 0, and the range test keeps it a
		// valid index into channels. Example: from 0, i = 3 sets channels[3] to channelImgs_p[3],
		// restores channels[0] to channelImgs[0] and stores 3; i must be 0 to 7.
		if (control_position < 0 || control_position >= 8) {

		} else {
			if (control_position != i) {
				channels[i].setBackgroundResource(channelImgs_p[i]);
				channels[control_position]
						.setBackgroundResource(channelImgs[control_position]);
				control_position = i;
			}

		}
	}

	/**
	 * 布防
	 */
	public void armDefence() {
		// The state change and the platform push run as two independent threads. The UI learns
		// only the state result, as message 1 on success or 5 on failure; the push outcome is only
		// logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				// Status 1 arms; the channel argument is 1 in both armDefence and disarmDefence.
				boolean success = setAlarmStatus(1, 1);
				if (success) {
					msg.what = 1;
					PhotoMainActivity.this.mHandler.sendMessage(msg);
				} else {

					msg.what = 5;
					PhotoMainActivity.this.mHandler.sendMessage(msg);
				}
			}

		}).start();	
		// act 1 reports the arm to the push server, with app.mPushAsid sent as asid and the user
		// number as boxid.
		new PlatformPush("1", app.mPushAsid, StreamData.USERNUMBER).start();
        System.out.println("布防StreamData.USERNUMBER :"+StreamData.USERNUMBER);
	}

	/**
	 * 撤防
	 */
	public void disarmDefence() {

		// Mirrors armDefence with status 2; the reply arrives as message 6 on success or 7 on
		// failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				boolean success = setAlarmStatus(2, 1);
				if (success) {
					msg.what = 6;
					PhotoMainActivity.this.mHandler.sendMessage(msg);
				} else {
					msg.what = 7;
					PhotoMainActivity.this.mHandler.sendMessage(msg);
				}
			}

		}).start();
		
		// act 0 reports the disarm to the push server.
		new PlatformPush("0", app.mPushAsid, StreamData.USERNUMBER).start();
        System.out.println("撤防StreamData.USERNUMBER :"+StreamData.USERNUMBER);
	}

	//根据当前的报警消息设置主菜单的样子
	class GetAlarmStatus extends Thread {
		public void run() {
			Looper.prepare();
			// Loops every 2 s until pollAlarmStatus is false. States other than the two known
			// strings, including the empty failure result, send no message, so the display keeps
			// its last state.
			while (pollAlarmStatus) {
				if (isRun) {
					Message msg = new Message();
					String alarmStatus = getAlarmStatus();
					if ("布防".equals(alarmStatus)) {
						msg.what = 20;
						mHandler.sendMessage(msg);

					} else if ("撤防".equals(alarmStatus)) {
						msg.what = 21;
						mHandler.sendMessage(msg);
					}
				}
				// Waits also while paused; otherwise the loop spins at full CPU until isRun returns.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	//获取抓拍图片的线程
	class SnapshotThread extends Thread {
		public void run() {
			// The Looper lets the request methods create their Toast on this thread when a reply
			// is not a number.
			Looper.prepare();
			// 根据发送消息给服务器的返回值
			boolean success = getPicture(channelId, info.pictureSize);
			if (!success) {
				System.out.println("再次连接");
				success = getPicture(channelId, info.pictureSize);
			}
			if (success) {
				Message msg = mHandler.obtainMessage();
				// Message 2 clears the snap highlight and shows the busy dialog while the picture
				// is fetched.
				msg.what = 2;
				mHandler.sendMessage(msg);
				System.out.println(startDate + "开始时间");
				/***
				 * 此处可以显示取圖片
				 */
				boolean successData = false;
				// Up to five getData attempts 5 s apart. Success sends message 3, which displays
				// and saves bitmap and resumes polling.
				while (fetchTries < 5) {
					System.out.println(fetchTries + "获取次数");
					successData = getData(6, startDate);
					System.out
							.println(successData
									+ "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
					if (successData == false) {
						fetchTries++;
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						Message msg2 = mHandler.obtainMessage();
						// 显示图片
						msg2 = mHandler.obtainMessage();
						msg2.what = 3;
						mHandler.sendMessage(msg2);
						break;
					}
				}
				// After the last failed try, message 4 closes the dialog and resumes polling.
				if (successData == false) {
					// 显示图片获取失败
					Message msg3 = mHandler.obtainMessage();
					msg3.what = 4;
					mHandler.sendMessage(msg3);
				}
			} else {// 抓拍图片失败
				System.out.println("lsssssddddddddddddddssssssssssssss");
				Message msg4 = mHandler.obtainMessage();
				msg4.what = 4;
				mHandler.sendMessage(msg4);
			}
		}
	}

	/**
	 * 所有消息的汇总
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// The Handler is built as a field on the main thread, so this callback runs on the UI
		// thread and is the only place worker results touch views. Codes: 20/21 polled state, 1/5
		// arm result, 6/7 disarm result, 2 snapshot accepted, 3 picture ready, 4 picture failed,
		// 10 custom toast.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				mstate.setText(R.string.defence);
				alarm.setBackgroundResource(R.drawable.alarm);
				layouts[0].setBackgroundDrawable(null);
				// Resetting position to 6 after a state change leaves no menu entry highlighted.
				position = 6;
				isDefenceOn = true;
				break;
			case 21:
				mstate.setText(R.string.noDefence);
				alarm.setBackgroundResource(R.drawable.alarm_cancel);
				layouts[0].setBackgroundDrawable(null);
				position = 6;
				isDefenceOn = false;
				break;
			case 1:// 设置布防
				Toast.makeText(PhotoMainActivity.this, R.string.defenceSuccess,
						Toast.LENGTH_SHORT).show();
				position = 6;
				isDefenceOn = true;
				dlgBusy.dismiss();
				break;
			case 2:// 系统抓拍图片成功
				System.out.println("success");
				layouts[1].setBackgroundDrawable(null);
				position = 6;
				dlgBusy.setTitle("正在上传图片,请稍等");
				dlgBusy.show();
				break;
			case 3:// 取得图片
				// Messages 3 and 4 both end a snapshot, so both re-enable the polling paused by
				// the snap click.
				isRun = true;
				showPicture.setImageBitmap(bitmap);
				if (dlgBusy.isShowing()) {
					dlgBusy.dismiss();
				}
				// pictureName gives the saved file its server name.
				saveMyBitmap(pictureName, bitmap);
				break;
			case 4:// 取得图片失败
				isRun = true;
				if (dlgBusy.isShowing()) {
					dlgBusy.dismiss();
				}
				Toast.makeText(PhotoMainActivity.this, "获取失败", 500).show();
				layouts[1].setBackgroundDrawable(null);
				position = 6;
				break;
			case 5:
				Toast.makeText(PhotoMainActivity.this, R.string.defenceFail,
						Toast.LENGTH_SHORT).show();
				// A failed arm keeps the device treated as disarmed, so the next press tries
				// arming again.
				isDefenceOn = false;
				dlgBusy.dismiss();
				break;
			case 6:
				Toast.makeText(PhotoMainActivity.this, R.string.undefenceSuccess,
						Toast.LENGTH_SHORT).show();
				mstate.setText(R.string.noDefence);
				alarm.setBackgroundResource(R.drawable.alarm_cancel);
				layouts[0].setBackgroundDrawable(null);
				position = 6;
				isDefenceOn = false;
				dlgBusy.dismiss();
				break;
			case 7:
				Toast.makeText(PhotoMainActivity.this, R.string.undefenceFail,
						Toast.LENGTH_SHORT).show();
				layouts[0].setBackgroundDrawable(null);
				position = 6;
				// A failed disarm keeps the device treated as armed, so the next press tries
				// disarming again.
				isDefenceOn = true;
				dlgBusy.dismiss();
				break;
			case 10:// 设置骗报
				showToast("你被骗了，哈哈哈");
				layouts[3].setBackgroundDrawable(null);
				position = 6;
				break;
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run too, which does nothing in a plain
			// Handler.
			return false;
		}
	});

	/**
	 * 返回键保存设置并退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always saves the options and stops the poller, with no
		// confirmation, unlike the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pollAlarmStatus = false;
			info.photoLiveName = mTitle.getText().toString();
			Option.Save(info, PhotoMainActivity.this);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 201 is the device list and 202 the manage screen, matching the startActivityForResult
		// calls in onClick; resultCode and data are not read.
		if (201 == requestCode) {
			isRun = true;
			mTitle.setText(StreamData.DEVICENAME);
		} else if(202 == requestCode) {
			info = Option.Read(this);
		}
	}

	@Override
	protected void onStop() {
		isRun = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// onPause and onStop clear isRun and onResume sets it, so the poller sends requests only
		// while the activity is in the foreground.
		isRun = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isRun = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		// Ends the poller loop; it exits after its current 2 s sleep.
		pollAlarmStatus = false;
		super.onDestroy();
	}

	public String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
				'e', 'f' };
		try {
			// MD5 yields 16 bytes, written as 32 lowercase hex characters; the method returns null
			// only if MD5 is unavailable.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
			// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
			// 所以表示成 16 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
				// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// The byte is sign-extended to int, but >>> 4 & 0xf still leaves its high nibble.
				// For example, byte 0xAB (-85) becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks
				// to 0xA, so the pair written is a then b.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
				// >>> 为逻辑右移，将符号位一起右移
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	 /**
	  * Posts act, asid and boxid as a UTF-8 form to pushsync.aspx on the push server; a 200 reply
	  * is only logged, and nothing reaches the UI.
	  */
	 class PlatformPush extends Thread {

			private String J_act;
			private String J_asid;
			private String J_boxid;

			public PlatformPush(String act, String asid, String boxid) {
				J_act = act;
				J_asid = asid;
				J_boxid = boxid;
			}

			@Override
			public void run() {
				// super.run does nothing here, since this Thread is created without a Runnable.
				super.run();
				String url = "http://" + StreamData.PUSH_SERVER + "/pushsync.aspx";
				HttpPost httpPost = new HttpPost(url);
				// 创建名/值组列表
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("act", J_act));// 1布防 0撤防
				params.add(new BasicNameValuePair("asid", J_asid));// MainApp 的 mPushAsid
				params.add(new BasicNameValuePair("boxid", J_boxid));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpPost);

					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						System.out.println("^^^_^^平台的推送成功"
								+ "  result: "
								+ httpResponse.getStatusLine().getStatusCode());

						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("返回结果result: " + result.replaceAll("\r", ""));

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
}
