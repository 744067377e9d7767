/*
 * Shows up to four live camera streams, one PlayerCore per slot 0..3, and lets the user switch
 * channels, pan and zoom, listen, talk back, take snapshots, record, and arm or disarm the alarm
 * through a push server. The arrays mPlayerCore, CurrentRecord, Player_Chanel, Player_Title,
 * isOpen and isrecord share the slot index, and CurrentSelectPlayer picks the slot that the
 * buttons act on. onCreate loads slot 0 from the StreamData statics, starts every slot that has an
 * address, and starts three background threads: a 500 ms player-state poll, a licence check and a
 * 2 s alarm-status poll. The polls post codes to myhandler, which turns them into status text,
 * retries, error dialogs and alarm sounds on the main thread. A device is chosen by starting
 * DeviceActivity, which hands back its choice through StreamData to onActivityResult. close() must
 * run before finish() so that the history is saved, the polls end and the players are released.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmFrame;
import com.SearchSource.LocalFile;
import com.SearchSource.Utility;
import com.app.MainApp;
import com.selvaFen.Device.Record;
import com.selvaFen.Device.SaveRecord;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class AcPlaySimpleView extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Request code for DeviceActivity. onActivityResult uses it to load the returned device into
	 * the slot stored in position.
	 */
	public static final int ACMYDEVICESACTIVITY = 3;
	/**
	 * Command bytes passed to PlayerCore.SetPtzEx. A press sends one of the movement codes and the
	 * release sends MD_STOP to end the movement.
	 */
	public static final byte MD_STOP = 0;
	public static final byte ACTION_ZOOMReduce = 0x05;
	public static final byte ACTION_ZOOMADD = 0x06;
	public static final byte ACTION_FOCUSADD = 0x07;
	public static final byte ACTION_FOCUSReduce = 0x08;
	public static final byte MD_UP = 0x09;
	public static final byte MD_DOWN = 0x0A;
	public static final byte MD_LEFT = 0x0B;
	public static final byte MD_RIGHT = 0x0C;
	public static final byte ACTION_Circle_Add = 0x0d;
	public static final byte ACTION_Circle_Reduce = 0x0e;

	/**
	 * The state-poll thread posts messages only while this is true. It is cleared just before
	 * DeviceActivity is opened and set again in onActivityResult and getChannel, so no state
	 * updates reach the hidden screen.
	 */
	public static boolean IsinPlayerView = true;

	private static final String LOG_TAG = "AndroidV2";
	public static final int RESULT_HISTORY = 1;
	public static final int RESULT_MangerDeviceList = 2;
	public static final int RESULT_SNAP = 5;
	public static final int AcOption = 110;
	static final String OWSP_HBGK_P2P_COMPANY_IDENTITY = "HBGK_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_HHDIGITAL_P2P_COMPANY_IDENTITY = "HHDIGITAL_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_JINGHUI_P2P_COMPANY_IDENTITY = "JINGHUI_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_JIUANGD_P2P_COMPANY_IDENTITY = "JIUANGD_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_RAYSHARP_P2P_COMPANY_IDENTITY = "RAYSHARP_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_NEWRAYSHARP_P2P_COMPANY_IDENTITY = "NEWRAYSHARP_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_SZSTREAMING_P2P_COMPANY_IDENTITY = "SZSTREAMING_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_XIONGMAI_P2P_COMPANY_IDENTITY = "XIONGMAI_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_KANGTOP_P2P_COMPANY_IDENTITY = "KANGTOP_COMPANY_IDENTITY_PLACEHOLDER";
	static final String OWSP_AEBELL_P2P_COMPANY_IDENTITY = "AEBELL_COMPANY_IDENTITY_PLACEHOLDER";

	private MainApp app;
	private boolean autoLogin;
	private int mediaTyle;
	private OptionInfo optionInfo;
	private String serviceIP;
	private ImageView alarm_Iv;
	private ImageView vedio_Iv;
	private Button mback_btn;
	/**
	 * Separators between the portrait bottom items. initComponent dims each one to alpha 100 of
	 * 255.
	 */
	private ImageView[] bottom_veticalLines = new ImageView[5];
	/**
	 * Portrait bottom items in this order: 0 alarm, 1 listen, 2 talk-back, 3 snapshot, 4 record, 5
	 * manage. bottom_position indexes this array.
	 */
	private LinearLayout[] bottom_Lys = new LinearLayout[6];
	private TextView centre;
	private Context context;
	private ViewPager mViewPager;
	private ViewPager lmViewPager;
	private ImageView p_one;
	private ImageView p_two;
	/**
	 * Index used by changeBackground, where 6 means nothing is highlighted. tem_view holds the
	 * highlighted view.
	 */
	private int choose_position = 6;
	private View tem_view;
	private boolean isDefenceOn = false;
	/**
	 * Which group of eight channel buttons is showing, 0..3. The numberChange button cycles it.
	 */
	private int numberChangeId = 0;
	/**
	 * PTZ buttons from the second pager page, in control_id order. Index i sends PTZ_List[i].
	 */
	private Button control_btn[] = new Button[10];
	/**
	 * 32 channel buttons plus the device and group-change buttons, in number_id order. The code
	 * reaches them by zero-based channel index, so numberBtns[4] is the button for channel 5.
	 */
	private Button numberBtns[] = new Button[34];
	private ImageView iconLeft, iconRight;
	private int number_id[] = { R.id.number1, R.id.number2, R.id.number3,
			R.id.number4, R.id.number5, R.id.number6, R.id.number7,
			R.id.number8, R.id.number9, R.id.number10, R.id.number11,
			R.id.number12, R.id.number13, R.id.number14, R.id.number15,
			R.id.number16, R.id.number17, R.id.number18, R.id.number19,
			R.id.number20, R.id.number21, R.id.number22, R.id.number23,
			R.id.number24, R.id.number25, R.id.number26, R.id.number27,
			R.id.number28, R.id.number29, R.id.number30, R.id.number31,
			R.id.number32, R.id.numberDevice, R.id.numberChange };

	/**
	 * Order must match PTZ_List, because PtzTouch sends PTZ_List[i] for control_btn[i]. For
	 * example, index 4 (zoom_m) sends ACTION_ZOOMADD.
	 */
	private int control_id[] = { R.id.up, R.id.down, R.id.left, R.id.right,
			R.id.zoom_m, R.id.zoom_p, R.id.iris_m, R.id.iris_p, R.id.focus_m,
			R.id.focus_p };
	private String[] bottomNames = new String[6];
	private TextView[] bottomTvs = new TextView[6];
	/**
	 * Highlighted bottom item, or 6 for none. Six is one past the last index of bottom_Lys, so it
	 * can never be a real item.
	 */
	private int bottom_position = 6;
	/**
	 * Slot to fill when DeviceActivity returns. It is -1 until onTouch or numberDevice sets it.
	 */
	int position = -1;
	/**
	 * False while an arm or disarm request is running. Handler cases 24 to 27 set it back to true,
	 * so b_first cannot start a second request in the meantime.
	 */
	public boolean canTriggerAlarm = true;
	private List<View> pagerViews = new ArrayList<View>();

	/**
	 * Created lazily in handler case 1 for the alarm sound, and stopped and released in onDestroy.
	 */
	MediaPlayer mediaPlayerAlarm = null;
	public String CompanyID = "";
	public boolean BADviewEnable = true;

	public boolean flag = false;
	public boolean IMEILicense = false;
	public ImageView[] mImageView = new ImageView[4];

	private RelativeLayout top;
	private TextView mTitle;
	private LinearLayout bottom;
	private LinearLayout Linear_Fourview;
	private LinearLayout circle;
	private LinearLayout[] ImageLinearLayout = new LinearLayout[4];
	private LinearLayout[] LinearLayout_Group = new LinearLayout[2];
	private TextView Ldefence, LNdefence, Llisten, Lyell, Lphoto,
			Lrecord, Lchannal;
	private RelativeLayout LanBottom, lChannel;
	private Button lanBack;
	public AnimationDrawable[] rocketAnimation = new AnimationDrawable[4];

	/**
	 * One player per slot. The constructor loop in onCreate makes all four, and most later code
	 * indexes the array without a null check.
	 */
	public PlayerCore[] mPlayerCore = new PlayerCore[4];
	/**
	 * Zero-based channel each slot plays. It is kept equal to
	 * Integer.parseInt(CurrentRecord[i].CurrentC) whenever either one changes.
	 */
	public int[] Player_Chanel = new int[4];
	public String[] Player_Title = new String[4];

	private ProgressDialog dlgBusy;

	/**
	 * Slot that the bottom bar, number panel, PTZ and audio act on. onTouch and setSingleChannel
	 * change it.
	 */
	int CurrentSelectPlayer = 0;

	int screenWidth = 0;
	int screenHeight = 0;

	/**
	 * Number of handler case-3 messages per slot. After more than five, the slot is replayed and
	 * the count goes back to 0.
	 */
	public int[] ConnectFailCount = new int[4];
	int ChannelNumEveryGroup = 8;
	/**
	 * PTZ command for each entry of control_id, in the same order.
	 */
	private int[] PTZ_List = { MD_UP, MD_DOWN, MD_LEFT, MD_RIGHT, ACTION_ZOOMADD,
			ACTION_ZOOMReduce, ACTION_FOCUSADD, ACTION_FOCUSReduce,
			ACTION_Circle_Add, ACTION_Circle_Reduce };

	/**
	 * Connection details per slot: address, port, user, passwords, serial, name and channels. An
	 * empty Address means the slot has no device.
	 */
	public Record CurrentRecord[] = new Record[4];
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private Thread ThreadGetP2plicense;

	private GetAlarmStatus statusThread;

	/**
	 * Copy of the last alarm frame that was already handled. It is compared with
	 * PlayerCore.LastAlarmFrame so that the sound restarts only when a different alarm arrives.
	 */
	private TAlarmFrame lastAlarmFrame = new TAlarmFrame();
	/**
	 * 1 while listening audio is on for that slot, 0 otherwise.
	 */
	private int[] isOpen = new int[4];
	HomeKeyEventBroadCastReceiver homeKeyEventBroadCastReceiver;

	/**
	 * Loop condition of GetPlayerStateThread. close() and onDestroy clear it to end that thread.
	 */
	private boolean pollPlayerState = false;
	/**
	 * Per-slot channel-group counters. GroupNum is the number of groups of eight and mGroupNbr is
	 * the group that holds the current channel.
	 */
	int[] mGroupNbr = new int[4];
	int[] GroupNum = new int[4];
	int[] ChannelNum = new int[4];
	public int channel = 0;
	/**
	 * Lets the alarm-status poll query the server. It is false while paused, during arm or disarm,
	 * and during talk-back, so a poll cannot overwrite the result.
	 */
	private boolean isRun = true;
	/**
	 * Loop condition of the GetAlarmStatus thread. It is cleared in close() and onDestroy.
	 */
	private boolean pollAlarmStatus = true;
	/**
	 * True while talk-back is on. yellPosition keeps the slot it started on, so it can still be
	 * stopped after the selection moves.
	 */
	private boolean inYell = false;
	private int yellPosition = 0;
	/**
	 * Time of the last accepted channel tap, used by operationChannel to ignore taps that come
	 * less than 1000 ms apart.
	 */
	private long lastTime = 0;
	private boolean Synchronization = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Channel index from the starting Intent, with 0 as the default. It becomes slot 0's
		// current channel below.
		channel = this.getIntent().getIntExtra("getChannel", 0);
		setContentView(R.layout.video_activity);
		app = (MainApp) getApplication();

		// Non-cancelable busy dialog. The arm and disarm result cases in myhandler dismiss it.
		dlgBusy = new ProgressDialog(this);
		dlgBusy.setCancelable(false);
		dlgBusy.setMessage(getString(R.string.wait_list));

		System.out.println(StreamData.myHistoryRecList.size() + "" + "+"
				+ StreamData.myPlaybacksRecList.size() + "来看理");

		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS to catch the home key. onDestroy unregisters it.
		homeKeyEventBroadCastReceiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(homeKeyEventBroadCastReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		context = AcPlaySimpleView.this;
		// Options must be loaded before initComponent, which reads optionInfo.multichannel to hide
		// the extra views.
		optionInfo = Option.Read(context);
		serviceIP = optionInfo.serviceIp;
		autoLogin = optionInfo.autoLoad;
		mediaTyle = optionInfo.MediaStreamType;
		initComponent();
		StreamData.mContext = this;
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Sets the scale type, click handling and touch listener on each video view, since onTouch
		// does all slot selection, and clears the reconnect counters.
		int i = 0;
		for (; i < 4; i++) {
			if (optionInfo.IsScaleFitCenter) {
				mImageView[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				mImageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
			}
			mImageView[i].setClickable(true);
			mImageView[i].setOnTouchListener(this);
			ConnectFailCount[i] = 0;
		}
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A full wake lock, acquired in onResume and released in onPause, keeps the screen on
		// while the streams are visible.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		try {
			// Set before the state-poll thread starts, because that thread exits as soon as it
			// sees false.
			pollPlayerState = true;
			// Creates all four players and records. Only slot 0 is filled from StreamData below;
			// slots 1 to 3 keep what a new Record holds.
			for (i = 0; i < 4; i++) {
				mGroupNbr[i] = 0;
				GroupNum[i] = 1;
				ChannelNum[i] = 24;
				mPlayerCore[i] = new PlayerCore(this,
						StreamData.StreamParserType);
				CurrentRecord[i] = new Record();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Slot 0 takes the device that the previous screen left in the StreamData statics.
		CurrentRecord[0].setAd(StreamData.ADDRESS);
		CurrentRecord[0].setPt(StreamData.PORT);
		CurrentRecord[0].SetUn(StreamData.USERID);
		CurrentRecord[0].setPw(StreamData.PASSWORD);
		CurrentRecord[0].setSerialNumber(StreamData.SERIAL);
		CurrentRecord[0].setPlatformPassword(StreamData.PLATFORMPASSWORD);
		CurrentRecord[0].setSn(StreamData.SHOWNAME);
		CurrentRecord[0].setMC(StreamData.MaxChannel);
		CurrentRecord[0].setChannels(StreamData.CurrentMaxChannels);
		CurrentRecord[0].setCurrentC(String.valueOf(channel));
		// Configures every slot. This loop is outside the try above, so a Port, CurrentC or
		// MaxChannel that is not an integer throws out of onCreate.
		for (i = 0; i < 4; i++) {

			mPlayerCore[i].InitParam(CurrentRecord[i].Address,
					Integer.parseInt(CurrentRecord[i].Port),
					CurrentRecord[i].UserName, CurrentRecord[i].Password,
					StreamData.MediaStreamType);

			// port 0 means a P2P device
			if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
				mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
			} else {
				mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
			}
			mPlayerCore[i].SetCompanyIdentity(CompanyID);
			// Push-to-talk mode is set on every slot so StartPPTAudio can be used later. Audio
			// starts closed, and the next loop opens it only where it is wanted.
			mPlayerCore[i].SetPPtMode(true);
			mPlayerCore[i].CloseAudio();
			Player_Chanel[i] = Integer.parseInt(CurrentRecord[i].CurrentC);
			ChannelNum[i] = Integer.parseInt(CurrentRecord[i].MaxChannel);
			// Integer division truncates here: 16 channels give 2 groups and 12 give 1. getChannel
			// and onActivityResult round up instead, so 12 gives 2 there.
			GroupNum[i] = ChannelNum[i] / 8;
			Player_Title[i] = CurrentRecord[i].ShowName;

			mPlayerCore[i].SetPlayModel(optionInfo.play_style);

		}
		// Only the selected slot may play sound, and only when the IsAudio option is on. All other
		// slots are muted.
		for (int j = 0; j < 4; j++) {
			if (mPlayerCore[j] != null) {
				if (j == CurrentSelectPlayer) {
					if (optionInfo.IsAudio) {
						mPlayerCore[j].OpenAudio();
					} else {
						mPlayerCore[j].CloseAudio();
					}
				} else {
					mPlayerCore[j].CloseAudio();
				}
			}
		}

		if (mTitle != null) {
			mTitle.setText(Player_Title[0]);
		}
		// Only slots with a non-empty address start playing. Empty slots stay idle until a device
		// is chosen for them.
		for (i = 0; i < 4; i++) {
			if (CurrentRecord[i].Address.length() > 0) {

				System.out.println("自动播放嘞" + i);

				if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
					mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
				} else {
					mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
				}
				mPlayerCore[i].Play(Player_Chanel[i], mImageView[i]);
			}
		}
		// Polls player states at slightly below normal priority and feeds myhandler every 500 ms.
		Thread ThreadGetStatu = new Thread(new Runnable() {
			public synchronized void run() {
				GetPlayerStateThread();
			}
		});
		ThreadGetStatu.setPriority(Thread.NORM_PRIORITY - 1);
		ThreadGetStatu.start();

		// Checks the P2P licence once. A negative result ends state polling, stops the selected
		// player and kills the whole process.
		ThreadGetP2plicense = new Thread(new Runnable() {
			public synchronized void run() {
				if (P2plicense.Getp2pLicense() < 0) {
					pollPlayerState = false;
					mPlayerCore[CurrentSelectPlayer].Stop();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		ThreadGetP2plicense.start();

		statusThread = new GetAlarmStatus();
		statusThread.start();

		// Locks the screen to landscape first. Message 51, handled 4000 ms later in dealLandscape,
		// switches to sensor-driven orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Message msg = dealLandscape.obtainMessage();
		msg.what = 51;
		dealLandscape.sendMessageDelayed(msg, 4000);
	}

	/**
	 * Looper thread that runs until pollAlarmStatus is cleared. Every 2000 ms, while isRun is
	 * true, it asks the server for the armed state of the selected slot's device and posts case 20
	 * or 21 to myhandler.
	 */
	class GetAlarmStatus extends Thread {
		@Override
		public synchronized void run() {
			Looper.prepare();
			while (pollAlarmStatus) {
				if (isRun) {
					Message msg = myhandler.obtainMessage();
					String alarmStatus = getAlarmStatus();
					// The first status string maps to case 20 (armed display) and the second to
					// case 21 (disarmed). Any other reply, including the "" returned on failure,
					// leaves the display as it is.
					if ("布防".equals(alarmStatus)) {
						msg.what = 20;
						myhandler.sendMessage(msg);
					} else if ("撤防".equals(alarmStatus)) {
						msg.what = 21;
						myhandler.sendMessage(msg);
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Returns the "fbcf" field of the server's JSON entry whose "fimei" equals the selected slot's
	 * serial number. It returns "" when the serial is empty, the status is not 200, no entry
	 * matches, the JSON is invalid, or the request throws.
	 */
	public String getAlarmStatus() {
		System.out.println("get");
		if (!"".equals(CurrentRecord[CurrentSelectPlayer].getSerialNumber())) {
			// The platform password is sent as the lowercase hex MD5 from getMD5, with command 07
			// and the phone's IMSI in the query.
			String uri = "http://" + StreamData.PUSH_SERVER
					+ "/service.aspx?user="
					+ CurrentRecord[CurrentSelectPlayer].getSerialNumber()
					+ "&password="
					+ getMD5(CurrentRecord[CurrentSelectPlayer]
							.getPlatformPassword().getBytes())
					+ "&command=07&imei=" + StreamData.PhoneIMSI;
			HttpGet httpRequest = new HttpGet(uri);
			HttpClient client;
			try {
				client = new DefaultHttpClient();
				// Connect and read timeouts of 10 s each bound how long one poll can block this
				// thread.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						Integer.valueOf(10000));
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						Integer.valueOf(10000));
				HttpResponse httpResponse = client.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					try {
						JSONArray jsonArray = new JSONArray(strResult);
						// Linear scan of the array. The first entry with a matching serial wins,
						// so later duplicates are ignored.
						for (int i = 0; i < jsonArray.length(); i++) {
							String serialName = jsonArray.getJSONObject(i)
									.getString("fimei");
							if (CurrentRecord[CurrentSelectPlayer]
									.getSerialNumber().equals(serialName)) {
								return jsonArray.getJSONObject(i).getString(
										"fbcf");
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
				// Only NumberFormatException shows a toast. Protocol and I/O failures are printed
				// and the method returns "".
				Toast.makeText(AcPlaySimpleView.this, "请求出错", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return "";
	}

	/**
	 * Looks up every view and wires its listeners. It must run after optionInfo is loaded and
	 * before onCreate touches mImageView, which it fills.
	 */
	public void initComponent() {
		lanBack = (Button) findViewById(R.id.lanBack);
		lanBack.setOnClickListener(this);
		iconLeft = (ImageView) findViewById(R.id.iconLeft);
		iconRight = (ImageView) findViewById(R.id.iconRight);
		Ldefence = (TextView) findViewById(R.id.Ldefence);
		LNdefence = (TextView) findViewById(R.id.Lnodefence);
		Llisten = (TextView) findViewById(R.id.LListen);
		Lyell = (TextView) findViewById(R.id.Lcall);
		Lphoto = (TextView) findViewById(R.id.Lsnap);
		Lrecord = (TextView) findViewById(R.id.Lrecord);
		Lchannal = (TextView) findViewById(R.id.Lchannel);
		LanBottom = (RelativeLayout) findViewById(R.id.LanBottom);
		lChannel = (RelativeLayout) findViewById(R.id.lChannel);
		Ldefence.setOnClickListener(this);
		LNdefence.setOnClickListener(this);
		Llisten.setOnClickListener(this);
		Lyell.setOnClickListener(this);
		Lphoto.setOnClickListener(this);
		Lrecord.setOnClickListener(this);
		Lchannal.setOnClickListener(this);
		p_one = (ImageView) findViewById(R.id.p_one);
		p_two = (ImageView) findViewById(R.id.p_two);
		mViewPager = (ViewPager) findViewById(R.id.video_Pannel);
		lmViewPager = (ViewPager) findViewById(R.id.lvideo_Pannel);
		// Page one holds the channel number buttons and page two the PTZ buttons. The lookups near
		// the end of this method depend on that order.
		pagerViews.add(View.inflate(this, R.layout.pager_one, null));
		pagerViews.add(View.inflate(this, R.layout.pager_two, null));
		// One adapter over the shared pagerViews list serves both the portrait and the landscape
		// pager. instantiateItem and destroyItem add and remove the same View objects by position.
		pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pagerViews.size();
			}


			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(pagerViews.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pagerViews.get(position));
				return pagerViews.get(position);
			}

		};
		mViewPager.setAdapter(pagerAdapter);
		// In the portrait pager, the indicator of the visible page gets page_indicator_0 and the
		// other gets page_indicator_1.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				if (page == 0) {
					p_one.setBackgroundResource(R.drawable.page_indicator_0);
					p_two.setBackgroundResource(R.drawable.page_indicator_1);
				} else if (page == 1) {
					p_one.setBackgroundResource(R.drawable.page_indicator_1);
					p_two.setBackgroundResource(R.drawable.page_indicator_0);
				}
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		lmViewPager.setAdapter(pagerAdapter);
		// In the landscape pager, iconLeft shows on page 0 and iconRight on page 1.
		lmViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				if (page == 0) {
					iconLeft.setVisibility(View.VISIBLE);
					iconRight.setVisibility(View.GONE);
				} else if (page == 1) {
					iconLeft.setVisibility(View.GONE);
					iconRight.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Labels are set in the same order as bottomTvs and bottom_Lys, so index k's text belongs
		// to item k.
		bottomNames[0] = context.getResources().getString(R.string.noDefence);
		bottomNames[1] = context.getResources().getString(R.string.monitoring);
		bottomNames[2] = context.getResources().getString(R.string.yell);
		bottomNames[3] = context.getResources().getString(R.string.phto);
		bottomNames[4] = context.getResources().getString(R.string.video);
		bottomNames[5] = context.getResources().getString(R.string.manage);

		bottomTvs[0] = (TextView) findViewById(R.id.alarm_name);
		bottomTvs[1] = (TextView) findViewById(R.id.calling_name);
		bottomTvs[2] = (TextView) findViewById(R.id.yell_name);
		bottomTvs[3] = (TextView) findViewById(R.id.photo_name);
		bottomTvs[4] = (TextView) findViewById(R.id.vedio_name);
		bottomTvs[5] = (TextView) findViewById(R.id.manage_name);
		int i;
		for (i = 0; i < bottomTvs.length; i++) {
			bottomTvs[i].setText(bottomNames[i]);
		}
		alarm_Iv = (ImageView) findViewById(R.id.alarm_iv);
		vedio_Iv = (ImageView) findViewById(R.id.vedio_image);

		bottom_veticalLines[0] = (ImageView) findViewById(R.id.vertical_line_one);
		bottom_veticalLines[1] = (ImageView) findViewById(R.id.vertical_line_second);
		bottom_veticalLines[2] = (ImageView) findViewById(R.id.vertical_line_three);
		bottom_veticalLines[3] = (ImageView) findViewById(R.id.vertical_line_four);
		bottom_veticalLines[4] = (ImageView) findViewById(R.id.vertical_line_five);

		for (i = 0; i < bottom_veticalLines.length; i++) {
			bottom_veticalLines[i].getBackground().setAlpha(100);
		}

		bottom_Lys[0] = (LinearLayout) findViewById(R.id.b_first);
		bottom_Lys[1] = (LinearLayout) findViewById(R.id.b_second);
		bottom_Lys[2] = (LinearLayout) findViewById(R.id.b_three);
		bottom_Lys[3] = (LinearLayout) findViewById(R.id.b_four);
		bottom_Lys[4] = (LinearLayout) findViewById(R.id.b_five);
		bottom_Lys[5] = (LinearLayout) findViewById(R.id.b_six);

		// Taps on these items go to onClick. b_six has no case there, so a tap on it falls to
		// default and does nothing.
		bottom_Lys[0].setOnClickListener(this);
		bottom_Lys[1].setOnClickListener(this);
		bottom_Lys[2].setOnClickListener(this);
		bottom_Lys[3].setOnClickListener(this);
		bottom_Lys[4].setOnClickListener(this);
		bottom_Lys[5].setOnClickListener(this);

		mback_btn = (Button) findViewById(R.id.btnBack);
		mback_btn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		centre = (TextView) findViewById(R.id.main_centre);
		centre.setText("V" + StreamData.versionName);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		Linear_Fourview = (LinearLayout) findViewById(R.id.Linear_Fourview);

		circle = (LinearLayout) findViewById(R.id.circle);

		mImageView[0] = (ImageView) findViewById(R.id.imageview);
		mImageView[1] = (ImageView) findViewById(R.id.imageview1);
		mImageView[2] = (ImageView) findViewById(R.id.imageview2);
		mImageView[3] = (ImageView) findViewById(R.id.imageview3);


		ImageLinearLayout[0] = (LinearLayout) findViewById(R.id.LinearLayout_Image0);
		ImageLinearLayout[1] = (LinearLayout) findViewById(R.id.LinearLayout_Image1);
		ImageLinearLayout[2] = (LinearLayout) findViewById(R.id.LinearLayout_Image2);
		ImageLinearLayout[3] = (LinearLayout) findViewById(R.id.LinearLayout_Image3);

		LinearLayout_Group[0] = (LinearLayout) findViewById(R.id.LinearLayout_Group0);
		LinearLayout_Group[1] = (LinearLayout) findViewById(R.id.LinearLayout_Group1);

		// Slot 0 starts with the selected frame (fourview_1) and the others with the plain frame,
		// matching CurrentSelectPlayer = 0.
		ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_1);
		ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_0);
		ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_0);
		ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_0);

		// In single-view mode the second row, slot 1's frame and views 1 to 3 are hidden, so only
		// slot 0 shows.
		if (!optionInfo.multichannel) {
			LinearLayout_Group[1].setVisibility(View.GONE);
			ImageLinearLayout[1].setVisibility(View.GONE);
			for (int j = 0; j < 4; j++) {
				if (j != 0)
					mImageView[j].setVisibility(View.GONE);
			}
		}
		// PTZ buttons come from page two. Each one gets its own PtzTouch, which finds its index by
		// comparing the view to control_btn.
		for (i = 0; i < control_btn.length; i++) {
			control_btn[i] = (Button) pagerViews.get(1).findViewById(
					control_id[i]);
			control_btn[i].setOnTouchListener(new PtzTouch());
		}
		// Channel buttons come from page one. NumberClick turns each button id into a one-based
		// channel number.
		for (i = 0; i < numberBtns.length; i++) {
			numberBtns[i] = (Button) pagerViews.get(0).findViewById(
					number_id[i]);
			numberBtns[i].setOnClickListener(new NumberClick());
		}

		top = (RelativeLayout) findViewById(R.id.top);
	}

	private PagerAdapter pagerAdapter;

	/**
	 * number is one-based and the channel index is number - 1. The player's state picks the
	 * action. State 1 (shown as playing): a different channel switches, and the same channel
	 * stops. State 2 (stopped) with an address: plays the tapped channel. State 3: stops first,
	 * and if the channel differs it falls through to the later checks, which read the state again.
	 * For example, playing index 2 and tapping button 5 unhighlights button 2, sets CurrentC to
	 * "4" and plays channel 4.
	 */
	public void numberEvent(int number) {
		if (mPlayerCore[CurrentSelectPlayer] != null) {
			if (mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 3) {
				if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer]
						.getCurrentC()) == number - 1) {
					numberBtns[number - 1].setBackgroundResource(R.drawable.ba);
					mPlayerCore[CurrentSelectPlayer].StopandRelease();
					return;
				} else {
					// Clears every channel highlight before stopping, because a different channel
					// was tapped.
					showNumberPanel(4);
					mPlayerCore[CurrentSelectPlayer].StopandRelease();
				}
			}
			if (!"".equals(CurrentRecord[CurrentSelectPlayer].Address)
					&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 2) {
				if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer]
						.getCurrentC()) != number - 1) {
					// Unhighlights the old channel's button before CurrentC moves to the new one.
					// After this, CurrentC no longer tells which button was lit.
					numberBtns[Integer
							.parseInt(CurrentRecord[CurrentSelectPlayer]
									.getCurrentC())]
							.setBackgroundResource(R.drawable.ba);
					CurrentRecord[CurrentSelectPlayer].setCurrentC(String
							.valueOf(number - 1));
					Player_Chanel[CurrentSelectPlayer] = Integer
							.parseInt(CurrentRecord[CurrentSelectPlayer].CurrentC);
				}
				numberBtns[number - 1].setBackgroundResource(R.drawable.ba_select);
				if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer].Port) == 0) {
					mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZLNAT);
				} else {
					mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZL);
				}
				mPlayerCore[CurrentSelectPlayer].Play(
						Player_Chanel[CurrentSelectPlayer],
						mImageView[CurrentSelectPlayer]);
			} else if (mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
				// Recording, talk-back and listening are ended before the stream changes, so none
				// of them keeps running against the old channel.
				dealClose();
				if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer]
						.getCurrentC()) != number - 1) {
					numberBtns[Integer
							.parseInt(CurrentRecord[CurrentSelectPlayer]
									.getCurrentC())]
							.setBackgroundResource(R.drawable.ba);
					CurrentRecord[CurrentSelectPlayer].setCurrentC(String
							.valueOf(number - 1));
					Player_Chanel[CurrentSelectPlayer] = number - 1;
					if (Integer
							.parseInt(CurrentRecord[CurrentSelectPlayer].Port) == 0) {
						mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZLNAT);
					} else {
						mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZL);
					}
					mPlayerCore[CurrentSelectPlayer]
							.Play(Player_Chanel[CurrentSelectPlayer],
									mImageView[CurrentSelectPlayer]);
				} else {
					// Tapping the channel that is already playing stops it and clears its
					// highlight.
					numberBtns[number - 1]
							.setBackgroundResource(R.drawable.ba);
					mPlayerCore[CurrentSelectPlayer].StopandRelease();
				}
			}
		}
	}

	/**
	 * Ends recording, talk-back and listening for the selected slot and clears their bottom-bar
	 * highlights. Channel switches, the device button and connect failures call it before the
	 * stream is dropped.
	 */
	public void dealClose() {
		System.out.println("dealColseeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
		// stopRecord(true) ends recording on every slot whose isrecord flag is set, not only the
		// selected one.
		if (mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()) {
			stopRecord(true);
			bottom_Lys[4].setBackgroundDrawable(null);
			bottom_position = 6;
		}
		// Talk-back is stopped on yellPosition, the slot where it started, which can differ from
		// the selected slot.
		if (inYell) {
			bottom_Lys[2].setBackgroundDrawable(null);
			if (mPlayerCore[yellPosition] != null) {
				mPlayerCore[yellPosition].StopPPTAudio();
				String showString = getResources().getString(R.string.endVoi);
				showToast(showString);
				isRun = true;
			}
			inYell = false;
		}
		if (isOpen[CurrentSelectPlayer] == 1) {
			mPlayerCore[CurrentSelectPlayer].CloseAudio();
			bottom_Lys[1].setBackgroundDrawable(null);
			bottom_position = 6;
			String nameString1 = context.getResources().getString(
					R.string.endmonitoring);
			showToast(nameString1);
			isOpen[CurrentSelectPlayer] = 0;
		}
	}

	/**
	 * ids 0 to 3 show only that group of eight channel buttons, so id 2 shows indices 16..23
	 * (channels 17 to 24). id 4 leaves visibility alone and resets all 32 backgrounds to
	 * unselected. The device and group-change buttons at indices 32 and 33 are never touched.
	 */
	public void showNumberPanel(int id) {
		for (int i = 0; i < 32; i++) {
			if (id == 0) {
				if (i >= 0 && i < 8) {
					numberBtns[i].setVisibility(View.VISIBLE);
				} else {
					numberBtns[i].setVisibility(View.GONE);
				}
			} else if (id == 1) {
				if (i >= 8 && i < 16) {
					numberBtns[i].setVisibility(View.VISIBLE);
				} else {
					numberBtns[i].setVisibility(View.GONE);
				}
			} else if (id == 2) {
				if (i >= 16 && i < 24) {
					numberBtns[i].setVisibility(View.VISIBLE);
				} else {
					numberBtns[i].setVisibility(View.GONE);
				}
			} else if (id == 3) {
				if (i >= 24 && i < 32) {
					numberBtns[i].setVisibility(View.VISIBLE);
				} else {
					numberBtns[i].setVisibility(View.GONE);
				}
			} else if (id == 4) {
				numberBtns[i].setBackgroundResource(R.drawable.ba);
			}
		}
	}

	/**
	 * Ignores a tap that comes within 1000 ms of the last accepted one and shows the channeloff
	 * toast. lastTime moves only on accepted taps. It then refuses to switch if another slot
	 * already shows the same device (by ShowName) on the tapped channel.
	 */
	public void operationChannel(int channel) {
		if (System.currentTimeMillis() - lastTime > 1000) {
			lastTime = System.currentTimeMillis();
		} else {
			Toast.makeText(AcPlaySimpleView.this, R.string.channeloff,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: slot 1 shows device "A" with CurrentC "3", and the selected slot 0 is also "A".
		// Tapping button 4 tests against "3", finds a match and shows the warning instead of
		// switching.
		int sameChannelCount = 0;
		for (int j = 0; j < 4; j++) {
			System.out.println(CurrentRecord[j].ShowName + "::"
					+ CurrentRecord[j].CurrentC + "::" + channel);
			// When the selected slot has no ShowName, every pass continues, so the count stays 0
			// and the tap goes through.
			if ("".equals(CurrentRecord[CurrentSelectPlayer].ShowName))
				continue;
			if (j != CurrentSelectPlayer) {

				if (CurrentRecord[j].ShowName
						.equals(CurrentRecord[CurrentSelectPlayer].ShowName)) {
					if (CurrentRecord[j].CurrentC.equals(String
							.valueOf(channel - 1))) {
						sameChannelCount++;
					} else {
						continue;
					}
				}
			}
		}
		if (sameChannelCount > 0) {
			String showString = getResources().getString(
					R.string.warnSampleChannel);
			showToast(showString);
		} else {
			numberEvent(channel);
		}
	}

	/**
	 * Returns 0 for a slot without a player, the same code myhandler treats as idle.
	 */
	public int GetPlayerState(int i) {
		if (mPlayerCore[i] != null)
			return mPlayerCore[i].GetPlayerState();
		return 0;
	}

	/**
	 * Information dialog with one OK button that only closes it. Used for login and device errors
	 * in myhandler.
	 */
	private void openOptionsDialog(String MessageTip) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.message))
				.setMessage(MessageTip)
				.setPositiveButton(getResources().getString(R.string.Okao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	private void openOptionsDialog(String title, String MessageTip) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(MessageTip)
				.setPositiveButton(getResources().getString(R.string.Okao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	/**
	 * Every returning screen causes the options to be reread and the layout, play model and scale
	 * type to be applied again. The request code then chooses between filling one slot, reloading
	 * after device-list changes, or only logging.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		optionInfo = Option.Read(AcPlaySimpleView.this);
		if (!optionInfo.multichannel) {
			LinearLayout_Group[1].setVisibility(View.GONE);
			ImageLinearLayout[1].setVisibility(View.GONE);
		} else {
			// In multi-view mode the first row is shown again and the selected frame is
			// highlighted, unless that slot's frame animation is running.
			LinearLayout_Group[0].setVisibility(View.VISIBLE);
			if (rocketAnimation[CurrentSelectPlayer] != null) {
				if (!rocketAnimation[CurrentSelectPlayer].isRunning()) {
					ImageLinearLayout[CurrentSelectPlayer]
							.setBackgroundResource(R.drawable.fourview_1);
				}
			} else {
				ImageLinearLayout[CurrentSelectPlayer]
						.setBackgroundResource(R.drawable.fourview_1);
			}
			for (int j = 0; j < 4; j++) {

				if (CurrentSelectPlayer != j) {
					if (rocketAnimation[j] != null) {
						if (!rocketAnimation[j].isRunning()) {
							ImageLinearLayout[j]
									.setBackgroundResource(R.drawable.fourview_0);
						}
					} else {
						ImageLinearLayout[j]
								.setBackgroundResource(R.drawable.fourview_0);
					}
				}

			}
		}
		for (int i = 0; i < 4; i++) {
			mPlayerCore[i].SetPlayModel(optionInfo.play_style);

			if (optionInfo.IsScaleFitCenter) {
				mImageView[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				mImageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
			}

		}
		System.out.println("option---onacresult------>" + optionInfo.play_style);
		// After the options screen, audio is reapplied: on for the selected slot only when IsAudio
		// is set, and off everywhere otherwise.
		if (requestCode == AcOption) {
			optionInfo = Option.Read(AcPlaySimpleView.this);
			if (optionInfo.IsAudio) {

				for (int j = 0; j < 4; j++) {
					if (mPlayerCore[j] != null) {
						if (j == CurrentSelectPlayer) {
							if (optionInfo.IsAudio) {
								mPlayerCore[j].OpenAudio();
							} else {
								mPlayerCore[j].CloseAudio();
							}
						} else {
							mPlayerCore[j].CloseAudio();
						}
					}
				}
			} else {

				for (int j = 0; j < 4; j++) {
					if (mPlayerCore[j] != null) {
						mPlayerCore[j].CloseAudio();
					}
				}
			}
		}
		// DeviceActivity leaves its choice in StreamData. onTouch clears ADDRESS to "" before
		// launching it, so an empty address here means nothing was picked.
		if (ACMYDEVICESACTIVITY == requestCode) {
			if (!"".equals(StreamData.ADDRESS)) {
				for (int i = 0; i < 4; i++) {
					// Only the slot recorded in position is refilled. The duplicate check compares
					// StreamData.CurrentChannel, which is already zero-based, with the other
					// slots' CurrentC.
					if (i == position) {
						int sameChannelCount = 0;
						for (int j = 0; j < 4; j++) {
							if (j == i)
								continue;
							if (CurrentRecord[j].ShowName
									.equals(StreamData.SHOWNAME)) {
								if (CurrentRecord[j].CurrentC.equals(String
										.valueOf(StreamData.CurrentChannel))) {
									sameChannelCount++;
								} else {
									continue;
								}
							}
						}
						if (sameChannelCount > 0) {
							String showString = getResources().getString(
									R.string.warnSampleChannel);
							showToast(showString);
						} else {
							System.out.println(StreamData.ADDRESS + "回来的地址"
									+ position + "+" + StreamData.SHOWNAME
									+ ":::" + StreamData.CurrentChannel + ":::"
									+ StreamData.PORT + "用户名：" + StreamData.USERID);
							// Copies the chosen device into the slot's record, then sets up the
							// player before playing so that the port check and InitParam use the
							// new values.
							CurrentRecord[i].Address = StreamData.ADDRESS;
							CurrentRecord[i].Port = StreamData.PORT;
							CurrentRecord[i].UserName = StreamData.USERID;
							CurrentRecord[i].Password = StreamData.PASSWORD;
							CurrentRecord[i].SerialNumber = StreamData.SERIAL;
							CurrentRecord[i].ShowName = StreamData.SHOWNAME;
							CurrentRecord[i].PlatformPassword = StreamData.PLATFORMPASSWORD;
							CurrentRecord[i].MaxChannel = StreamData.MaxChannel;
							CurrentRecord[i].CurrentC = String
									.valueOf(StreamData.CurrentChannel);

							Player_Chanel[i] = StreamData.CurrentChannel;
							Player_Title[i] = CurrentRecord[i].ShowName;

							// The title follows the selected slot, which may differ from the slot
							// just filled.
							mTitle.setText(Player_Title[CurrentSelectPlayer]);
							mPlayerCore[i].InitParam(CurrentRecord[i].Address,
									Integer.parseInt(CurrentRecord[i].Port),
									CurrentRecord[i].UserName,
									CurrentRecord[i].Password,
									StreamData.MediaStreamType);
							if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
								mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
								System.out.println("是p2p");
							} else {
								mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
							}
							mPlayerCore[i].SetCompanyIdentity(CompanyID);
							mPlayerCore[i].SetPlayModel(optionInfo.play_style);
							mPlayerCore[i].SetPPtMode(true);
							mPlayerCore[i].Play(Player_Chanel[i],
									mImageView[i]);
						}
					}
				}
			}
			// Turns state polling back on, since it was paused when DeviceActivity opened.
			IsinPlayerView = true;
		} else if (RESULT_MangerDeviceList == requestCode || 
				StreamData.getChannel == -1) {
			// Runs after the device list changes or after getChannel set StreamData.getChannel to
			// -1. Any slot whose ShowName is in reMoveDeviceName is replaced by a fresh Record.
			// Every player is then set up again from its record, and players left without a title
			// are stopped.
			System.out.println("dssssssssssssssssaaaaaaaaaaaaaa");
			try {
				IsinPlayerView = true;
				for (int i = 0; i < 4; i++) {
					if (StreamData.reMoveDeviceName.size() > 0) {
						for (int j = 0; j < StreamData.reMoveDeviceName.size(); j++) {

							if (StreamData.reMoveDeviceName.get(j).equals(
									CurrentRecord[i].ShowName)) {
								CurrentRecord[i] = null;
								CurrentRecord[i] = new Record();
							}
						}
					}

					Player_Title[i] = CurrentRecord[i].ShowName;
					mPlayerCore[i].InitParam(CurrentRecord[i].Address,
							Integer.parseInt(CurrentRecord[i].Port),
							CurrentRecord[i].UserName,
							CurrentRecord[i].Password,
							StreamData.MediaStreamType);
					mPlayerCore[i].SetPPtMode(true);
					if(Player_Title[i].length() < 1)
						mPlayerCore[i].Stop();
				}
				if (mTitle != null) {
					mTitle.setText(Player_Title[CurrentSelectPlayer]);
				}
				System.out.println(StreamData.SHOWNAME + StreamData.ADDRESS
						+ StreamData.PORT + StreamData.MaxChannel);
				// When StreamData holds a full device, it goes into the selected slot. The group
				// count rounds up: MaxChannel "12" gives 12 / 8 = 1, and the remainder 4 adds one,
				// so 2 groups.
				if (!"".equals(StreamData.SHOWNAME)
						&& !"".equals(StreamData.ADDRESS)
						&& !"".equals(StreamData.PORT)
						&& !"".equals(StreamData.MaxChannel)) {
					Player_Title[CurrentSelectPlayer] = StreamData.SHOWNAME;
					if (mTitle != null) {
						mTitle.setText(Player_Title[CurrentSelectPlayer]);
					}
					ChannelNum[CurrentSelectPlayer] = Integer
							.parseInt(StreamData.MaxChannel);
					GroupNum[CurrentSelectPlayer] = ChannelNum[CurrentSelectPlayer] / 8;
					if ((ChannelNum[CurrentSelectPlayer] % 8) != 0) {
						GroupNum[CurrentSelectPlayer] += 1;
					}

					Player_Chanel[CurrentSelectPlayer] = StreamData.CurrentChannel;
					// The panel shows the group holding CurrentChannel. For example, 19 falls in
					// 16..23, so group 2. A channel of 32 or more matches no branch and leaves
					// visibility as it was.
					showNumberPanel(4);
					if (StreamData.CurrentChannel >= 0
							&& StreamData.CurrentChannel < 8) {
						showNumberPanel(0);
						numberChangeId = 0;
					} else if (StreamData.CurrentChannel >= 8
							&& StreamData.CurrentChannel < 16) {
						showNumberPanel(1);
						numberChangeId = 1;
					} else if (StreamData.CurrentChannel >= 16
							&& StreamData.CurrentChannel < 24) {
						showNumberPanel(2);
						numberChangeId = 2;
					} else if (StreamData.CurrentChannel >= 24
							&& StreamData.CurrentChannel < 32) {
						showNumberPanel(3);
						numberChangeId = 3;
					}
					mPlayerCore[CurrentSelectPlayer].InitParam(
							StreamData.ADDRESS,
							Integer.parseInt(StreamData.PORT),
							StreamData.USERID, StreamData.PASSWORD,
							StreamData.MediaStreamType);
					mPlayerCore[CurrentSelectPlayer].SetPPtMode(true);
					CurrentRecord[CurrentSelectPlayer].Address = StreamData.ADDRESS;
					CurrentRecord[CurrentSelectPlayer].Port = StreamData.PORT;
					CurrentRecord[CurrentSelectPlayer].UserName = StreamData.USERID;
					CurrentRecord[CurrentSelectPlayer].SerialNumber = StreamData.SERIAL;
					CurrentRecord[CurrentSelectPlayer].Password = StreamData.PASSWORD;
					CurrentRecord[CurrentSelectPlayer].PlatformPassword = StreamData.PLATFORMPASSWORD; 
					CurrentRecord[CurrentSelectPlayer].ShowName = StreamData.SHOWNAME;
					CurrentRecord[CurrentSelectPlayer].CurrentC = String
							.valueOf(Player_Chanel[CurrentSelectPlayer]);
					CurrentRecord[CurrentSelectPlayer].MaxChannel = String
							.valueOf(ChannelNum[CurrentSelectPlayer]);

					System.out.println(
							",,,,,,,,,,,,,,,,,,"+CurrentSelectPlayer);
					// Restarts the players. In single-view mode only slot 0 plays, after
					// setSingleChannel moves the selection to slot 0. In multi-view mode every
					// slot with an address plays.
					for (int j = 0; j < 4; j++) {

						if (!optionInfo.multichannel) {
							if (!"".equals(CurrentRecord[j].Address)) {
								if (j == 0) {
									if (Integer
											.parseInt(CurrentRecord[j].Port) == 0) {
										mPlayerCore[j].SetStreamParserType(StreamData.HZZLNAT);
									} else {
										mPlayerCore[j].SetStreamParserType(StreamData.HZZL);
									}
									setSingleChannel();
									mPlayerCore[j].Play(Player_Chanel[j],
											mImageView[j]);
								}
							}
						} else {
							if (!"".equals(CurrentRecord[j].Address)) {
								if (Integer.parseInt(CurrentRecord[j].Port) == 0) {
									mPlayerCore[j].SetStreamParserType(StreamData.HZZLNAT);
								} else {
									mPlayerCore[j].SetStreamParserType(StreamData.HZZL);
								}
								mPlayerCore[j].Play(Player_Chanel[j],
										mImageView[j]);
							}
						}
					}
				} else {
					// Same restart when StreamData held no complete device, so the slots replay
					// with the records they already have.
					for (int j = 0; j < 4; j++) {
						if (!optionInfo.multichannel) {
							if (!"".equals(CurrentRecord[j].Address)) {
								if (Integer
										.parseInt(CurrentRecord[j].Port) == 0) {
									mPlayerCore[j].SetStreamParserType(StreamData.HZZLNAT);
								} else {
									mPlayerCore[j].SetStreamParserType(StreamData.HZZL);
								}
								if (j == 0) {
									setSingleChannel();
									mPlayerCore[j].Play(Player_Chanel[j],
											mImageView[j]);
								}
							}
						} else {
							if (!"".equals(CurrentRecord[j].Address)) {
								if (Integer.parseInt(CurrentRecord[j].Port) == 0) {
									mPlayerCore[j].SetStreamParserType(StreamData.HZZLNAT);
								} else {
									mPlayerCore[j].SetStreamParserType(StreamData.HZZL);
								}
								mPlayerCore[j].Play(Player_Chanel[j],
										mImageView[j]);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (requestCode == RESULT_SNAP) {
				Log.i(LOG_TAG, "RESULT_SNAP");
			}
		}
	}

	/**
	 * The argument only serves as the guard (-2 means nothing is pending) and in the log.
	 * getChannel receives StreamData.getChannel, which is then reset to -2.
	 */
	public void DeviceManageGetChannel(int getChannel) {
		if (getChannel != -2) {
			getChannel(StreamData.getChannel);
			System.out.println(getChannel + "text4");
			StreamData.getChannel = -2;
		}
	}

	/**
	 * Portrait bottom items (b_*) and their landscape twins (L*) share the same logic in pairs.
	 * Listen and talk-back each switch the other one off first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:
			// close() must come before finish(): it saves the history and starts releasing the
			// players.
			close();
			finish();
			break;
		case R.id.b_first:
			// Blocks a second arm or disarm until myhandler handles the result (cases 24 to 27).
			// isRun is cleared so the status poll cannot overwrite the display during the request.
			if (canTriggerAlarm) {
				canTriggerAlarm = false;
				bottom_Lys[0].setBackgroundResource(R.drawable.main_click);
				bottom_position = 0;
				isRun = false;
				if (!"".equals(CurrentRecord[CurrentSelectPlayer]
						.getSerialNumber())) {
					if (!isDefenceOn) {
						armDefence();
					} else {
						disarmDefence();
						// isDefenceOn is cleared at once. Handler case 27 sets it back to true if
						// the disarm fails.
						isDefenceOn = false;
					}
				} else {
					// Without a serial number there is nothing to arm, so the guard is released
					// and a warning is shown.
					canTriggerAlarm = true;
					String showwarn = context.getResources().getString(
							R.string.showwarn);
					showToast(showwarn);
				}
			} else {
				String showwarn = context.getResources().getString(
						R.string.triggerAlarm);
				showToast(showwarn);
			}
			break;
		case R.id.b_second:
			// Talk-back is stopped before the listen toggle, so the two never run at the same
			// time.
			if (inYell) {
				bottom_Lys[2].setBackgroundDrawable(null);
				Lyell.setBackgroundResource(R.drawable.l_bottom_item_normal2);
				if (mPlayerCore[yellPosition] != null) {
					mPlayerCore[yellPosition].StopPPTAudio();

					isRun = true;
				}
				inYell = false;
			}
			// Listening is per slot through isOpen. Turning it off always resets the flag and the
			// highlight, even if the player was no longer playing.
			if (isOpen[CurrentSelectPlayer] == 1) {

				if (mPlayerCore[CurrentSelectPlayer] != null
						&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
					mPlayerCore[CurrentSelectPlayer].CloseAudio();
				} else {
					String nameString = context.getResources().getString(
							R.string.showwarn);
					showToast(nameString);
				}
				bottom_Lys[1].setBackgroundDrawable(null);
				Llisten.setBackgroundResource(R.drawable.
						l_bottom_item_normal2);
				bottom_position = 6;
				String nameString1 = context.getResources().getString(
						R.string.endmonitoring);
				showToast(nameString1);
				isOpen[CurrentSelectPlayer] = 0;

			} else {
				if (mPlayerCore[CurrentSelectPlayer] != null
						&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
					System.out
							.println(CurrentRecord[CurrentSelectPlayer].Address
									+ "kkkkkkkkkkkkkkkkkkkkkkkkkk"
									+ optionInfo.IsAudio);
					mPlayerCore[CurrentSelectPlayer].OpenAudio();
					bottom_Lys[1].setBackgroundResource(R.drawable.main_click);
					Llisten.setBackgroundResource(R.drawable.
							l_bottom_item_select2);
					bottom_position = 1;
					String nameString = context.getResources().getString(
							R.string.startmonitoring);
					showToast(nameString);
					isOpen[CurrentSelectPlayer] = 1;
				} else {
					String nameString = context.getResources().getString(
							R.string.showwarn);
					bottom_Lys[1].setBackgroundDrawable(null);
					bottom_position = 6;
					showToast(nameString);
				}
			}
			break;
		case R.id.b_three:

			// The loop body reads only the selected slot. After the first pass isOpen is 0, so the
			// other three passes do nothing.
			for (int i = 0; i < 4; i++) {

				if (isOpen[CurrentSelectPlayer] == 1) {

					if (mPlayerCore[CurrentSelectPlayer] != null
							&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
						mPlayerCore[CurrentSelectPlayer].CloseAudio();

					}
					bottom_Lys[1].setBackgroundDrawable(null);
					Llisten.setBackgroundResource(R.drawable.
							l_bottom_item_normal2);
					bottom_position = 6;
					isOpen[CurrentSelectPlayer] = 0;

				}
			}
			// Toggles talk-back. inYell becomes true even when the player is not playing, so the
			// next tap takes the stop branch and clears the highlight.
			if (inYell) {
				bottom_Lys[2].setBackgroundDrawable(null);
				Lyell.setBackgroundResource(R.drawable.l_bottom_item_normal2);
				if (mPlayerCore[yellPosition] != null) {
					mPlayerCore[yellPosition].StopPPTAudio();
					String showString = getResources().getString(
							R.string.endVoi);
					showToast(showString);
					isRun = true;
				}
				inYell = false;
			} else {
				bottom_Lys[2].setBackgroundResource(R.drawable.main_click);
				Lyell.setBackgroundResource(R.drawable.l_bottom_item_select2);
				if (mPlayerCore[CurrentSelectPlayer] != null
						&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
					// The alarm-status poll is paused while talking. Ending talk-back sets isRun
					// back to true.
					isRun = false;
					yellPosition = CurrentSelectPlayer;
					mPlayerCore[yellPosition].StartPPTAudio();
					String showString = getResources().getString(
							R.string.openVoi);
					showToast(showString);
				} else {
					String showString = getResources().getString(
							R.string.chooseVoi);
					showToast(showString);
				}
				inYell = true;
			}
			break;
		case R.id.b_four:
			// A snapshot needs the selected slot playing (state 1) and mounted external storage.
			// It only sets the player's snapshot flag.
			if (GetPlayerState(CurrentSelectPlayer) == 1) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					mPlayerCore[CurrentSelectPlayer].SetSnapPicture(true);
					String nameString = context.getResources().getString(
							R.string.savetips);
					showToast(nameString);
				} else {
					String nameString = context.getResources().getString(
							R.string.NoSdcard);
					showToast(nameString);
				}
			} else {
				String nameString = context.getResources().getString(
						R.string.nopictips);
				showToast(nameString);
			}

			break;
		case R.id.b_five:
			if (!Utility.isSDCardAvaible()) {

				String nameString = context.getResources().getString(
						R.string.NoSdcard);
				bottom_Lys[4].setBackgroundDrawable(null);
				bottom_position = 6;
				showToast(nameString);
			} else {
				// Recording toggles on the player's own flag. stopRecord() here acts only on the
				// selected slot.
				if (mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()) {
					stopRecord();
					bottom_Lys[4].setBackgroundDrawable(null);
					Lrecord.setBackgroundResource(R.drawable.l_bottom_item_normal2);
					bottom_position = 6;
				} else {
					startRecord();
				}
			}
			break;
		case R.id.lanBack:
			// The landscape back button follows the same close-then-finish path as btnBack.
			mback_btn.performClick();
			break;
		case R.id.Ldefence:
			// Unlike b_first, the landscape arm button does not check canTriggerAlarm. It relies
			// on being disabled by handler cases 20 and 21 and by dealLandscape case 50.
			isRun = false;
			if (!"".equals(CurrentRecord[CurrentSelectPlayer].getSerialNumber())) {
				armDefence();
			} else {
				canTriggerAlarm = true;
				String showwarn = context.getResources().getString(
						R.string.showwarn);
				showToast(showwarn);
			}
			break;
		case R.id.Lnodefence:
			isRun = false;
			if (!"".equals(CurrentRecord[CurrentSelectPlayer].getSerialNumber())) {
				disarmDefence();
				isDefenceOn = false;
			} else {
				canTriggerAlarm = true;
				String showwarn = context.getResources().getString(
						R.string.showwarn);
				showToast(showwarn);
			}
			break;
		// Landscape copy of the b_second listen toggle.
		case R.id.LListen:
			if (inYell) {
				bottom_Lys[2].setBackgroundDrawable(null);
				Lyell.setBackgroundResource(R.drawable.l_bottom_item_normal2);
				if (mPlayerCore[yellPosition] != null) {
					mPlayerCore[yellPosition].StopPPTAudio();

					isRun = true;
				}
				inYell = false;
			}
			if (isOpen[CurrentSelectPlayer] == 1) {

				if (mPlayerCore[CurrentSelectPlayer] != null
						&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
					mPlayerCore[CurrentSelectPlayer].CloseAudio();
				} else {
					String nameString = context.getResources().getString(
							R.string.showwarn);
					showToast(nameString);
				}
				bottom_Lys[1].setBackgroundDrawable(null);
				Llisten.setBackgroundResource(R.drawable.l_bottom_item_normal2);
				bottom_position = 6;
				String nameString1 = context.getResources().getString(
						R.string.endmonitoring);
				showToast(nameString1);
				isOpen[CurrentSelectPlayer] = 0;

			} else {
				if (mPlayerCore[CurrentSelectPlayer] != null
						&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
					mPlayerCore[CurrentSelectPlayer].OpenAudio();
					bottom_Lys[1].setBackgroundResource(R.drawable.main_click);
					Llisten.setBackgroundResource(R.drawable.l_bottom_item_select2);
					bottom_position = 1;
					String nameString = context.getResources().getString(
							R.string.startmonitoring);
					showToast(nameString);
					isOpen[CurrentSelectPlayer] = 1;
				} else {
					String nameString = context.getResources().getString(
							R.string.showwarn);
					bottom_Lys[1].setBackgroundDrawable(null);
					bottom_position = 6;
					showToast(nameString);
				}
			}
			break;
		// Landscape copy of the b_three talk-back toggle.
		case R.id.Lcall:
			for (int i = 0; i < 4; i++) {

				if (isOpen[CurrentSelectPlayer] == 1) {

					if (mPlayerCore[CurrentSelectPlayer] != null
							&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
						mPlayerCore[CurrentSelectPlayer].CloseAudio();

					}
					bottom_Lys[1].setBackgroundDrawable(null);
					Llisten.setBackgroundResource(R.drawable.l_bottom_item_normal2);
					bottom_position = 6;
					isOpen[CurrentSelectPlayer] = 0;

				}
			}
			if (inYell) {
				bottom_Lys[2].setBackgroundDrawable(null);
				Lyell.setBackgroundResource(R.drawable.l_bottom_item_normal2);
				if (mPlayerCore[yellPosition] != null) {
					mPlayerCore[yellPosition].StopPPTAudio();
					String showString = getResources().getString(
							R.string.endVoi);
					showToast(showString);
					isRun = true;
				}
				inYell = false;
			} else {
				bottom_Lys[2].setBackgroundResource(R.drawable.main_click);
				Lyell.setBackgroundResource(R.drawable.l_bottom_item_select2);
				if (mPlayerCore[CurrentSelectPlayer] != null
						&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
					isRun = false;
					yellPosition = CurrentSelectPlayer;
					mPlayerCore[yellPosition].StartPPTAudio();
					String showString = getResources().getString(
							R.string.openVoi);
					showToast(showString);
				} else {
					String showString = getResources().getString(
							R.string.chooseVoi);
					showToast(showString);
				}
				inYell = true;
			}
			break;
		// Landscape copy of the b_four snapshot.
		case R.id.Lsnap:
			if (GetPlayerState(CurrentSelectPlayer) == 1) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					mPlayerCore[CurrentSelectPlayer].SetSnapPicture(true);
					String nameString = context.getResources().getString(
							R.string.savetips);
					showToast(nameString);
				} else {
					String nameString = context.getResources().getString(
							R.string.NoSdcard);
					showToast(nameString);
				}
			} else {
				String nameString = context.getResources().getString(
						R.string.nopictips);
				showToast(nameString);
			}

			break;
		// Landscape copy of the b_five record toggle.
		case R.id.Lrecord:
			if (!Utility.isSDCardAvaible()) {
				String nameString = context.getResources().getString(
						R.string.NoSdcard);
				bottom_Lys[4].setBackgroundDrawable(null);
				bottom_position = 6;
				showToast(nameString);
			} else {
				if (mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()) {
					stopRecord();
					Lrecord.setBackgroundResource(R.drawable.l_bottom_item_normal2);
					bottom_Lys[4].setBackgroundDrawable(null);
					bottom_position = 6;
				} else {
					startRecord();
				}
			}
			break;
		case R.id.Lchannel:
			// Shows or hides the landscape channel panel.
			if (lChannel.getVisibility() == View.VISIBLE) {
				lChannel.setVisibility(View.GONE);
			} else {
				lChannel.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the arm request (status 1) on a worker thread and posts case 24 on success or 26 on
	 * failure to myhandler. It also starts a PlatformPush with act "1". The two requests run in
	 * parallel, and only the first one decides the result shown.
	 */
	public void armDefence() {
		String showString = getResources().getString(R.string.defenceLoad);
		showToast(showString);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				// CurrentSelectPlayer is read when the thread runs, so the record used is
				// whichever slot is selected at that moment.
				boolean success = setAlarmStatus(1, CurrentSelectPlayer + 1);
				if (success) {
					msg.what = 24;
					myhandler.sendMessage(msg);
				} else {
					msg.what = 26;
					myhandler.sendMessage(msg);
				}
			}
		}).start();
		Log.d("ppush", "--asid:" + app.mPushAsid);
		Log.d("ppush", "--platform:" + CurrentRecord[CurrentSelectPlayer].getSerialNumber());
		new PlatformPush("1", app.mPushAsid, CurrentRecord[CurrentSelectPlayer].getSerialNumber()).start();
	}

	/**
	 * Builds a centred toast from a TextView with the toasts background at alpha 100 and 18-unit
	 * text. Every status message in this class uses it.
	 */
	public void showToast(String name) {
		TextView tView = new TextView(context);
		tView.setTextSize(18.0f);
		tView.setBackgroundResource(R.drawable.toasts);
		tView.getBackground().setAlpha(100);
		tView.setText(name);
		Toast toast = new Toast(context);
		toast.setDuration(300);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(tView);
		toast.show();
	}

	/**
	 * Sends the disarm request (status 2). Results go to cases 25 and 27, and the push request
	 * uses act "0".
	 */
	public void disarmDefence() {
		String showString = getResources().getString(R.string.undefenceload);
		showToast(showString);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();

				boolean success = setAlarmStatus(2, CurrentSelectPlayer + 1);
				if (success) {
					msg.what = 25;
					myhandler.sendMessage(msg);
				} else {
					msg.what = 27;
					myhandler.sendMessage(msg);
				}
			}
		}).start();
		new PlatformPush("0", app.mPushAsid, CurrentRecord[CurrentSelectPlayer].getSerialNumber()).start();
	}

	/**
	 * Tells the push server's pushsync.aspx about an arm ("1") or disarm ("0") for a box id, sent
	 * as UTF-8 form fields. The reply is only logged, and failures are printed and otherwise
	 * ignored.
	 */
	class PlatformPush extends Thread {

		private String J_act;
		private String J_asid;
		private String J_boxid;

		public PlatformPush(String j_act, String j_asid, String j_boxid) {
			J_act = j_act;
			J_asid = j_asid;
			J_boxid = j_boxid;
		}

		@Override
		public void run() {
			super.run();
			String url = "http://" + StreamData.PUSH_SERVER + "/pushsync.aspx";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", J_act));
			params.add(new BasicNameValuePair("asid", J_asid));
			params.add(new BasicNameValuePair("boxid", J_boxid));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("^^^_^^平台的推送成功  result: "
							+ httpResponse.getStatusLine().getStatusCode());
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					// Carriage returns are removed from the body before it is logged.
					result = result.replaceAll("\r", "");
					System.out.println("返回结果result: " + result);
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

	// msg.what carries the player state or error code, msg.arg1 the player index
	private Handler myhandler = new Handler(new Handler.Callback() {
		// Runs on the main thread, so UI changes from the poll threads happen here. Non-negative
		// codes are player states or internal events, and negative codes are player errors.
		// Messages about non-selected slots change only that slot's player, not the status text.
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.arg1 == CurrentSelectPlayer) {
					centre.setText("V" + StreamData.versionName);
				}
				break;
			// Connect failure. The state poll repeats case 3 every 500 ms while the failure lasts,
			// so the sixth message (count above 5) replays the slot, about every 3 s.
			case 3:
				if (msg.arg1 == CurrentSelectPlayer) {
					centre.setText(R.string.connectserverfail);
					dealClose();
				}

				ConnectFailCount[msg.arg1]++;
				if (ConnectFailCount[msg.arg1] > 5) {
					if (Integer
							.parseInt(CurrentRecord[msg.arg1].Port) == 0) {
						mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
					} else {
						mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
					}
					mPlayerCore[msg.arg1].Play(
							Player_Chanel[msg.arg1], mImageView[msg.arg1]);
					ConnectFailCount[msg.arg1] = 0;
				}
				break;        
			// Network error (-9), exception (-11) and no response (-10) replay the slot on every
			// message, with no counter.
			case -9:
				centre.setText(R.string.networkerro);
				if (Integer.parseInt(CurrentRecord[msg.arg1].Port) == 0) {
					mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
				} else {
					mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
				}
				mPlayerCore[msg.arg1].Play(
						Player_Chanel[msg.arg1], mImageView[msg.arg1]);
				break;
			case -11:
				Log.e("Reconect", "SDKError.Exception_ERRO");

				if (Integer.parseInt(CurrentRecord[msg.arg1].Port) == 0) {
					mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
				} else {
					mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
				}
				mPlayerCore[msg.arg1].Play(
						Player_Chanel[msg.arg1], mImageView[msg.arg1]);
				break;
			case -10:
				centre.setText(R.string.noresponse);
				if (Integer.parseInt(CurrentRecord[msg.arg1].Port) == 0) {
					mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
				} else {
					mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
				}
				mPlayerCore[msg.arg1].Play(
						Player_Chanel[msg.arg1], mImageView[msg.arg1]);
				break;
			case 1:
				// On the playing state, the current channel button is highlighted and the record
				// icon reflects whether recording is on.
				if (!"".equals(CurrentRecord[CurrentSelectPlayer].getAd())
						&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() != 2) {
					int position = Integer
							.parseInt(CurrentRecord[CurrentSelectPlayer]
									.getCurrentC());
					numberBtns[position]
							.setBackgroundResource(R.drawable.ba_select);
				}
				if (msg.arg1 == CurrentSelectPlayer) {
					centre.setText(R.string.play);
					if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
						vedio_Iv.setBackgroundResource(R.drawable.videotaping);
					}else{
						vedio_Iv.setBackgroundResource(R.drawable.videotape);
					}
				}
				// Case 1 arrives every 500 ms for each playing slot, so this runs often. The
				// comparison with lastAlarmFrame keeps the same alarm from restarting the sound.
				if (PlayerCore.LastAlarmFrame.Address != null) {
					if (optionInfo.IsAlarm) {
						try {
							if (mediaPlayerAlarm == null)
								mediaPlayerAlarm = MediaPlayer
										.create(context, R.raw.alarm);
							// The sound restarts only when alarms are enabled, it is not already
							// playing, and the frame differs in address, channel, port or type.
							// AlarmType chooses looping (RECYCLE) or a single play (ONCE).
							if (!mediaPlayerAlarm.isPlaying()) {
								if (optionInfo.AlarmType == OptionInfo.RECYCLE) {
									mediaPlayerAlarm.setLooping(true);
								} else if (optionInfo.AlarmType == OptionInfo.ONCE) {
									mediaPlayerAlarm.setLooping(false);
								}
								if (lastAlarmFrame.Address == null) {
									lastAlarmFrame.Address = PlayerCore.LastAlarmFrame.Address;
									lastAlarmFrame.Channel = PlayerCore.LastAlarmFrame.Channel;
									lastAlarmFrame.nAlarmType = PlayerCore.LastAlarmFrame.nAlarmType;
									lastAlarmFrame.Port = PlayerCore.LastAlarmFrame.Port;
									// stop() then prepare() then start() rewinds a MediaPlayer
									// that has played before, so the sound starts from the
									// beginning.
									mediaPlayerAlarm.stop();
									mediaPlayerAlarm.prepare();
									mediaPlayerAlarm.start();
								} else if (!lastAlarmFrame.Address
										.equals(PlayerCore.LastAlarmFrame.Address)
										|| lastAlarmFrame.Channel != PlayerCore.LastAlarmFrame.Channel
										|| lastAlarmFrame.Port != PlayerCore.LastAlarmFrame.Port
										|| lastAlarmFrame.nAlarmType != PlayerCore.LastAlarmFrame.nAlarmType) {
									lastAlarmFrame.Address = PlayerCore.LastAlarmFrame.Address;
									lastAlarmFrame.Channel = PlayerCore.LastAlarmFrame.Channel;
									lastAlarmFrame.nAlarmType = PlayerCore.LastAlarmFrame.nAlarmType;
									lastAlarmFrame.Port = PlayerCore.LastAlarmFrame.Port;
									mediaPlayerAlarm.stop();
									mediaPlayerAlarm.prepare();
									mediaPlayerAlarm.start();
								}
							}
						} catch (Exception ex) {
							System.out.println("播放报警出错");
							ex.printStackTrace();
						}
					} else {
						// With alarms disabled the frame is still stored, so turning alarms on
						// later does not sound for an alarm already seen.
						if (lastAlarmFrame.Address == null) {
							lastAlarmFrame.Address = PlayerCore.LastAlarmFrame.Address;
							lastAlarmFrame.Channel = PlayerCore.LastAlarmFrame.Channel;
							lastAlarmFrame.nAlarmType = PlayerCore.LastAlarmFrame.nAlarmType;
							lastAlarmFrame.Port = PlayerCore.LastAlarmFrame.Port;
						} else if (!lastAlarmFrame.Address
								.equals(PlayerCore.LastAlarmFrame.Address)
								|| lastAlarmFrame.Channel != PlayerCore.LastAlarmFrame.Channel
								|| lastAlarmFrame.Port != PlayerCore.LastAlarmFrame.Port
								|| lastAlarmFrame.nAlarmType != PlayerCore.LastAlarmFrame.nAlarmType) {
							lastAlarmFrame.Address = PlayerCore.LastAlarmFrame.Address;
							lastAlarmFrame.Channel = PlayerCore.LastAlarmFrame.Channel;
							lastAlarmFrame.nAlarmType = PlayerCore.LastAlarmFrame.nAlarmType;
							lastAlarmFrame.Port = PlayerCore.LastAlarmFrame.Port;
						}
					}
				}
				break;
			// Login errors show a dialog only for the selected slot, but the failing slot's player
			// is stopped in every case except -3.
			case -1:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.passworderro));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			case -2:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.usererro));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			case -3:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources()
							.getString(R.string.loginfail));
				}
				break;
			case -5:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.LockedUser));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			case -6:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.SystemBusy));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			case -4:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.ReloginUser));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			case -16:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.havenorighterro));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			// Connecting (4) and connected (5) only change the status text of the selected slot.
			case 4:
				if (msg.arg1 == CurrentSelectPlayer) {
					centre.setText(R.string.connectserver);
				}
				break;
			case 5:
				if (msg.arg1 == CurrentSelectPlayer) {
					centre.setText(R.string.connectserversucess);
				}
				break;
			case -12:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.invaliddevice));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			case -13:
				if (msg.arg1 == CurrentSelectPlayer) {
					openOptionsDialog(getResources().getString(
							R.string.Maxchannel));
				}
				mPlayerCore[msg.arg1].Stop();
				break;
			// Stopped: clears the current channel's highlight and shows the stop text.
			case 2:
				if (msg.arg1 == CurrentSelectPlayer) {
					if (!"".equals(CurrentRecord[CurrentSelectPlayer].getAd())) {
						numberBtns[Integer
								.parseInt(CurrentRecord[CurrentSelectPlayer]
										.getCurrentC())]
								.setBackgroundResource(R.drawable.ba);
					}
					centre.setText(R.string.stop);
				}
				break;
			// Arm and disarm results (24 to 27) re-enable the alarm button and the status poll and
			// dismiss the busy dialog. Failures clear b_first's highlight, and a failed disarm
			// (27) restores isDefenceOn to true.
			case 24:
				canTriggerAlarm = true;
				String showString = getResources().getString(
						R.string.defenceSuccess);
				showToast(showString);
				bottom_position = 6;
				isDefenceOn = true;
				dlgBusy.dismiss();
				isRun = true;
				break;
			case 26:
				canTriggerAlarm = true;
				showString = getResources().getString(R.string.defenceFail);
				showToast(showString);
				bottom_Lys[0].setBackgroundDrawable(null);
				bottom_position = 6;
				isDefenceOn = false;
				dlgBusy.dismiss();
				isRun = true;
				break;
			case 25:
				canTriggerAlarm = true;
				showString = getResources().getString(R.string.undefenceSuccess);
				showToast(showString);
				bottom_position = 6;
				isDefenceOn = false;
				dlgBusy.dismiss();
				isRun = true;
				break;
			case 27:
				canTriggerAlarm = true;
				showString = getResources().getString(R.string.undefenceFail);
				showToast(showString);
				bottom_Lys[0].setBackgroundDrawable(null);
				bottom_position = 6;
				isDefenceOn = true;
				dlgBusy.dismiss();
				isRun = true;
				break;
			// States from the alarm poll: case 20 shows armed and case 21 shows disarmed. The
			// landscape buttons are enabled and coloured so that only the opposite action can be
			// tapped.
			case 20:
				bottomTvs[0].setText(R.string.defence);
				alarm_Iv.setBackgroundResource(R.drawable.alarm);
				bottom_Lys[0].setBackgroundDrawable(null);
				bottom_position = 6;
				isDefenceOn = true;
				Ldefence.setTextColor(getResources().getColor(
						R.color.lcanclick));
				LNdefence.setTextColor(getResources().getColor(R.color.white));
				Ldefence.setEnabled(false);
				LNdefence.setEnabled(true);
				break;
			case 21:
				bottomTvs[0].setText(R.string.noDefence);
				alarm_Iv.setBackgroundResource(R.drawable.alarm_cancel);
				bottom_Lys[0].setBackgroundDrawable(null);
				bottom_position = 6;
				isDefenceOn = false;
				Ldefence.setTextColor(getResources().getColor(R.color.white));
				LNdefence
						.setTextColor(getResources().getColor(R.color.lcanclick));
				Ldefence.setEnabled(true);
				LNdefence.setEnabled(false);
				break;
			default:
				break;
			}
			return false;
		}

	});

	/**
	 * Each 500 ms, while IsinPlayerView is true, posts one message per slot: what holds the state
	 * and arg1 the slot index. Any exception, including an interrupt, ends the loop with only a
	 * stack trace.
	 */
	public void GetPlayerStateThread() {
		try {

			Looper.prepare();
			while (pollPlayerState) {
				if (IsinPlayerView) {
					for (int i = 0; i < 4; i++) {
						Message message = myhandler.obtainMessage();
						// A slot without a player reports 0, which case 0 shows as the version
						// text.
						message.what = GetPlayerState(i);
						message.arg1 = i;
						myhandler.sendMessage(message);
					}
				}
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the bottom highlight to item i. 6 means nothing is highlighted. Tapping the
	 * highlighted item clears its background but leaves bottom_position as it was.
	 */
	public void changeBottomBg(int i) {
		if (bottom_position != 6) {
			if (bottom_position != i) {
				bottom_Lys[i].setBackgroundResource(R.drawable.main_click);
				bottom_Lys[bottom_position].setBackgroundDrawable(null);
				bottom_position = i;
			} else {
				bottom_Lys[i].setBackgroundDrawable(null);
			}
		} else {
			bottom_Lys[i].setBackgroundResource(R.drawable.main_click);
			bottom_position = i;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			dealLandscape.sendEmptyMessage(50);
			if (top != null) {
				top.setVisibility(View.GONE);
			}
			if (centre != null) {
				centre.setVisibility(View.GONE);
			}
			if (bottom != null) {
				bottom.setVisibility(View.GONE);
			}
			if (mViewPager != null) {
				mViewPager.setVisibility(View.GONE);
			}
			if (circle != null) {
				circle.setVisibility(View.GONE);
			}
			if (Linear_Fourview != null) {
				Linear_Fourview.setVisibility(View.VISIBLE);
			}
			mImageView[0].setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			isLandscape = false;
			LanBottom.setVisibility(View.GONE);
			if (top != null) {
				top.setVisibility(View.VISIBLE);
			}
			if (centre != null) {
				centre.setVisibility(View.VISIBLE);
			}
			if (bottom != null) {
				bottom.setVisibility(View.VISIBLE);
			}
			if (circle != null) {
				circle.setVisibility(View.VISIBLE);
			}
			if (mViewPager != null) {
				mViewPager.setVisibility(View.VISIBLE);
			}
			if (optionInfo.IsScaleFitCenter) {
				mImageView[0].setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				mImageView[0].setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Case 50 colours and enables the landscape arm and disarm buttons. Both are off with lnoclick
	 * while a request runs; otherwise only the action opposite to the current state is enabled.
	 * Case 51 lifts the landscape lock set in onCreate.
	 */
	public Handler dealLandscape = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 50:
				if (canTriggerAlarm) {
					if (!isDefenceOn) {
						Ldefence.setTextColor(getResources().getColor(
								R.color.white));
						LNdefence
								.setTextColor(getResources().getColor(
										R.color.lcanclick));
						Ldefence.setEnabled(true);
						LNdefence.setEnabled(false);
					} else {
						Ldefence.setTextColor(getResources().getColor(
								R.color.lcanclick));
						LNdefence.setTextColor(getResources().getColor(
								R.color.white));
						Ldefence.setEnabled(false);
						LNdefence.setEnabled(true);
					}
				} else {
					Ldefence.setTextColor(getResources().getColor(
							R.color.lnoclick));
					LNdefence.setTextColor(getResources().getColor(
							R.color.lnoclick));
					Ldefence.setEnabled(false);
					LNdefence.setEnabled(false);
				}
				break;

			case 51:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			}
			return false;
		}
	});

	/**
	 * Highlights view and clears the one held in tem_view. Tapping the already chosen position
	 * does nothing.
	 */
	public void changeBackground(View view, int position) {
		if (choose_position != 6) {
			if (choose_position != position) {
				view.setBackgroundResource(R.drawable.main_click);
				tem_view.setBackgroundDrawable(null);
				tem_view = view;
				choose_position = position;
			}
		} else {
			tem_view = view;
			view.setBackgroundResource(R.drawable.main_click);
			choose_position = position;
		}
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						new Handler().post(new Runnable() {
							public void run() {
								for (int i = 0; i < 4; i++) {
									if (mPlayerCore[i] == null)
										continue;
									if (mPlayerCore[i].GetPlayerState() != 2) {
										mPlayerCore[i].StopandRelease();
									}
								}
							};
						});
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
					}

				}
			}
		}

	}

	/**
	 * Sends "command=0" followed by status, so status 1 gives command=01 and status 2 gives
	 * command=02, and "p1=0" followed by 1 gives p1=01. It returns true when the first comma field
	 * of the reply is 1. A 0, any other value, a non-200 status or an exception gives false.
	 */
	public boolean setAlarmStatus(int status, int channel) {
		System.out.println("set");
		String uri = "http://" + StreamData.PUSH_SERVER + "/service.aspx?user="
				+ CurrentRecord[CurrentSelectPlayer].getSerialNumber()
				+ "&password="
				+ getMD5(CurrentRecord[CurrentSelectPlayer].getPlatformPassword().getBytes())
				+ "&command=0" + status + "&p1=0" + 1 + "&imei=" + StreamData.PhoneIMSI;
		HttpGet httpRequest = new HttpGet(uri);
		HttpClient client;
		try {
			// No timeouts are set on this client, unlike getAlarmStatus, so the client's defaults
			// apply to this request.
			client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println(strResult + "返回");
				String[] ret = strResult.split(",");
				if (Integer.parseInt(ret[0]) == 1) {
					return true;
				}else if(Integer.parseInt(ret[0]) == 0){
					return false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Toast.makeText(AcPlaySimpleView.this, "请求出错", Toast.LENGTH_SHORT)
					.show();
		}
		return false;
	}

	/**
	 * Makes slot 0 selected and brings the frames, listen highlight, number panel, title and
	 * record icon in line with it. Used when single-view mode plays only slot 0.
	 */
	public void setSingleChannel() {
		CurrentSelectPlayer = 0;
		if (rocketAnimation[0] != null) {
			if (!rocketAnimation[0].isRunning()) {
				ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_1);
			}
		} else {
			ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_1);
		}
		for (int j = 0; j < 4; j++) {
			if (j != 0) {
				if (rocketAnimation[j] != null) {
					if (!rocketAnimation[j].isRunning()) {
						ImageLinearLayout[j]
								.setBackgroundResource(R.drawable.fourview_0);
					}
				} else {
					ImageLinearLayout[j]
							.setBackgroundResource(R.drawable.fourview_0);
				}
			}
		}
		if (isOpen[0] == 0) {
			bottom_Lys[1].setBackgroundDrawable(null);
			bottom_position = 6;
		} else if (isOpen[0] == 1) {
			bottom_Lys[1].setBackgroundResource(R.drawable.main_click);
			bottom_position = 1;
		}
		if ("".equals(CurrentRecord[CurrentSelectPlayer].getAd())) {
			showNumberPanel(4);
		} else if (mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
			showNumberPanel(4);
			int position = Integer
					.parseInt(CurrentRecord[CurrentSelectPlayer]
							.getCurrentC());
			numberBtns[position].setBackgroundResource(R.drawable.ba_select);
		} else {
			showNumberPanel(4);
		}

		if (!"".equals(CurrentRecord[CurrentSelectPlayer].getAd())) {
			int position = Integer
					.parseInt(CurrentRecord[CurrentSelectPlayer]
							.getCurrentC());
			// Shows the group holding the current channel. Index 10, for example, lies in 8..15,
			// so group 1 is shown and numberChangeId becomes 1.
			if (position < 8) {
				showNumberPanel(0);
				numberChangeId = 0;
			} else if (position >= 8 && position < 16) {
				showNumberPanel(1);
				numberChangeId = 1;
			} else if (position >= 16 && position < 24) {
				showNumberPanel(2);
				numberChangeId = 2;
			} else if (position >= 24 && position < 32) {
				showNumberPanel(3);
				numberChangeId = 3;
			}
		}
		if (mTitle != null) {
			mTitle.setText(Player_Title[CurrentSelectPlayer]);
		}
		if (mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()) {
			vedio_Iv.setBackgroundResource(R.drawable.videotaping);
		} else {
			vedio_Iv.setBackgroundResource(R.drawable.videotape);
		}
	}

	/**
	 * Double-tap state for the video views. whichView is the last slot tapped, count is taps on
	 * it, and firClick and secClick are their times. x1..y2 hold the press and release points for
	 * swipes.
	 */
	int count = 0;
	int whichView = 0;
	long firClick = 0;
	long secClick = 0;
	float x1 = 0;
	float y1 = 0;
	float x2 = 0;
	float y2 = 0;

	/**
	 * Starts true because onCreate locks the screen to landscape. onConfigurationChanged keeps it
	 * updated afterwards.
	 */
	private boolean isLandscape = true;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press over a video view, sound moves to the touched slot. Tapping the already
		// selected slot while it is not playing opens DeviceActivity. Otherwise the touched slot
		// becomes selected and the UI follows it, and in multi-view mode the tap feeds the
		// double-tap logic.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getRawX();
			y1 = event.getRawY();

			for (int i = 0; i < 4; i++) {
				if (v == mImageView[i]) {

					for (int j = 0; j < 4; j++) {

						if (mPlayerCore[j] != null) {
							if (j == i) {
								if (optionInfo.IsAudio) {
									mPlayerCore[i].OpenAudio();
								} else {
									mPlayerCore[j].CloseAudio();
								}
							} else {
								mPlayerCore[j].CloseAudio();
							}
						}
					}
					if (CurrentSelectPlayer == i
							&& GetPlayerState(CurrentSelectPlayer) != 1) {
						Intent intent = new Intent(context,
								DeviceActivity.class);
						IsinPlayerView = false;
						this.position = i;
						System.out.println(this.position + "\u9009\u62e9\u7684\u4f4d\u7f6e\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
						// StreamData is cleared before opening DeviceActivity so that
						// onActivityResult sees an empty ADDRESS if nothing is chosen. PORT "0"
						// keeps Integer.parseInt from failing.
						StreamData.ADDRESS = "";
						StreamData.PORT = "0";
						StreamData.MaxChannel = "16";
						StreamData.USERID = "";
						StreamData.SERIAL = "";
						StreamData.PASSWORD = "";
						StreamData.SHOWNAME = "";
						startActivityForResult(intent, ACMYDEVICESACTIVITY);
						return true;
					}

					CurrentSelectPlayer = i;
					if (rocketAnimation[i] != null) {
						if (!rocketAnimation[i].isRunning()) {
							ImageLinearLayout[i]
									.setBackgroundResource(R.drawable.fourview_1);
						}
					} else {
						ImageLinearLayout[i]
								.setBackgroundResource(R.drawable.fourview_1);
					}
					for (int j = 0; j < 4; j++) {
						if (i != j) {
							if (rocketAnimation[j] != null) {
								if (!rocketAnimation[j].isRunning()) {
									ImageLinearLayout[j]
											.setBackgroundResource(R.drawable.fourview_0);
								}
							} else {
								ImageLinearLayout[j]
										.setBackgroundResource(R.drawable.fourview_0);
							}
						}
					}
					// CurrentSelectPlayer was just set to i, so these tests depend only on
					// isOpen[i].
					if (CurrentSelectPlayer == i && isOpen[i] == 0) {
						bottom_Lys[1].setBackgroundDrawable(null);
						bottom_position = 6;
					} else if (CurrentSelectPlayer == i && isOpen[i] == 1) {
						bottom_Lys[1].setBackgroundResource(R.drawable.main_click);
						bottom_position = 1;
					}
					if (CurrentSelectPlayer == i) {
						if ("".equals(CurrentRecord[CurrentSelectPlayer]
								.getAd())) {
							showNumberPanel(4);
						} else if (mPlayerCore[CurrentSelectPlayer]
								.GetPlayerState() == 1) {
							showNumberPanel(4);
							int position = Integer
									.parseInt(CurrentRecord[CurrentSelectPlayer]
											.getCurrentC());
							numberBtns[position]
									.setBackgroundResource(R.drawable.ba_select);
						} else {
							showNumberPanel(4);
						}
					}
					if (!"".equals(CurrentRecord[CurrentSelectPlayer].getAd())) {
						int position = Integer
								.parseInt(CurrentRecord[CurrentSelectPlayer]
										.getCurrentC());
						if (position < 8) {
							showNumberPanel(0);
							numberChangeId = 0;
						} else if (position >= 8 && position < 16) {
							showNumberPanel(1);
							numberChangeId = 1;
						} else if (position >= 16 && position < 24) {
							showNumberPanel(2);
							numberChangeId = 2;
						} else if (position >= 24 && position < 32) {
							showNumberPanel(3);
							numberChangeId = 3;
						}
					}
					if (mTitle != null) {
						mTitle.setText(Player_Title[CurrentSelectPlayer]);
					}
					if (mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()) {
						vedio_Iv.setBackgroundResource(R.drawable.videotaping);
					} else {
						vedio_Iv.setBackgroundResource(R.drawable.videotape);
					}

					// Example: taps on the same view at 0 ms and 500 ms give count 2 with a gap of
					// 500, under 800, which counts as a double tap. If the second tap comes at
					// 1000 ms, it counts as a new first tap: count becomes 1 and firClick takes
					// that time.
					if (optionInfo.multichannel) {
						if (whichView == CurrentSelectPlayer) {
							count++;
						} else {
							count = 1;
							firClick = 0;
							secClick = 0;
						}
						whichView = CurrentSelectPlayer;

						if (count == 1) {
							firClick = System.currentTimeMillis();
							// The landscape bar toggles only in landscape while another view is
							// hidden, that is, when one view fills the screen.
							boolean isFullScreen = false;
							for (int j = 0; j < 4; j++) {
								if (mImageView[j] != v) {

									if (mImageView[j].getVisibility() == View.GONE) {
										isFullScreen = true;
										break;
									}
								}
							}
							if (isLandscape && isFullScreen) {
								if (LanBottom.getVisibility() == View.GONE) {
									LanBottom.setVisibility(View.VISIBLE);
								} else {
									LanBottom.setVisibility(View.GONE);
								}
							} else {
								LanBottom.setVisibility(View.GONE);
							}
							// Leaves the outer loop over views, since the touched view has been
							// found.
							break;
						} else if (count >= 2) {
							secClick = System.currentTimeMillis();
							// double tap toggles between one view and the four-view grid
							if (secClick - firClick < 800) {

								// Stays true only if every other view is visible, which means the
								// grid is showing.
								boolean allViewsShown = true;
								for (int j = 0; j < 4; j++) {
									if (mImageView[j] != v) {
										if (mImageView[j].getVisibility() == View.GONE) {
											allViewsShown = false;
											break;
										}
									}
								}

								// A double tap switches layout when the slot is playing or the
								// view is already alone. In the grid, a double tap on a slot that
								// is not playing opens DeviceActivity for that slot.
								if (GetPlayerState(CurrentSelectPlayer) == 1 || !allViewsShown) {
									// Hidden views are shown and shown views are hidden. For the
									// touched view, the row without it is hidden: views 0 and 1
									// use group 0, views 2 and 3 use group 1.
									for (int j = 0; j < 4; j++) {
										if (mImageView[j] != v) {

											if (mImageView[j].getVisibility() == View.GONE) {
												allViewsShown = false;
												mImageView[j]
														.setVisibility(View.VISIBLE);
												ImageLinearLayout[j]
														.setVisibility(View.VISIBLE);
											} else {
												mImageView[j]
														.setVisibility(View.GONE);
												ImageLinearLayout[j]
														.setVisibility(View.GONE);
											}
										} else {
											if (j < 2) {
												LinearLayout_Group[1]
														.setVisibility(View.GONE);
											} else {
												LinearLayout_Group[0]
														.setVisibility(View.GONE);
											}
										}
									}

									// Still true means the grid was just collapsed to one view, so
									// every frame gets fourview_2. Otherwise the grid was restored
									// and both rows are shown again.
									if (allViewsShown) {
										ImageLinearLayout[0]
												.setBackgroundResource(R.drawable.fourview_2);
										ImageLinearLayout[1]
												.setBackgroundResource(R.drawable.fourview_2);
										ImageLinearLayout[2]
												.setBackgroundResource(R.drawable.fourview_2);
										ImageLinearLayout[3]
												.setBackgroundResource(R.drawable.fourview_2);

									} else {
										LinearLayout_Group[0]
												.setVisibility(View.VISIBLE);
										LinearLayout_Group[1]
												.setVisibility(View.VISIBLE);
									}
								} else {
									Intent intent = new Intent(context,
											DeviceActivity.class);
									IsinPlayerView = false;
									this.position = i;
									StreamData.ADDRESS = "";
									StreamData.PORT = "0";
									StreamData.MaxChannel = "16";
									StreamData.USERID = "";
									StreamData.SERIAL = "";
									StreamData.PASSWORD = "";
									StreamData.SHOWNAME = "";
									startActivityForResult(intent, ACMYDEVICESACTIVITY);
								}
								count = 0;
								firClick = 0;
								secClick = 0;

							} else {

								boolean isFullScreen = false;
								for (int j = 0; j < 4; j++) {
									if (mImageView[j] != v) {

										if (mImageView[j].getVisibility() == View.GONE) {
											isFullScreen = true;
											break;
										}
									}
								}
								if (isLandscape && isFullScreen) {
									if (LanBottom.getVisibility() == View.GONE) {
										LanBottom.setVisibility(View.VISIBLE);
									} else {
										LanBottom.setVisibility(View.GONE);
									}
								} else {
									LanBottom.setVisibility(View.GONE);
								}

								// A slow second tap becomes the first tap of a new pair, timed
								// from secClick.
								count = 1;
								firClick = secClick;
								secClick = 0;
							}
							break;
						}
						break;
					} else {
						boolean isFullScreen = false;
						for (int j = 0; j < 4; j++) {
							if (mImageView[j] != v) {

								if (mImageView[j].getVisibility() == View.GONE) {
									isFullScreen = true;
									break;
								}
							}
						}
						if (isLandscape && isFullScreen) {
							if (LanBottom.getVisibility() == View.GONE) {
								System.out.println("fi");
								LanBottom.setVisibility(View.VISIBLE);
							} else {
								LanBottom.setVisibility(View.GONE);
							}
						} else {
							LanBottom.setVisibility(View.GONE);
						}

					}
					break;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, a horizontal move of more than 150 px shows a toast for a left or right
			// swipe and nothing else. The method returns false so the view still gets its click.
			x2 = event.getRawX();
			y2 = event.getRawY();
			if (x1 > x2) {
				if (Math.abs(x2 - x1) > 150)
					Toast.makeText(AcPlaySimpleView.this, "播放下一个",
							Toast.LENGTH_SHORT).show();
			} else if (x1 < x2) {
				if (Math.abs(x2 - x1) > 150)
					Toast.makeText(AcPlaySimpleView.this, "播放上一个",
							Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	/**
	 * Loads the device in StreamData into the selected slot and plays it. The group count rounds
	 * up, and mGroupNbr is channel / 8, so channel 19 gives group 2. Afterwards
	 * StreamData.getChannel is set to -1, which onActivityResult handles like a device-list
	 * return.
	 */
	public void getChannel(int getChannel) {
		System.out.println(CurrentSelectPlayer + "穿過的值" + CurrentSelectPlayer);
		try {
			IsinPlayerView = true;
			if (StreamData.SHOWNAME != "" && StreamData.ADDRESS != ""
					&& StreamData.PORT != "" && StreamData.MaxChannel != "") {
				Player_Title[CurrentSelectPlayer] = StreamData.SHOWNAME;
				if (mTitle != null) {
					mTitle.setText(Player_Title[CurrentSelectPlayer]);
				}
				ChannelNum[CurrentSelectPlayer] = Integer
						.parseInt(StreamData.MaxChannel);
				GroupNum[CurrentSelectPlayer] = ChannelNum[CurrentSelectPlayer] / 8;
				if ((ChannelNum[CurrentSelectPlayer] % 8) != 0) {
					GroupNum[CurrentSelectPlayer] += 1;
				}

				Player_Chanel[CurrentSelectPlayer] = StreamData.CurrentChannel;
				mGroupNbr[CurrentSelectPlayer] = Player_Chanel[CurrentSelectPlayer] / 8;
				mPlayerCore[CurrentSelectPlayer].InitParam(
						StreamData.ADDRESS,
						Integer.parseInt(StreamData.PORT), StreamData.USERID,
						StreamData.PASSWORD, StreamData.MediaStreamType);

				mPlayerCore[CurrentSelectPlayer].SetPPtMode(true);
				CurrentRecord[CurrentSelectPlayer].Address = StreamData.ADDRESS;
				CurrentRecord[CurrentSelectPlayer].Port = StreamData.PORT;
				CurrentRecord[CurrentSelectPlayer].UserName = StreamData.USERID;
				CurrentRecord[CurrentSelectPlayer].SerialNumber = StreamData.SERIAL;
				CurrentRecord[CurrentSelectPlayer].PlatformPassword = StreamData.PLATFORMPASSWORD; 
				CurrentRecord[CurrentSelectPlayer].Password = StreamData.PASSWORD;
				CurrentRecord[CurrentSelectPlayer].ShowName = StreamData.SHOWNAME;
				CurrentRecord[CurrentSelectPlayer].CurrentC = String
						.valueOf(Player_Chanel[CurrentSelectPlayer]);
				CurrentRecord[CurrentSelectPlayer].MaxChannel = String
						.valueOf(ChannelNum[CurrentSelectPlayer]);
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" + StreamData.ADDRESS);
				if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer].Port) == 0) {
					mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZLNAT);
				} else {
					mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZL);
				}
				mPlayerCore[CurrentSelectPlayer].Play(
						Player_Chanel[CurrentSelectPlayer],
						mImageView[CurrentSelectPlayer]);

				StreamData.getChannel = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops recording on the selected slot only, clears its isrecord flag, and shows the save
	 * message with Config.ReadyVideo appended.
	 */
	private void stopRecord() {
		mPlayerCore[CurrentSelectPlayer].SetSnapVideo(false);
		isrecord[CurrentSelectPlayer] = false;
		vedio_Iv.setBackgroundResource(R.drawable.videotape);
		String nameString = context.getResources().getString(
				R.string.saverecords);
		showToast(nameString + Config.ReadyVideo);
	}

	/**
	 * Field initialisers run in order and Player_Chanel is set earlier, so this array has one
	 * entry per slot (4).
	 */
	private boolean[] isrecord = new boolean[Player_Chanel.length];

	/**
	 * Stops recording on every slot flagged in isrecord. close() calls it from a worker thread,
	 * which is why the toast goes through runOnUiThread.
	 */
	private void stopRecord(boolean isClose) {
		for (int i = 0; i < isrecord.length; i++) {
			if (isrecord[i]) {
				System.out.println("MplayerCore{i}isRecord是真"
						+ isrecord[i] + "得到相对应得I" + i);
				mPlayerCore[i].SetSnapVideo(false);
				isrecord[i] = false;
				final String nameString = context.getResources().getString(
						R.string.saverecords);
				// close() calls this on a worker thread: the message goes to the main thread
				runOnUiThread(new Runnable() {
					public void run() {
						showToast(nameString + Config.ReadyVideo);
					}
				});
			}
		}
	}

	/**
	 * The video directory is created first; if that fails, nothing starts. Recording starts only
	 * on a playing slot that is not already recording.
	 */
	private void startRecord() {
		if (!LocalFile.CreateDirectory(Config.UserVideoDir)) {
			String nameString = context.getResources().getString(
					R.string.failrecords);
			showToast(nameString);
		} else {
			if (mPlayerCore[CurrentSelectPlayer] != null
					&& mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1
					&& !mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()) {
				mPlayerCore[CurrentSelectPlayer].SetSnapVideo(true);
				isrecord[CurrentSelectPlayer] = true;
				String nameString = context.getResources().getString(
						R.string.start_record);
				bottom_Lys[4].setBackgroundResource(R.drawable.main_click);
				bottom_position = 6;
				showToast(nameString);
				vedio_Iv.setBackgroundResource(R.drawable.videotaping);
				Lrecord.setBackgroundResource(R.drawable.l_bottom_item_select2);
			} else {
				String nameString = context.getResources().getString(
						R.string.only_play_record);
				bottom_Lys[4].setBackgroundDrawable(null);
				bottom_position = 6;
				showToast(nameString);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("fuck back");
		boolean b = false;
		// Back follows the same close-then-finish path as btnBack and consumes the key. Other keys
		// go to the default handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			close();
			finish();
			b = true;
		} else
			b = super.onKeyDown(keyCode, event);

		return b;
	}

	@Override
	public void onAttachedToWindow() {
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	/**
	 * Saves the history list and ends both poll loops at their next check. It then stops recording
	 * and releases every player not in state 2 on a worker thread, so the release does not block
	 * the main thread.
	 */
	public void close() {
		SaveRecord.saveRecordXml(StreamData.RecordXmlname,
				StreamData.myHistoryRecList);
		pollAlarmStatus = false;
		pollPlayerState = false;
		new Thread(new Runnable() {
			public synchronized void run() {
				for (int i = 0; i < 4; i++) {
					if (mPlayerCore[i].GetPlayerState() == 2) {
						continue;
					} else {
						if (mPlayerCore[i].GetIsSnapVideo()) {
							stopRecord(true);
						}
						mPlayerCore[i].StopandRelease();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, ends all loops, releases the alarm
		// sound, and stops every player. This also covers the case where close() never ran.
		unregisterReceiver(homeKeyEventBroadCastReceiver);
		pollPlayerState = false;
		isRun = false;
		pollAlarmStatus = false;
		if (mediaPlayerAlarm != null) {
			mediaPlayerAlarm.stop();
			mediaPlayerAlarm.release();
		}
		// close() is skipped when the system destroys this screen: the players stop here too
		for (int i = 0; i < 4; i++) {
			mPlayerCore[i].Stop();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Resumes the alarm poll and takes the wake lock. The release in onPause keeps the acquire
		// and release counts equal.
		super.onResume();
		isRun = true;
		if (this.wakeLock != null) {
			this.wakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
		if (this.wakeLock != null) {
			this.wakeLock.release();
		}
	}

	@Override
	protected void onStop() {
		// Pauses the alarm poll while the screen is not visible.
		isRun = false;
		super.onStop();
	}

	/**
	 * Returns the MD5 of source as 32 lowercase hex characters, or null if MD5 is unavailable. A
	 * byte is promoted to int with its sign, so the shift and mask still give the high nibble:
	 * 0xAB becomes 0xFFFFFFAB, and >>> 4 with & 0xf gives 0xA, written as "ab" with the low
	 * nibble.
	 */
	public String getMD5(byte[] source) {
		String s = null;
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Works only while the selected slot is playing. A press sends the button's PTZ_List command
	 * at speed 5 and the release sends MD_STOP. It returns false so the button still handles the
	 * touch itself.
	 */
	class PtzTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (GetPlayerState(CurrentSelectPlayer) == 1) {
				for (int i = 0; i < control_btn.length; i++) {
					if (v == control_btn[i]) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							mPlayerCore[CurrentSelectPlayer].SetPtzEx(
									PTZ_List[i], 5);
							try {
								// This pause runs on the main thread during the press, so the UI
								// waits 200 ms after each movement command.
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						} else if (event.getAction() == MotionEvent.ACTION_UP) {

							mPlayerCore[CurrentSelectPlayer].SetPtzEx(MD_STOP, 5);
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						}
						return false;
					}
				}

			}

			return false;
		}

	}

	/**
	 * Turns button ids into one-based channel numbers for operationChannel. numberChange cycles
	 * the groups 0, 1, 2, 3, 0. numberDevice ends the slot's audio and recording, then opens
	 * DeviceActivity for the selected slot without clearing StreamData first.
	 */
	public class NumberClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.number1:
				operationChannel(1);
				break;
			case R.id.number2:
				operationChannel(2);
				break;
			case R.id.number3:
				operationChannel(3);
				break;
			case R.id.number4:
				operationChannel(4);
				break;
			case R.id.number5:
				operationChannel(5);
				break;
			case R.id.number6:
				operationChannel(6);
				break;
			case R.id.number7:
				operationChannel(7);
				break;
			case R.id.number8:
				operationChannel(8);
				break;
			case R.id.number9:
				operationChannel(9);
				break;
			case R.id.number10:
				operationChannel(10);
				break;
			case R.id.number11:
				operationChannel(11);
				break;
			case R.id.number12:
				operationChannel(12);
				break;
			case R.id.number13:
				operationChannel(13);
				break;
			case R.id.number14:
				operationChannel(14);
				break;
			case R.id.number15:
				operationChannel(15);
				break;
			case R.id.number16:
				operationChannel(16);
				break;
			case R.id.number17:
				operationChannel(17);
				break;
			case R.id.number18:
				operationChannel(18);
				break;
			case R.id.number19:
				operationChannel(19);
				break;
			case R.id.number20:
				operationChannel(20);
				break;
			case R.id.number21:
				operationChannel(21);
				break;
			case R.id.number22:
				operationChannel(22);
				break;
			case R.id.number23:
				operationChannel(23);
				break;
			case R.id.number24:
				operationChannel(24);
				break;
			case R.id.number25:
				operationChannel(25);
				break;
			case R.id.number26:
				operationChannel(26);
				break;
			case R.id.number27:
				operationChannel(27);
				break;
			case R.id.number28:
				operationChannel(28);
				break;
			case R.id.number29:
				operationChannel(29);
				break;
			case R.id.number30:
				operationChannel(30);
				break;
			case R.id.number31:
				operationChannel(31);
				break;
			case R.id.number32:
				operationChannel(32);
				break;
			case R.id.numberChange:
				if (numberChangeId < 3) {
					numberChangeId++;
					showNumberPanel(numberChangeId);
				} else {
					showNumberPanel(0);
					numberChangeId = 0;
				}
				break;
			case R.id.numberDevice:
				dealClose();
				Intent intent = new Intent(context, DeviceActivity.class);
				IsinPlayerView = false;
				position = CurrentSelectPlayer;
				startActivityForResult(intent, ACMYDEVICESACTIVITY);
				break;
			default:
				break;
			}
		}

	}
}
