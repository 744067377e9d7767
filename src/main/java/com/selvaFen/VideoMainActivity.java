/*
 * Shows up to four live camera streams, each driven by its own PlayerCore and described by a
 * Record, and routes audio, talk, recording, PTZ and channel buttons to the pane in
 * CurrentSelectPlayer. onCreate loads pane 0 from the StreamData fields, starts playback and then
 * starts background threads: a 500 ms state poller that posts every pane's state to myhandler, a 2
 * s alarm-status poller over HTTP, and a license check. myhandler runs on the main thread and
 * turns those codes into status text, dialogs, replays, stops and alarm sounds; it also receives
 * the arm and disarm results. Devices are picked in DeviceActivity, which writes StreamData fields
 * that onActivityResult copies into a pane's Record before restarting that pane's player. close()
 * must run before finish so both pollers end and the players stop.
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmFrame;
import com.SearchSource.GetThumbnailThread;
import com.SearchSource.LocalFile;
import com.SearchSource.OnStateChangeListener;
import com.SearchSource.Utility;
import com.app.MainApp;
import com.selvaFen.Device.Record;
import com.selvaFen.Device.SaveRecord;

import java.io.ByteArrayOutputStream;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMainActivity extends Activity implements OnClickListener, OnTouchListener
{

    /**
     * PTZ and lens command codes sent through SetPtzEx; PtzTouch picks one from PTZ_List by the
     * pressed button's index, and MD_STOP (0) is sent when the finger lifts so a movement started
     * on press ends.
     */
    public static final byte ACTION_ZOOMReduce = 5;
    public static final byte ACTION_ZOOMADD = 6;
    public static final byte ACTION_FOCUSADD = 7;
    public static final byte ACTION_FOCUSReduce = 8;

    public static final byte MD_STOP = 0;
    public static final byte MD_UP = 9;
    public static final byte MD_DOWN = 10;
    public static final byte MD_LEFT = 11;
    public static final byte MD_RIGHT = 12;
    public static final byte ACTION_Circle_Add = 13;
    public static final byte ACTION_Circle_Reduce = 14;

    /**
     * Request code for DeviceActivity; onActivityResult uses it to copy the device chosen there
     * from the StreamData fields into the Record of pane position.
     */
    public static final int ACMYDEVICESACTIVITY = 3;

    static final String OWSP_AEBELL_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_1>";
    static final String OWSP_HBGK_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_2>";
    static final String OWSP_HHDIGITAL_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_3>";
    static final String OWSP_JINGHUI_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_4>";
    static final String OWSP_JIUANGD_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_5>";
    static final String OWSP_KANGTOP_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_6>";
    static final String OWSP_NEWRAYSHARP_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_7>";
    static final String OWSP_RAYSHARP_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_8>";
    static final String OWSP_SZSTREAMING_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_9>";
    static final String OWSP_XIONGMAI_P2P_COMPANY_IDENTITY = "<P2P_COMPANY_IDENTITY_10>";

    private static final String LOG_TAG = "AndroidV2";
    /**
     * 6 is the "nothing chosen" value for changeBackground, one past the last bottom item index 5;
     * bottom_position uses the same convention.
     */
    private int choose_position = 6;
    private TextView mTitle;
    private PagerAdapter pagerAdapter;
    private ViewPager mViewPager;
    private ViewPager lmViewPager;
    /**
     * Two inflated pages shared by both ViewPagers through one adapter: index 0 holds the 34
     * channel-number buttons and index 1 the 10 PTZ buttons, and initComponent finds those buttons
     * inside these page views.
     */
    private List<View> pagerViews = new ArrayList<View>();
    private Button mback_btn;
    private TextView centre;
    /**
     * Static gate for GetPlayerStateThread: while false no state messages are posted, so myhandler
     * does not replay or stop players while DeviceActivity is in front; it is cleared before each
     * DeviceActivity launch and set again in onActivityResult and getChannel.
     */
    public static boolean IsinPlayerView = true;
    /**
     * Request codes matched in onActivityResult; AcOption makes it reapply the audio option to all
     * four players after the options screen returns.
     */
    public static final int RESULT_HISTORY = 1;
    public static final int RESULT_MangerDeviceList = 2;
    public static final int RESULT_SNAP = 5;
    public static final int AcOption = 110;
    private ImageView p_one;
    private ImageView p_two;
    private ImageView iconLeft;
    private ImageView iconRight;
    private SharedPreferences sharedPreferences;
    private LinearLayout bottom;
    private LinearLayout circle;
    private Context context;
    private ImageView vedio_Iv;
    private ImageView alarm_Iv;
    private boolean autoLogin;
    private OptionInfo optionInfo;
    private RelativeLayout lChannel;
    private TextView lchannel;
    private TextView Ldefence;
    private TextView LNdefence;
    private TextView Lrecord;
    private TextView Lphoto;
    private TextView Lyell;
    private TextView Llisten;
    private RelativeLayout LanBottom;
    private LinearLayout Linear_Fourview;
    private Button lanBack;
    private RelativeLayout top;
    private MainApp app;
    private OnStateChangeListener OnstateChange;
    private Thread ThreadGetP2plicense;

    /**
     * Alarm sound, created on the first alarm frame seen with the alarm option on and then reused;
     * onDestroy stops and releases it.
     */
    MediaPlayer mediaPlayerAlarm = null;
    /**
     * One-request-at-a-time guard for arm and disarm: the b_first button clears it before its HTTP
     * call and myhandler sets it back on results 24 to 27; while false, message 50 greys out both
     * landscape defence buttons.
     */
    public boolean canTriggerAlarm = true;
    /**
     * Pane index that a DeviceActivity result is written into; NumberClick and onTouch set it
     * before launching, and the snapshot handler overwrites it with 6.
     */
    int position = -1;

    /**
     * Shared busy dialog: the snapshot flow shows and retitles it, and the snapshot and arm/disarm
     * result branches dismiss it.
     */
    private ProgressDialog dlgBusy;  //添加等待动画

    private boolean isLandscape = true;
    ////////////////////////////////////////////////////////////////////////
    public  String CompanyID = "";
    public boolean BADviewEnable = true;
    public boolean flag=false;
    public boolean IMEILicense = false;
    ////////////////////////////////////////////////////////////////////////
    public ImageView[] mImageView = new ImageView[4];  //显示相关的对象
    /**
     * Pane containers whose background marks selection: fourview_1 on the selected pane,
     * fourview_0 on the others, and fourview_2 on all four after a double tap that leaves one pane
     * visible.
     */
    private LinearLayout[] ImageLinearLayout = new LinearLayout[4];
    private LinearLayout[] LinearLayout_Group = new LinearLayout[2];
    /**
     * Per-pane animations; wherever selection is redrawn, a pane whose animation is running keeps
     * its background, and a null entry counts as not running.
     */
    public AnimationDrawable[] rocketAnimation = new AnimationDrawable[4];
    ///////////////////////////////////////////////////////////////////////
    public PlayerCore[] mPlayerCore=new PlayerCore[4];          //播放相关的对象 4个并列
    ///////////////////////////////////////////////////////////////////////
    public int[] Player_Chanel = new int[4];              //主窗口序号 设置为4个 主要用于切换窗口被记住播放的通道
    /**
     * Title per pane, shown in mTitle whenever that pane is the selected one; an empty title makes
     * the device-list result branch stop that pane.
     */
    public String[] Player_Title = new String[4];          //标题栏 主要用于记住设备名称
    /**
     * One Record per pane carrying address, port, credentials, serial, platform password and the
     * current channel as a string; Port "0" selects the HZZLNAT parser and any other port HZZL,
     * and CurrentC must stay a parseable integer because several paths index numberBtns with it.
     */
    public Record[] CurrentRecord = new Record[4];           //记住窗口对应Record信息
    /**
     * Index 0 to 3 of the pane that audio, listening, talk, recording, PTZ, snapshots, channel
     * buttons and the alarm-status query act on; onTouch changes it and setSingleChannel forces it
     * to 0.
     */
    int CurrentSelectPlayer = 0;       //当前选中主窗口的序号 0-3
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Counts state-3 reports per pane from the 500 ms poller; myhandler replays the pane on the
     * sixth report (count above 5) and resets it, so a failing pane is retried about every three
     * seconds.
     */
    public int[] ConnectFailCount = new int[4];
    /**
     * Channel buttons are always shown in groups of this size, eight per page of the number panel.
     */
    int ChannelNumEveryGroup = 8;   //默认每组通道数为8
    private String name;
    private String pictureName;
    private String startDate;
    private Bitmap bitmap = null;
    ///////////////////////////////////////////////////////////////////////
    private int[] PTZ_List={MD_UP,MD_DOWN,MD_LEFT,MD_RIGHT,ACTION_ZOOMADD,ACTION_ZOOMReduce,ACTION_FOCUSADD,ACTION_FOCUSReduce, ACTION_Circle_Add,ACTION_Circle_Reduce};
    private PowerManager powerManager=null;
    private WakeLock wakeLock=null;
    private SnapshotThread snapshotThread;
    private int fetchTries = 0;

    private  TAlarmFrame lastAlarmFrame = new TAlarmFrame();
    private GetAlarmStatus statusThread;
    private int[] isOpen = new int[4];
    private boolean pollPlayerState = false;
    private String serviceIP;
    private int mediaTyle;
//////////////////////////////////组别处理////////////////////////////////////////////////
    int[] mGroupNbr=new int[4];
    /**
     * Number of 8-channel groups per pane; onActivityResult and getChannel round up (20 channels:
     * 20/8 = 2, remainder 4, so 3 groups), while onCreate uses plain division, which gives 2 for
     * the same 20.
     */
    int[] GroupNum=new int[4];
    int[] ChannelNum=new int[4];
    ////////////////////////////////////////////////////////////////////////////////////
    public int channel = 0;
    /**
     * Gate for the alarm-status poller: while false GetAlarmStatus skips its request; it is
     * cleared during snapshots, talk, arm/disarm and while paused or stopped, and set again when
     * those end or on resume.
     */
    private boolean isRun = true;
    /**
     * inYell marks talk as on; yellPosition keeps the pane talk started on so it can be stopped
     * there even after the selection moves.
     */
    private boolean inYell = false;
    private int yellPosition = 0;
    private long lastTime = 0L;
    private boolean Synchronization = false;
    ////////////////////////////////////////////////////////////////////////////////////
    private Button[] control_btn=new Button[10];
    /**
     * 34 entries in number_id order: indexes 0 to 31 are channel buttons for zero-based channels 0
     * to 31, 32 opens the device list and 33 pages through the channel groups.
     */
    private Button[] numberBtns = new Button[34];

    private int[] number_id={R.id.number1,R.id.number2,R.id.number3,R.id.number4,R.id.number5,R.id.number6,R.id.number7,R.id.number8,R.id.number9,R.id.number10,R.id.number11,R.id.number12,R.id.number13,
	    R.id.number14,R.id.number15,R.id.number16,R.id.number17,R.id.number18,R.id.number19,R.id.number20,R.id.number21,R.id.number22,R.id.number23,R.id.number24,R.id.number25,R.id.number26,
	    R.id.number27,R.id.number28,R.id.number29,R.id.number30,R.id.number31,R.id.number32,R.id.numberDevice,R.id.numberChange};
    private int[] control_id={R.id.up,R.id.down,R.id.left,R.id.right,R.id.zoom_m,R.id.zoom_p,R.id.iris_m,R.id.iris_p,R.id.focus_m,R.id.focus_p};
    /**
     * Visible channel-button group 0 to 3; group g shows buttons 8g to 8g+7.
     */
    private int numberChangeId = 0;
    private String[] bottomNames = new String[6];
    private View tem_view;
    private TextView[] bottomTvs = new TextView[6];
    private LinearLayout[] bottom_Lys = new LinearLayout[6];
    private ImageView[] bottom_veticalLines = new ImageView[5];
    /**
     * Index of the highlighted bottom item 0 to 5, or 6 when none is highlighted; changeBottomBg
     * reads it to clear the previous highlight.
     */
    private int bottom_position = 6;
    /**
     * Recording flag per pane, sized from Player_Chanel so it has 4 entries; stopRecord(true)
     * walks it to stop every pane still recording.
     */
    private boolean[] isrecord = new boolean[Player_Chanel.length];

    /**
     * Raw touch coordinates stored at ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2); their
     * horizontal difference drives the portrait swipe channel change.
     */
    float x1 = 0.0F;
    float y1 = 0.0F;
    float x2 = 0.0F;
    float y2 = 0.0F;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	// Zero-based channel pane 0 starts on; it is written into CurrentRecord[0].CurrentC below.
	channel = this.getIntent().getIntExtra("getChannel", 0);
	setContentView(R.layout.video_activity);
	app = (MainApp) getApplication();

	// Not cancelable, so the user cannot dismiss it while a snapshot request is still running.
	dlgBusy = new ProgressDialog(this);
	dlgBusy.setCancelable(false);
	dlgBusy.setMessage(getString(R.string.wait_list));
	// Catches the close-system-dialogs broadcast, whose reason extra tells a Home press apart;
	// onDestroy unregisters it.
	homeKeyEventBroadCastReceiver = new HomeKeyEventBroadCastReceiver();
	registerReceiver(homeKeyEventBroadCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        context = this;
	// Options are read once here and again in onActivityResult, so changes made on another screen
	// take effect only after returning to this one.
	optionInfo = Option.Read(context);
        autoLogin = optionInfo.autoLoad;
        mediaTyle = optionInfo.MediaStreamType;
	sharedPreferences = getSharedPreferences(AcRegister.class.getName(), Context.MODE_PRIVATE);
	// Server for snapshot requests (getPicture and getData), taken from the registration
	// preferences with StreamData.PUSH_SERVER as default; alarm status and arm/disarm always use
	// StreamData.PUSH_SERVER.
	serviceIP = sharedPreferences.getString("server", StreamData.PUSH_SERVER);

	// Must run before the loops below: it fills mImageView and numberBtns, which the scale setup,
	// Play and the final setBg(0) use.
	initComponent();//初始化元素

	StreamData.mContext = this;
	//获取屏幕尺寸
	Display display = VideoMainActivity.this.getWindowManager().getDefaultDisplay();
	screenWidth = display.getWidth();
	screenHeight = display.getHeight();

	for (int i = 0; i < 4; i++) 
	{
	    if (optionInfo.IsScaleFitCenter) {
		mImageView[i].setScaleType(ScaleType.FIT_CENTER);
	    } else {
		mImageView[i].setScaleType(ScaleType.FIT_XY);
	    }
	    mImageView[i].setClickable(true);
	    mImageView[i].setOnTouchListener(this);
	    ConnectFailCount[i] = 0;
	}

	powerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
	// Created here only; onResume acquires it and onPause releases it, keeping the screen on while
	// this screen is in front.
	wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");


	// The flag is set before the poller thread starts so its loop runs at once; each pane gets its
	// own PlayerCore and a blank Record, so panes 1 to 3 start with an empty address.
	try {
	    pollPlayerState = true;
	    for(int i=0;i<4;i++){
		mGroupNbr[i]=0;
		GroupNum[i]=1;
		ChannelNum[i]=24;
		mPlayerCore[i]=new PlayerCore(this,StreamData.StreamParserType);  //新建空间
		CurrentRecord[i] = new Record();  //新建空间
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	//传入上一次播放终止的IP地址，端口 +通道号
	CurrentRecord[0].setAd(StreamData.ADDRESS);
	// Pane 0 reopens the device last played, taken from the StreamData fields; the other panes
	// stay blank until the user picks a device for them.
	CurrentRecord[0].setPt(StreamData.PORT);
	CurrentRecord[0].SetUn(StreamData.USERID);
	CurrentRecord[0].setPw(StreamData.PASSWORD);
	CurrentRecord[0].setSerialNumber(StreamData.SERIAL);
	CurrentRecord[0].setPlatformPassword(StreamData.PLATFORMPASSWORD);
	CurrentRecord[0].setSn(StreamData.SHOWNAME);
	CurrentRecord[0].setMC(StreamData.MaxChannel);
	CurrentRecord[0].setChannels(StreamData.CurrentMaxChannels);
	CurrentRecord[0].setCurrentC(String.valueOf(channel));

	// Port "0" picks the HZZLNAT parser and any other port HZZL; the same test is repeated before
	// every Play in this class.
	for (int i = 0; i < 4; i++) {
	    mPlayerCore[i].InitParam(CurrentRecord[i].Address,
		    Integer.parseInt(CurrentRecord[i].Port),
		    CurrentRecord[i].UserName,
		    CurrentRecord[i].Password,StreamData.MediaStreamType);

	    if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
		mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
	    } else {
		mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
	    }
	    //设置公司标识
	    mPlayerCore[i].SetCompanyIdentity(CompanyID);
	    // Every player is set to PPT mode and starts muted; the next loop opens audio on the
	    // selected pane only.
	    mPlayerCore[i].SetPPtMode(true);
	    mPlayerCore[i].CloseAudio();
	    mPlayerCore[i].SetFMT_RGB(PlayerCore.FMT_RGBA32);
	    Player_Chanel[i] = Integer.parseInt(CurrentRecord[i].CurrentC);
	    // MaxChannel must parse as an integer; 16 channels give 16/8 = 2 groups here.
	    ChannelNum[i] =  Integer.parseInt(CurrentRecord[i].MaxChannel);  //获取子通道数量 16路 32路 64路 等
	    GroupNum[i]= ChannelNum[i]/8;
	    Player_Title[i] = CurrentRecord[i].ShowName;  //标题
	    mPlayerCore[i].SetPlayModel(optionInfo.play_style);
	}

	// At most one pane is audible: the selected pane opens audio only if the audio option is on,
	// and every other pane closes it.
	for (int i = 0; i < 4; i++) {
	    if (mPlayerCore[i] != null) {
		if (i == CurrentSelectPlayer) {
		    if(optionInfo.IsAudio)
		    {
			mPlayerCore[i].OpenAudio();
		    }
		    else
		    {
			mPlayerCore[i].CloseAudio();
		    }
		} else {
		    mPlayerCore[i].CloseAudio();
		}
	    }
	}


	if(mTitle != null)
	{
	    mTitle.setText(Player_Title[0]);  //设置为第一个窗口名称
	}

	//开启播放
	for(int i=0;i<4;i++){
	    // Only panes with an address start playing; at start that can only be pane 0.
	    if(CurrentRecord[i].Address.length() > 0){
		System.out.println("自动播放嘞"+i);

		if(Integer.parseInt(CurrentRecord[i].Port)==0)
		{
		    mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
		}
		else
		{
		    mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
		}
		mPlayerCore[i].Play(Player_Chanel[i],mImageView[i]);
	    }

	}

	// State poller at priority 4, one below Thread.NORM_PRIORITY; it posts every pane's state to
	// myhandler every 500 ms until pollPlayerState is cleared.
	Thread ThreadGetStatu = new Thread(new Runnable()
	{
	    public synchronized void run()
	    {
		GetPlayerStateThread();
	    }
	});
	ThreadGetStatu.setPriority(4);
	ThreadGetStatu.start();

	// Shows the cached thumbnail for the pane's channel until the first decoded frame replaces it.
	for(int i=0;i<4;i++)
	{
	    if (!CurrentRecord[i].Address.equals(""))
	    {
		Record record = CurrentRecord[i];
		SetThumbtoImageview(record.Address, record.Port,record.CurrentC, mImageView[i]);
	    }
	}

	// One thumbnail thread per pane, started for blank panes as well.
	for(int i=0;i<4;i++){
	    Log.i("ThreadGetStatu", "开启第"+i+"个线程");
	    new GetThumbnailThread(mPlayerCore[i],CurrentRecord[i],Player_Chanel[i]).start();
	}

	// License check off the main thread; a negative result stops polling and the selected player
	// and then kills the whole process.
	ThreadGetP2plicense = new Thread(new Runnable()
	{
	    public synchronized void run()
	    {
		int iRet = P2plicense.Getp2pLicense();
		if(iRet < 0){
		    pollPlayerState = false;
		    mPlayerCore[CurrentSelectPlayer].Stop();
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
	    }
	});
	ThreadGetP2plicense.start();


        // Alarm-status poller; it runs until close or onDestroy clears pollAlarmStatus.
        statusThread = new GetAlarmStatus();
	statusThread.start();
	// Starts locked in landscape; message 51, sent 4000 ms later, switches to sensor orientation
	// so the screen can rotate from then on.
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	Message msg = dealLandscape.obtainMessage();
	msg.what=51;
	dealLandscape.sendMessageDelayed(msg,4000);
	// Marks channel button 1 as selected, matching channelId's starting value of 1.
	setBg(0);
    }


    /**
     * Polls the armed state of the selected pane's device every 2 seconds while pollAlarmStatus
     * holds; a reply of 布防 posts 20 and 撤防 posts 21 to myhandler, which updates the defence labels
     * and isDefenceOn, and any other reply, including the empty string, posts nothing.
     */
    class  GetAlarmStatus extends Thread {

	public synchronized void run()
	{
	    Looper.prepare();
	    while (pollAlarmStatus) {
		// When isRun is false the request is skipped but the 2 second sleep still runs, so polling
		// resumes within 2 seconds of isRun returning to true.
		if(isRun)
		{
		    Message msg = myhandler.obtainMessage();
		    String temp = getAlarmStatus();

		    if ("布防".equals(temp)) {
			msg.what = 20;
			myhandler.sendMessage(msg);
		    } else if ("撤防".equals(temp)) {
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
     * Cleared by close and onDestroy; the poller notices it after its current sleep.
     */
    private boolean pollAlarmStatus = true;
    /**
     * Queries the push server for the selected pane with the serial as user, the lowercase MD5 hex
     * of the platform password, command 07 and the phone identity; the reply is a JSON array, and
     * the fbcf value of the entry whose fimei equals the serial is returned. A blank serial, a
     * non-200 status, no match or a network or parse failure gives "". It can block for 10 s
     * connect plus 10 s read and is called from the poller thread.
     */
    public String getAlarmStatus(){
	String alarmStatus = "";
	if(!"".equals(CurrentRecord[CurrentSelectPlayer].getSerialNumber())){
		String uri = "http://" + StreamData.PUSH_SERVER + "/service.aspx?user=" + CurrentRecord[CurrentSelectPlayer].getSerialNumber() + "&password=" + getMD5(CurrentRecord[CurrentSelectPlayer].getPlatformPassword().getBytes()) + "&command=07" + "&imei=" + StreamData.PhoneIMSI;
		HttpGet httpRequest = new HttpGet(uri);
	    try {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
		HttpResponse httpResponse = client.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    String strResult = EntityUtils.toString(httpResponse.getEntity());
		    JSONArray jsonArray = null;
		    try {
			jsonArray = new JSONArray(strResult);
			for(int i = 0; i < jsonArray.length(); i++){
			    String serialName = jsonArray.getJSONObject(i).getString("fimei");
			    if(CurrentRecord[CurrentSelectPlayer].getSerialNumber().equals(serialName)){
				return alarmStatus = jsonArray.getJSONObject(i).getString("fbcf");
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
		Toast.makeText(this, "请求出错", Toast.LENGTH_SHORT).show();
	    }
	}
	return alarmStatus;
    }


    /**
     * Binds the landscape and portrait controls and both pagers and registers this activity as
     * click listener; it must run after setContentView and before any code that touches
     * mImageView, numberBtns or bottom_Lys.
     */
    public void  initComponent()
    {
	//landscape
	lanBack=(Button) findViewById(R.id.lanBack);
	lanBack.setOnClickListener(this);
	iconLeft = (ImageView) findViewById(R.id.iconLeft);
	iconRight = (ImageView) findViewById(R.id.iconRight);
	Ldefence = (TextView) findViewById(R.id.Ldefence);
	LNdefence = (TextView) findViewById(R.id.Lnodefence);
	Llisten = (TextView) findViewById(R.id.LListen);
	Lyell = (TextView) findViewById(R.id.Lcall);
	Lphoto = (TextView) findViewById(R.id.Lsnap);
	Lrecord = (TextView) findViewById(R.id.Lrecord);
	lchannel = (TextView) findViewById(R.id.Lchannel);
	LanBottom = (RelativeLayout) findViewById(R.id.LanBottom);
	lChannel  =  (RelativeLayout) findViewById(R.id.lChannel);

	Ldefence.setOnClickListener(this);
	LNdefence.setOnClickListener(this);
	Llisten.setOnClickListener(this);
	Lyell.setOnClickListener(this);
	Lphoto.setOnClickListener(this);
	Lrecord.setOnClickListener(this);
	lchannel.setOnClickListener(this);


	p_one = (ImageView) findViewById(R.id.p_one);
	p_two = (ImageView) findViewById(R.id.p_two);
	mViewPager = (ViewPager) findViewById(R.id.video_Pannel);
	lmViewPager = (ViewPager) findViewById(R.id.lvideo_Pannel);
	pagerViews.add(View.inflate(this, R.layout.pager_one, null));
	pagerViews.add(View.inflate(this, R.layout.pager_two, null));
	// Serves the two stored page views; instantiateItem attaches the stored view and returns it,
	// so isViewFromObject can compare by identity.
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
	    public void destroyItem(ViewGroup container, int position,Object object) {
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

	// Portrait page indicator: the dot for the selected page uses page_indicator_0 and the other
	// dot page_indicator_1.
	mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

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
	    public void onPageScrolled(int page, float positon,
		    int positionPixels) {
	    }

	    @Override
	    public void onPageScrollStateChanged(int page) {

	    }

	});

	lmViewPager.setAdapter(pagerAdapter);

	// The landscape pager shows the left icon on page 0 and the right icon on page 1.
	lmViewPager.setOnPageChangeListener(new OnPageChangeListener() {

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
	    public void onPageScrolled(int page, float positon,
		    int positionPixels) {
	    }

	    @Override
	    public void onPageScrollStateChanged(int page) {

	    }

	});

	// Index order matches bottom_Lys: 0 defence, 1 monitoring, 2 talk, 3 photo, 4 video, 5 manage;
	// the click and highlight code refers to items by these indexes.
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
	for(int i=0;i<bottomTvs.length;i++)
	{
	    bottomTvs[i].setText(bottomNames[i]);
	}
	alarm_Iv = (ImageView) findViewById(R.id.alarm_iv);
	vedio_Iv = (ImageView) findViewById(R.id.vedio_image);
	bottom_veticalLines[0] = (ImageView) findViewById(R.id.vertical_line_one);
	bottom_veticalLines[1] = (ImageView) findViewById(R.id.vertical_line_second);
	bottom_veticalLines[2] = (ImageView) findViewById(R.id.vertical_line_three);
	bottom_veticalLines[3] = (ImageView) findViewById(R.id.vertical_line_four);
	bottom_veticalLines[4] = (ImageView) findViewById(R.id.vertical_line_five);
	for(int i=0;i < bottom_veticalLines.length;i++)
	{
	    // Alpha 100 out of 255 fades the separators.
	    bottom_veticalLines[i].getBackground().setAlpha(100);
	}
	bottom_Lys[0] = (LinearLayout) findViewById(R.id.b_first);
	bottom_Lys[1] = (LinearLayout) findViewById(R.id.b_second);
	bottom_Lys[2] = (LinearLayout) findViewById(R.id.b_three);
	bottom_Lys[3] = (LinearLayout) findViewById(R.id.b_four);
	bottom_Lys[4] = (LinearLayout) findViewById(R.id.b_five);
	bottom_Lys[5] = (LinearLayout) findViewById(R.id.b_six);
	bottom_Lys[0].setOnClickListener(this);
	bottom_Lys[1].setOnClickListener(this);
	bottom_Lys[2].setOnClickListener(this);
	bottom_Lys[3].setOnClickListener(this);
	bottom_Lys[4].setOnClickListener(this);
	bottom_Lys[5].setOnClickListener(this);

	mback_btn = (Button) findViewById(R.id.btnBack);  //返回按钮
	mback_btn.setOnClickListener(this);
	mTitle = (TextView) findViewById(R.id.title);     //标题
	centre = (TextView) findViewById(R.id.main_centre);
	centre.setText("V" + StreamData.versionName );
	bottom = (LinearLayout) findViewById(R.id.bottom);
	Linear_Fourview = (LinearLayout) findViewById(R.id.Linear_Fourview);
	circle=(LinearLayout) findViewById(R.id.circle);
	//////////////////四窗口处理/////////////////////////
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
	// Pane 0 starts highlighted because CurrentSelectPlayer starts at 0.
	ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_1 );
	ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_0 );
	ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_0 );
	ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_0 );

	///////////////////////////////////////////////////

	if(!optionInfo.multichannel)
	{
	    // Single-channel mode hides the second row and pane 1's container and leaves only image
	    // view 0 visible.
	    LinearLayout_Group[1].setVisibility(View.GONE);
	    ImageLinearLayout[1].setVisibility(View.GONE);
	    for(int i=0;i<4;i++){
		if(i!=0){
		    mImageView[i].setVisibility(View.GONE);
		}
	    }
	}
	// Lookups go through the stored page views because the pages are not attached to the window
	// yet; all PTZ buttons share PtzTouch and all number buttons NumberClick.
	for(int i=0;i < control_btn.length;i++){
	    control_btn[i]=(Button) pagerViews.get(1).findViewById(control_id[i]);
	    control_btn[i].setOnTouchListener(new PtzTouch());
	}
	for(int i=0;i < numberBtns.length;i++)
	{
	    numberBtns[i] = (Button) pagerViews.get(0).findViewById(number_id[i]);
	    numberBtns[i].setOnClickListener(new NumberClick());
	}
    	// top is hidden in landscape and shown in portrait by onConfigurationChanged.
    	top = (RelativeLayout) findViewById(R.id.top);
    }
    /**
     * Handles the 34 number-page buttons: channel buttons set the 1-based channelId (number5 gives
     * 5, played as channel 4), the change button cycles the visible group 0, 1, 2, 3, 0, and the
     * device button opens DeviceActivity for the selected pane. Every press then highlights button
     * channelId - 1, and only in landscape is pane 0 restarted on that channel; in portrait the
     * choice only changes the highlight and the channel used by server snapshots.
     */
    public class NumberClick implements OnClickListener
    {
    	@Override
    	public void onClick(View v)
    	{
    	    switch (v.getId())
    	    {
		case R.id.number1:
		    channelId = 1;
		    break;

		case R.id.number2:
		    channelId = 2;
		    break;

		case R.id.number3:
		    channelId = 3;
		    break;

		case R.id.number4:
		    channelId = 4;
		    break;

		case R.id.number5:
		    channelId = 5;
		    break;

		case R.id.number6:
		    channelId = 6;
		    break;

		case R.id.number7:
		    channelId = 7;
		    break;

		case R.id.number8:
		    channelId = 8;
		    break;

		case R.id.number9:
		    channelId = 9;
		    break;

		case R.id.number10:
		    channelId = 10;
		    break;

		case R.id.number11:
		    channelId = 11;
		    break;

		case R.id.number12:
		    channelId = 12;
		    break;

		case R.id.number13:
		    channelId = 13;
		    break;

		case R.id.number14:
		    channelId = 14;
		    break;

		case R.id.number15:
		    channelId = 15;
		    break;

		case R.id.number16:
		    channelId = 16;
		    break;

		case R.id.number17:
		    channelId = 17;
		    break;

		case R.id.number18:
		    channelId = 18;
		    break;

		case R.id.number19:
		    channelId = 19;
		    break;

		case R.id.number20:
		    channelId = 20;
		    break;

		case R.id.number21:
		    channelId = 21;
		    break;

		case R.id.number22:
		    channelId = 22;
		    break;

		case R.id.number23:
		    channelId = 23;
		    break;

		case R.id.number24:
		    channelId = 24;
		    break;

		case R.id.number25:
		    channelId = 25;
		    break;

		case R.id.number26:
		    channelId = 26;
		    break;

		case R.id.number27:
		    channelId = 27;
		    break;

		case R.id.number28:
		    channelId = 28;
		    break;

		case R.id.number29:
		    channelId =29;
		    break;

		case R.id.number30:
		    channelId =30;
		    break;

		case R.id.number31:
		    channelId =31;
		    break;

		case R.id.number32:
		    channelId =32;
		    break;

		case R.id.numberChange:
		    // After group 3 the cycle returns to group 0.
		    if(numberChangeId < 3)
		    {
			numberChangeId +=1;
			showNumberPanel(numberChangeId);
		    }
		    else{
			showNumberPanel(0);
			numberChangeId = 0;
		    }
		    break;

		// Talk, listening and recording are ended first; position tells onActivityResult which
		// pane receives the chosen device.
		case R.id.numberDevice:
		    dealClose();
		    Intent intent = new Intent(context,DeviceActivity.class);
    		    IsinPlayerView = false;
		    position = CurrentSelectPlayer;
		    startActivityForResult(intent, ACMYDEVICESACTIVITY);
		    break;

		default:
		    break;
    	    }
	    // Runs for every button, including change and device, where channelId keeps its last value
	    // so the highlight stays on the current channel.
	    setBg(channelId-1);
    	    if(VideoMainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    	    {
		// Always pane 0, not the selected pane: SetbCleanLastView(false) before Stop, then a 50 ms
		// pause on the main thread before the same player is started on the new channel.
		mPlayerCore[0].SetbCleanLastView(false);
		mPlayerCore[0].Stop();
		Log.e("NumberClick", "NumberClick 00000000000");
		try{
		    Thread.sleep(50);
		}catch(Exception ex){}

		// Shows the cached thumbnail for the new channel before Play starts the stream.
		SetThumbtoImageview(CurrentRecord[0].Address,CurrentRecord[0].Port, ""+(channelId-1),mImageView[0]);
		mPlayerCore[0].Play(channelId-1, mImageView[0]);
		Log.e("NumberClick", "NumberClick 11111111111");
		new GetThumbnailThread(mPlayerCore[0],CurrentRecord[0],(channelId-1)).start();
    	    }

    	}
    }

    /**
     * Toggles one channel on the selected pane; number is 1-based. In state 3, the current
     * channel's button stops the player, and another channel first resets every button and stops.
     * In state 2 with an address the Record switches to number - 1 and plays; in state 1 a
     * different channel is switched to after dealClose, while the same channel stops it. Example
     * in state 1 on channel 2, press 5: button 2 is reset, CurrentC becomes "4", Player_Chanel 4,
     * then Play(4).
     */
    public void numberEvent(int number)
    {
	if (mPlayerCore[CurrentSelectPlayer] != null) {
	    if (mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 3) {
		if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC()) == number - 1) {
		    numberBtns[number - 1].setBackgroundResource(R.drawable.ba);
		    mPlayerCore[CurrentSelectPlayer].StopandRelease();
		    return;
		}
		showNumberPanel(4);
		mPlayerCore[CurrentSelectPlayer].StopandRelease();
	    }
	    // The state is read again here, so after the stop above the new channel plays when the
	    // player now reports state 2.
	    if (!"".equals(CurrentRecord[CurrentSelectPlayer].Address)
		    && mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 2) {
		if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC()) != number - 1) {
		    numberBtns[Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC())].setBackgroundResource(R.drawable.ba);
		    CurrentRecord[CurrentSelectPlayer].setCurrentC(String.valueOf(number - 1));
		    Player_Chanel[CurrentSelectPlayer] = Integer.parseInt(CurrentRecord[CurrentSelectPlayer].CurrentC);
		}
		numberBtns[number - 1].setBackgroundResource(R.drawable.ba_select);
		if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer].Port) == 0) {
		    mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZLNAT);
		} else {
		    mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZL);
		}
		SetThumbtoImageview(CurrentRecord[CurrentSelectPlayer].Address, CurrentRecord[CurrentSelectPlayer].Port,
			CurrentRecord[CurrentSelectPlayer].CurrentC, mImageView[CurrentSelectPlayer]);
		mPlayerCore[CurrentSelectPlayer].Play(Player_Chanel[CurrentSelectPlayer], mImageView[CurrentSelectPlayer]);
	    } else if (mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
		dealClose();
		if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC()) != number - 1) {
		    numberBtns[Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC())].setBackgroundResource(R.drawable.ba);
		    CurrentRecord[CurrentSelectPlayer].setCurrentC(String.valueOf(number - 1));
		    Player_Chanel[CurrentSelectPlayer] = number - 1;
		    if (Integer.parseInt(CurrentRecord[CurrentSelectPlayer].Port) == 0) {
			mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZLNAT);
		    } else {
			mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZL);
		    }
		    SetThumbtoImageview(CurrentRecord[CurrentSelectPlayer].Address, CurrentRecord[CurrentSelectPlayer].Port,
			    CurrentRecord[CurrentSelectPlayer].CurrentC, mImageView[CurrentSelectPlayer]);
		    mPlayerCore[CurrentSelectPlayer].Play(Player_Chanel[CurrentSelectPlayer], mImageView[CurrentSelectPlayer]);
		} else {
		    numberBtns[number - 1].setBackgroundResource(R.drawable.ba);
		    mPlayerCore[CurrentSelectPlayer].StopandRelease();
		}
	    }
	}
    }

    /**
     * Ends everything tied to the selected pane before it changes or is left: stops recording on
     * every recording pane through stopRecord(true), stops talk on yellPosition and closes
     * listening audio, clearing the matching bottom highlights; myhandler also calls it when the
     * selected pane reports state 3.
     */
    public void dealClose(){
	System.out.println("dealColseeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
	if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
	    stopRecord(true);
	    bottom_Lys[4].setBackgroundDrawable(null);
		bottom_position = 6;
    }
	if(inYell)
	{
	    bottom_Lys[2].setBackgroundDrawable(null);
		if (mPlayerCore[yellPosition] != null) {
			mPlayerCore[yellPosition].StopPPTAudio();
		    showToast(getResources().getString(R.string.endVoi));
			isRun = true;
		}
		inYell = false;
	}
	if(isOpen[CurrentSelectPlayer] == 1){
	    mPlayerCore[CurrentSelectPlayer].CloseAudio();
	    bottom_Lys[1].setBackgroundDrawable(null);
	    bottom_position = 6;
	    String nameString1 = context.getResources().getString(R.string.endmonitoring);
	    showToast(nameString1);
	    isOpen[CurrentSelectPlayer] = 0;
		}
    }
    /**
     * Resets channel buttons 0 to 31 and highlights position, which must lie in 0 to 31; callers
     * pass channelId - 1.
     */
    private void setBg(int position)
    {
	for(int i=0;i< 32;i++)
	{
	    numberBtns[i].setBackgroundResource(R.drawable.ba);
	}
	numberBtns[position].setBackgroundResource(R.drawable.ba_select);
    }

    /**
     * id 0 to 3 shows buttons 8*id to 8*id+7 and hides the other channel buttons (id 2 shows 16 to
     * 23); id 4 keeps visibility and resets every background; other ids change nothing. Only
     * indexes below 32 are touched, so the device and change buttons keep their visibility.
     */
    public void showNumberPanel(int id)
    {
	for(int i=0;i< 32;i++)
	{
	    if(id == 0)
	    {
		if(i >= 0 && i < 8)
		{
		    numberBtns[i].setVisibility(View.VISIBLE);
		}
		else{
		    numberBtns[i].setVisibility(View.GONE);
		}
	    }
	    else if(id == 1)
	    {
		if(i >= 8 && i < 16)
		{
		    numberBtns[i].setVisibility(View.VISIBLE);
		}
		else{
		    numberBtns[i].setVisibility(View.GONE);

		}
	    }
	    else if(id == 2)
	    {
		if(i >= 16 && i < 24)
		{
		    numberBtns[i].setVisibility(View.VISIBLE);
		}
		else{
		    numberBtns[i].setVisibility(View.GONE);
		}

	    }
	    else if(id == 3)
	    {
		if(i >= 24 && i < 32)
		{
		    numberBtns[i].setVisibility(View.VISIBLE);
		}
		else{
		    numberBtns[i].setVisibility(View.GONE);
		}
	    }
	    else if(id == 4)
	    {
		numberBtns[i].setBackgroundResource(R.drawable.ba);
	    }
	}
    }
    ////////////////////////////////////////////////
    private int channelId = 1;
    /**
     * Starts a server snapshot: shows the busy dialog, pauses alarm polling through isRun and
     * resets the retry counter, then SnapshotThread does the network work for channelId - 1 and
     * reports through mHandler with 2 (picture requested), 3 (picture fetched) or 4 (failed).
     */
    public void serverSnapshot(int channel)
    {
    	dlgBusy.setTitle(R.string.photoload);

    		dlgBusy.show();    //显示进度
        	isRun = false;
    		fetchTries=0;
		    	snapshotThread = new SnapshotThread();
		    	snapshotThread.start();
		    }

		    /**
		     * Runs the two-step server snapshot off the main thread: getPicture asks the server
		     * for a picture, retried once, and on success stores startDate; getData then looks for
		     * the stored image by that time up to 5 times, 5 seconds apart, so failure is reported
		     * after about 25 seconds plus request timeouts.
		     */
		    class SnapshotThread extends Thread {
		    	public void run() {
			Looper.prepare();
			// A serial shorter than 3 characters fails at once with message 4.
			if (CurrentRecord[CurrentSelectPlayer].SerialNumber.length() < 3) {
			    Message msg3 = mHandler.obtainMessage();
			    msg3.what = 4;
			    mHandler.sendMessage(msg3);
			} else {
		    			// getPicture and getData read these shared StreamData fields, so they must
		    			// be set before either call.
		    			StreamData.USERNUMBER = CurrentRecord[CurrentSelectPlayer].SerialNumber;//获得序列号
		    			StreamData.USERPASSWORD = CurrentRecord[CurrentSelectPlayer].PlatformPassword;//获得平台密码
		    			System.out.println("getPicture channelId is "+ channelId+" pictureSize is "+optionInfo.pictureSize);
		    			boolean success = getPicture(channelId - 1, optionInfo.pictureSize);
			    		if (!success) {
			    			System.out.println("再次连接");
			    			success = getPicture(channelId - 1, optionInfo.pictureSize);

		    			}
		    			if (success) {
		    			    Message msg = mHandler.obtainMessage();
		    			    msg.what = 2;
		    			    mHandler.sendMessage(msg);
		    			    System.out.println(startDate + "开始时间");
		    			    Message msg1;
		    			    boolean succ = false;
		    			    // fetchTries counts failures only; success breaks out before the
		    			    // sleep.
		    			    while(fetchTries < 5){
		    				System.out.println(fetchTries + "获取次数");
		    				succ = getData(6, startDate); //获取图片
		    				System.out.println(succ + "——————————————————");
			    			if (!succ) {
			    				fetchTries++;
			    			} else {
			    			    mHandler.obtainMessage();
			    			    msg1 = mHandler.obtainMessage();
			    			    msg1.what = 3;
			    			    mHandler.sendMessage(msg1);
			    			    break;
			    			}
			    			try {
							    Thread.sleep(5000);
							} catch (InterruptedException e) {

							    e.printStackTrace();
							}
			    }
		    				if(!succ){
		    				    Message msg3 = mHandler.obtainMessage();
		    				    msg3.what = 4;
		    				    mHandler.sendMessage(msg3);
		    				}

	    					} else {
	    					    Message msg4 = mHandler.obtainMessage();
			    			    msg4.what = 4;
			    			    mHandler.sendMessage(msg4);
	    					}
		    			}
		    		}
	    	}

	    	/**
	    	 * Double-tap state for onTouch: whichView is the pane tapped last, count the taps on
	    	 * it, and firClick and secClick the times of the first and second tap in ms.
	    	 */
	    	int count = 0;
	    	int whichView = 0;
	    	long firClick = 0;
	    	long secClick = 0;

	    	/**
	    	 * Runs on the main thread for SnapshotThread results; 3 and 4 restore isRun so alarm
	    	 * polling resumes, and every branch returns false.
	    	 */
	    	private Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
			    switch (msg.what) {
			    	case 2:
					System.out.println("success");
					position = 6;
					dlgBusy.setTitle("正在上传图片,请稍等");  //显示进度
					dlgBusy.show();
	
					break;
				
			    	case 3:
					isRun = true;	
					if (dlgBusy.isShowing()) {
					    dlgBusy.dismiss();
					}
					ShowDialog();
					break;
					
			    	case 4:
					isRun = true;	
					if (dlgBusy.isShowing()) {
					    dlgBusy.dismiss();
					}
					Toast.makeText(VideoMainActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
					position = 6;
					break;

			    	default:
					break;
			    }
			    return false;
			}
	    	});

    	/**
    	 * Offers to open the fetched picture: the positive button compresses bitmap to PNG into a
    	 * byte array extra together with the picture name and opens AcDownLoadPicture; both
    	 * buttons recycle bitmap, and on the positive side that happens after compress has copied
    	 * the pixels.
    	 */
    	private void ShowDialog() {

				AlertDialog.Builder builder = new AlertDialog.Builder(VideoMainActivity.this);				
				builder.setMessage("拍照完成，是否查看？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(VideoMainActivity.this,AcDownLoadPicture.class);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  	
						byte[] bitmapByte = baos.toByteArray();  
						in.putExtra("bitmap", bitmapByte);
						in.putExtra("bmpname", pictureName);
						bitmap.recycle();
						VideoMainActivity.this.startActivity(in);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bitmap.recycle();
						Toast.makeText(VideoMainActivity.this, R.string.canceloperate, Toast.LENGTH_SHORT).show();
					}
				}).create();
				builder.create().show();
		    }
            //////////////////////////////////////////////////////////

    public int GetPlayerState(int i)
    {
	// Returns 0 when the pane has no player; the poller sends this value as message what, so such
	// a pane takes the ret 0 branch of myhandler.
	if (mPlayerCore[i] != null) {
	    return mPlayerCore[i].GetPlayerState();
	}
	return 0;
    }

    /**
     * Message dialog with one OK button that only closes it; myhandler uses it for login and
     * device errors on the selected pane.
     */
    private void openOptionsDialog(String MessageTip)
    {
	new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.message)).setMessage(MessageTip).setPositiveButton(
	getResources().getString(R.string.Okao),new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
    		}
	    }).show();
    }

    /**
     * Runs for every returning screen: rereads options and reapplies the four-view layout, play
     * mode and scale type, then branches on requestCode. AcOption reapplies audio,
     * ACMYDEVICESACTIVITY loads the chosen device into pane position, and the device-list branch
     * also runs whenever StreamData.getChannel is -1, as getChannel leaves it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

	optionInfo = Option.Read(this);
	if (!optionInfo.multichannel) {
	    LinearLayout_Group[1].setVisibility(View.GONE);
	    ImageLinearLayout[1].setVisibility(View.GONE);
	} else {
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
		mImageView[i].setScaleType(ScaleType.FIT_CENTER);
	    } else {
		mImageView[i].setScaleType(ScaleType.FIT_XY);
	    }
	}
	System.out.println("option---onacresult------>" + optionInfo.play_style);
	if (requestCode == AcOption) {
	    optionInfo = Option.Read(this);

	    // With audio on, only the selected pane opens audio, as the inner IsAudio test is true
	    // inside this branch; with audio off every pane closes it.
	    if (optionInfo.IsAudio) {
		for (int i = 0; i < 4; i++) {
		    if (mPlayerCore[i] != null) {
			if (i == CurrentSelectPlayer) {
			    if (optionInfo.IsAudio) {
				mPlayerCore[i].OpenAudio();
			    } else {
				mPlayerCore[i].CloseAudio();
			    }
			} else {
			    mPlayerCore[i].CloseAudio();
			}
		    }
		}
	    } else {
		for (int i = 0; i < 4; i++) {
		    if (mPlayerCore[i] != null) {
			mPlayerCore[i].CloseAudio();
		    }
		}
	    }
	}

	if (ACMYDEVICESACTIVITY == requestCode) {
	    // An empty StreamData.ADDRESS means nothing was picked, so the panes stay as they were.
	    if (!"".equals(StreamData.ADDRESS)) {
		for (int i = 0; i < 4; i++) {
		    if (i == position) {
			//检查其他窗口是否已在播放同一设备的同一通道
			int sameChannelCount = 0;
			// Refuses a device and channel another pane already shows, matched by ShowName and the
			// channel string; e.g. pane 2 showing device A on channel "3" blocks A channel 3 on
			// pane 0 with a warning toast.
			for (int j = 0; j < 4; j++) {

			    if(j != i){
				if(CurrentRecord[j].ShowName.equals(StreamData.SHOWNAME) && CurrentRecord[j].CurrentC.equals(String.valueOf(StreamData.CurrentChannel)))
				{
				    sameChannelCount += 1;
				}
			    }
			}
			if(sameChannelCount > 0){
			    String showString = getResources().getString(R.string.warnSampleChannel);
			    showToast(showString);
			}
			else{
			    System.out.println(StreamData.ADDRESS+"回来的地址"+position+"+"+StreamData.SHOWNAME+":::"+StreamData.CurrentChannel+":::"+StreamData.PORT+"用户名："+StreamData.USERID);
				// Loads the chosen device into pane i and restarts its player with the same parser
				// rule and options as onCreate.
				CurrentRecord[i].Address = StreamData.ADDRESS;
				CurrentRecord[i].Port = StreamData.PORT;
				CurrentRecord[i].UserName = StreamData.USERID;
				CurrentRecord[i].Password = StreamData.PASSWORD;
				CurrentRecord[i].SerialNumber = StreamData.SERIAL;
				CurrentRecord[i].ShowName = StreamData.SHOWNAME;
				CurrentRecord[i].PlatformPassword = StreamData.PLATFORMPASSWORD;
				CurrentRecord[i].MaxChannel = StreamData.MaxChannel;
				CurrentRecord[i].CurrentC = String.valueOf(StreamData.CurrentChannel);
				Player_Chanel[i] = StreamData.CurrentChannel;
					Player_Title[i] = CurrentRecord[i].ShowName;
					// The title shown is the selected pane's, which differs from pane i when the
					// device went to another pane.
					mTitle.setText(Player_Title[CurrentSelectPlayer]);
				mPlayerCore[i].InitParam(
					CurrentRecord[i].Address,
					Integer.parseInt(CurrentRecord[i].Port),
					CurrentRecord[i].UserName,
					CurrentRecord[i].Password,StreamData.MediaStreamType);
					if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
					    mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
												System.out.println("是p2p");
				    } else {
					mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
				    }
					mPlayerCore[i].SetCompanyIdentity(CompanyID);
					mPlayerCore[i].SetPlayModel(optionInfo.play_style);
				mPlayerCore[i].SetPPtMode(true);
				mPlayerCore[i].Play(Player_Chanel[i],mImageView[i]);
			}
		    }
		}
	    }
			// Set on every return from DeviceActivity, so the state poller resumes even when
			// nothing was picked.
			IsinPlayerView = true;
	} else if (RESULT_MangerDeviceList == requestCode || StreamData.getChannel == -1) {
	    //设备管理结果

			System.out.println("dssssssssssssssssaaaaaaaaaaaaaa");
	    // Any parse or lookup failure below ends the branch with only a stack trace, leaving the
	    // panes as far as they got.
	    try {
					IsinPlayerView = true;
					for(int i = 0;i < 4; i++)
					{
					// Panes whose device name is in the removed list get a fresh blank Record;
					// each pane is then reinitialised from its Record, and panes with an empty
					// title are stopped.
					if(StreamData.reMoveDeviceName.size() > 0){
					    for(int j = 0; j < StreamData.reMoveDeviceName.size(); j++)
					    {
						if(StreamData.reMoveDeviceName.get(j).equals(CurrentRecord[i].ShowName))
						{
						    CurrentRecord[i] = null;
						    CurrentRecord[i] = new Record();
						}
					    }
					}
					Player_Title[i] = CurrentRecord[i].ShowName;
					mPlayerCore[i].InitParam(
						CurrentRecord[i].Address,
						Integer.parseInt(CurrentRecord[i].Port),
						CurrentRecord[i].UserName,
						CurrentRecord[i].Password,StreamData.MediaStreamType);
					mPlayerCore[i].SetPPtMode(true);
					if(Player_Title[i].length()<1)
					{
					    mPlayerCore[i].Stop();
					}
					}
					if (mTitle != null) {
					    mTitle.setText(Player_Title[CurrentSelectPlayer]);
					}

					System.out.println(StreamData.SHOWNAME +""+ StreamData.ADDRESS+""+StreamData.PORT+""+StreamData.MaxChannel);

					// A complete device in StreamData becomes the selected pane's device: groups
					// are rounded up (20 channels: 20/8 = 2 remainder 4, so 3) and the group
					// holding CurrentChannel is shown, e.g. channel 13 shows group 1 (buttons 8 to
					// 15). A channel of 32 or more leaves the buttons reset by showNumberPanel(4)
					// and the previous group visible.
					if(!"".equals(StreamData.SHOWNAME) && !"".equals(StreamData.ADDRESS) && !"".equals(StreamData.PORT) && !"".equals(StreamData.MaxChannel))
					{

						Player_Title[CurrentSelectPlayer] = StreamData.SHOWNAME;
						if (mTitle != null) {
							mTitle.setText(Player_Title[CurrentSelectPlayer]);
						}
	
	
						ChannelNum[CurrentSelectPlayer] = Integer.parseInt(StreamData.MaxChannel);  //获取子通道数量 16路 32路 64路 等
						GroupNum[CurrentSelectPlayer]= ChannelNum[CurrentSelectPlayer]/8;
						if(ChannelNum[CurrentSelectPlayer]%8 != 0)
						{
						    GroupNum[CurrentSelectPlayer] +=1;
						}
						Player_Chanel[CurrentSelectPlayer] = StreamData.CurrentChannel;
						showNumberPanel(4);
						if(StreamData.CurrentChannel >=0 && StreamData.CurrentChannel < 8)
						{
							showNumberPanel(0);
							numberChangeId = 0;
						}
						else if(StreamData.CurrentChannel >=8 && StreamData.CurrentChannel < 16)
						{
							showNumberPanel(1);
							numberChangeId = 1;
						}
						else if(StreamData.CurrentChannel >=16 && StreamData.CurrentChannel < 24)
						{
							showNumberPanel(2);
							numberChangeId = 2;
						}
						else if(StreamData.CurrentChannel >= 24 && StreamData.CurrentChannel < 32)
						{
							showNumberPanel(3);
							numberChangeId = 3;
						}
	
	                    mPlayerCore[CurrentSelectPlayer].InitParam(
	            				StreamData.ADDRESS,
	            				Integer.parseInt(StreamData.PORT),
	            				StreamData.USERID,
	            				StreamData.PASSWORD,StreamData.MediaStreamType);
	
				mPlayerCore[CurrentSelectPlayer].SetPPtMode(true);
				CurrentRecord[CurrentSelectPlayer].Address = StreamData.ADDRESS;
				CurrentRecord[CurrentSelectPlayer].Port = StreamData.PORT;
				CurrentRecord[CurrentSelectPlayer].UserName = StreamData.USERID;
				CurrentRecord[CurrentSelectPlayer].SerialNumber = StreamData.SERIAL;
				CurrentRecord[CurrentSelectPlayer].Password = StreamData.PASSWORD;
				CurrentRecord[CurrentSelectPlayer].PlatformPassword = StreamData.PLATFORMPASSWORD;
				CurrentRecord[CurrentSelectPlayer].ShowName = StreamData.SHOWNAME;

				CurrentRecord[CurrentSelectPlayer].CurrentC = String.valueOf(Player_Chanel[CurrentSelectPlayer]);
				CurrentRecord[CurrentSelectPlayer].MaxChannel = String.valueOf(ChannelNum[CurrentSelectPlayer]);
	
				System.out.println(",,,,,,,,,,,,,,,,,,"+ CurrentSelectPlayer);
				// In single-channel mode only pane 0 is restarted, after setSingleChannel moves
				// the selection back to it; in four-view mode every pane with an address is
				// restarted.
				for (int i = 0; i < 4; i++) {
						if (!optionInfo.multichannel) {
						if (!"".equals(CurrentRecord[i].Address)
							    && i == 0) {
							if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
							    mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
							} else {
							    mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
						}
						setSingleChannel();
						mPlayerCore[i].Play(Player_Chanel[i],mImageView[i]);
							}
						} else {
					if (!"".equals(CurrentRecord[i].Address)) {
						if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
						    mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
						} else {
						    mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
							}
					mPlayerCore[i].Play(Player_Chanel[i],mImageView[i]);
						}
							}

				}	
	
					}
					else
					{
						// Without a complete new device the existing Records are replayed with the
						// same single-channel and four-view rules.
						for (int i = 0; i < 4; i++) {
					if (!optionInfo.multichannel) {
							if (!"".equals(CurrentRecord[i].Address)) {
								if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
								    mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
								} else {
								    mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
								}
								if (i == 0) {
								setSingleChannel();
				    		mPlayerCore[i].Play(Player_Chanel[i],
									mImageView[i]);
							}
				    	}
					} else {
					    if (!"".equals(CurrentRecord[i].Address)) {
						if (Integer.parseInt(CurrentRecord[i].Port) == 0) {
						    mPlayerCore[i].SetStreamParserType(StreamData.HZZLNAT);
						} else {
						    mPlayerCore[i].SetStreamParserType(StreamData.HZZL);
						}

						mPlayerCore[i].Play(Player_Chanel[i],mImageView[i]);
					}
					    }
	
				}
					}
	
	    } catch (Exception e) {
				e.printStackTrace();
	    }
	} else if (RESULT_SNAP == requestCode) {
			Log.i(LOG_TAG, "RESULT_SNAP");
	}
    }

    /**
     * -2 means nothing is pending; otherwise the channel in StreamData.getChannel is loaded
     * through getChannel and the shared value is set back to -2.
     */
    public void DeviceManageGetChannel(int channel)
		{
			if(channel != -2)
			{
				getChannel(StreamData.getChannel);// 获取新选择的通道号 
				System.out.println(channel + "text4");
				StreamData.getChannel = -2;
			}
			}


    /**
     * Shared click handler for the portrait bottom bar and the landscape bar; LListen and
     * b_second, Lcall and b_three, Lrecord and b_five run the same logic so both bars stay in step
     * with isOpen, inYell and the recording flag.
     */
    @Override
    public void onClick(View v)
    {
	switch (v.getId()) {
	// close() comes before finish so the pollers and players are stopped.
	case R.id.btnBack:
	    close();
	    this.finish();
	    break;

		case R.id.lanBack:
			mback_btn.performClick();
			break;

		// Landscape arm has no canTriggerAlarm check; isRun is cleared to pause status polling,
		// and result message 24 or 26 restores it.
		case R.id.Ldefence://布防
			isRun = false;
			if (!"".equals(CurrentRecord[CurrentSelectPlayer].getSerialNumber())) {
				armDefence();
			} else {
				canTriggerAlarm = true;
				showToast(context.getResources().getString(R.string.showwarn));
			}
			
			break;

		case R.id.Lnodefence://撤防
			isRun = false;
			if (!"".equals(CurrentRecord[CurrentSelectPlayer].getSerialNumber())) {
				disarmDefence();
				// isDefenceOn is cleared at once, before the server replies; message 27 sets it
				// back if the request fails.
				isDefenceOn = false;
			} else {
				canTriggerAlarm = true;
				showToast(context.getResources().getString(R.string.showwarn));
			}
			
			break;

		// Talk and listening are exclusive: talk is ended first, then listening audio is toggled,
		// opening only when the selected player is in state 1, the state myhandler shows with the
		// play string.
		case R.id.LListen://监听
			
			if(inYell)
			{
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
					String nameString1 = context.getResources().getString(
							R.string.startmonitoring);
					showToast(nameString1);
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

		// Shows or hides the landscape channel panel.
		case R.id.Lchannel:
			if(lChannel.getVisibility() == View.VISIBLE){
				lChannel.setVisibility(View.GONE);
			}
			else{
				lChannel.setVisibility(View.VISIBLE);
			}
			break;

		// Ends listening first; the loop body reads only the selected pane, so only its first pass
		// can change anything. Turning talk on sets inYell even when the player is not in state 1,
		// so the next press takes the stop branch.
		case R.id.Lcall://对讲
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
			if(inYell)
			{
				bottom_Lys[2].setBackgroundDrawable(null);
        		Lyell.setBackgroundResource(R.drawable.l_bottom_item_normal2);
        		if (mPlayerCore[yellPosition] != null) {
            		mPlayerCore[yellPosition].StopPPTAudio();
					showToast(getResources().getString(R.string.endVoi));
					isRun = true;
        			}
    			inYell = false;
			}
			else{
				bottom_Lys[2].setBackgroundResource(R.drawable.main_click);
		    		Lyell.setBackgroundResource(R.drawable.l_bottom_item_select2);
	    			if (mPlayerCore[CurrentSelectPlayer] != null && mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
					isRun = false;
					yellPosition = CurrentSelectPlayer;
					mPlayerCore[yellPosition].SetPPtMode(true);
					mPlayerCore[yellPosition].StartPPTAudio();
					showToast(getResources().getString(R.string.openVoi));
	        		
				} else {
					showToast(getResources().getString(R.string.chooseVoi));
	    			}
				inYell = true;
			}
			break;

		// Local snapshot: needs state 1 and mounted external storage, then sets the player's snap
		// flag; the toast only confirms the request.
		case R.id.Lsnap://抓拍
	        if(GetPlayerState(CurrentSelectPlayer)==1){
				String sDStateString = Environment.getExternalStorageState();
				if(sDStateString.equals(Environment.MEDIA_MOUNTED)){
			      	 mPlayerCore[CurrentSelectPlayer].SetSnapPicture(true);
			      	 String nameString = context.getResources().getString(R.string.savetips);
			      	 showToast(nameString);
			    }else{
			    	 String nameString = context.getResources().getString(R.string.NoSdcard);
			    	 showToast(nameString);
			    }
	        }
	        else{
	        	String nameString = context.getResources().getString(R.string.nopictips);
	        	showToast(nameString);
	        }
	        break;

		// The card is checked first, so without one the button only resets the highlight and shows
		// a toast; otherwise the player's own recording flag decides between stopping and
		// starting.
		case R.id.Lrecord://录像
			if (!Utility.isSDCardAvaible()) {
				String nameString = context.getResources().getString(R.string.NoSdcard);
				bottom_Lys[4].setBackgroundDrawable(null);
				bottom_position = 6;
				showToast(nameString);
				break;
			}
			if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){

				stopRecord();
				
				Lrecord.setBackgroundResource(R.drawable.l_bottom_item_normal2);
				bottom_Lys[4].setBackgroundDrawable(null);
	    		bottom_position = 6;
			}else{
				startRecord();
			}
	        break;
		// Guarded by canTriggerAlarm so only one arm or disarm request runs at a time;
		// isDefenceOn, kept current by the 2 second poller and the result messages, chooses
		// between arming and disarming.
		case R.id.b_first://布防
			if(canTriggerAlarm){
				canTriggerAlarm = false;
				bottom_Lys[0].setBackgroundResource(R.drawable.main_click);
				bottom_position=0;
				isRun = false;
				if(!"".equals(CurrentRecord[CurrentSelectPlayer].getSerialNumber())){
						if (!isDefenceOn) {
							armDefence();
					} else {
							disarmDefence();
							isDefenceOn = false;
					}
				} else {
					canTriggerAlarm = true;
					showToast(context.getResources().getString(R.string.showwarn));
				}
			}
			else{
				showToast(context.getResources().getString(R.string.triggerAlarm));
			}
			break;
		case R.id.b_second://监听
			if(inYell)
			{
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
					System.out.println(CurrentRecord[CurrentSelectPlayer].Address
							+ "kkkkkkkkkkkkkkkkkkkkkkkkkk" + optionInfo.IsAudio);
				    		mPlayerCore[CurrentSelectPlayer].OpenAudio();
	    			bottom_Lys[1].setBackgroundResource(R.drawable.main_click);
			    	Llisten.setBackgroundResource(R.drawable.l_bottom_item_select2);
	    			bottom_position = 1;
					String nameString1 = context.getResources().getString(
							R.string.startmonitoring);
					showToast(nameString1);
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
			case R.id.b_three://对讲 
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
				if(inYell)
				{
					bottom_Lys[2].setBackgroundDrawable(null);
	        		Lyell.setBackgroundResource(R.drawable.l_bottom_item_normal2);
	        		if (mPlayerCore[yellPosition] != null) {
		    			mPlayerCore[yellPosition].StopPPTAudio();
						showToast(getResources().getString(R.string.endVoi));
						isRun = true;
	        			}
	    			inYell = false;
				}
				else{
					bottom_Lys[2].setBackgroundResource(R.drawable.main_click);
			    		Lyell.setBackgroundResource(R.drawable.l_bottom_item_select2);
		    			if (mPlayerCore[CurrentSelectPlayer] != null && mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1) {
						isRun = false;
						yellPosition = CurrentSelectPlayer;
						mPlayerCore[yellPosition].SetPPtMode(true);
						mPlayerCore[yellPosition].StartPPTAudio();
						showToast(getResources().getString(R.string.openVoi));
		        		
					} else {
						showToast(getResources().getString(R.string.chooseVoi));
		    			}
					inYell = true;
				}
				
				break;
		// Server snapshot of the channel last chosen on the number page, channelId - 1.
		case R.id.b_four:	//抓拍
			serverSnapshot(channelId - 1);
			break;
		case R.id.b_five://录像
			if (!Utility.isSDCardAvaible()) {
				String nameString = context.getResources().getString(R.string.NoSdcard);
				bottom_Lys[4].setBackgroundDrawable(null);
				bottom_position = 6;
				showToast(nameString);
				break;
			}
			if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
				
				stopRecord();
				bottom_Lys[4].setBackgroundDrawable(null);
				Lrecord.setBackgroundResource(R.drawable.l_bottom_item_normal2);
	    		bottom_position = 6;
			}else{
				startRecord();
			}
			break;
	    default:
		break;
	}

    }

    /**
     * Arms the selected pane's device: a worker calls setAlarmStatus with status 1 and posts 24 on
     * success or 26 on failure to myhandler; at the same time PlatformPush posts act "1" with the
     * app's push id and the serial, without waiting for the first request.
     */
    private void armDefence(){
    	//布防
		showToast(getResources().getString(R.string.defenceLoad));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				final int SUCCESS = 24;
				final int FAIL = 26;
				// A plain Message works with sendMessage; no arg1 is set, and none of myhandler's
				// state branches match 24 or 26.
				Message msg = new Message();
				boolean success = setAlarmStatus(1, CurrentSelectPlayer + 1);
				if (success) {//返回true表示布防成功
				    msg.what = SUCCESS;
				    myhandler.sendMessage(msg);

				} else {
				    msg.what = FAIL;
				    myhandler.sendMessage(msg);
				}
			}
		}).start();
		Log.d("ppush", "--asid:"+app.mPushAsid);
		Log.d("ppush", "--platform:"+CurrentRecord[CurrentSelectPlayer].getSerialNumber());
		new PlatformPush("1",app.mPushAsid,CurrentRecord[CurrentSelectPlayer].getSerialNumber()).start();
    }
    /**
     * Centered toast with a custom text view on a background faded to alpha 100; it is called on
     * the main thread, and stopRecord(true) reaches it through runOnUiThread.
     */
    public void showToast(String name)
    {
    	TextView tView = new TextView(context);
    	tView.setTextSize(18);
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
     * Disarms with status 2, posting 25 on success or 27 on failure; PlatformPush sends act "0" in
     * parallel.
     */
    public void disarmDefence(){
    	//撤防
		showToast(getResources().getString(R.string.undefenceload));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				final int SUCCESS = 25;
				final int FAIL = 27;
				Message msg = new Message();
				boolean success = setAlarmStatus(2, CurrentSelectPlayer + 1);
				if (success) {//返回true表示撤防成功
				    msg.what = SUCCESS;
				    myhandler.sendMessage(msg);

				} else {
				    msg.what = FAIL;
				    myhandler.sendMessage(msg);
				}
			}
		}).start();
		new PlatformPush("0",app.mPushAsid,CurrentRecord[CurrentSelectPlayer].getSerialNumber()).start();
    }

    /**
     * One main-thread handler for two kinds of message: player state codes from the 500 ms poller
     * with the pane index in arg1, and defence messages (20 and 21 from the alarm poller, 24 to 27
     * from arm and disarm). The two if-chains are separate, so every message passes both, and the
     * codes of the two kinds do not overlap. Status text and dialogs are shown only for the
     * selected pane, while replays and stops apply to the reporting pane.
     */
    private Handler myhandler = new Handler(new Handler.Callback() {

				@Override
	public boolean handleMessage(Message msg) {
		int ret = msg.what;

		if (ret == 0) {
	    if(msg.arg1 == CurrentSelectPlayer){
		centre.setText("V" + StreamData.versionName );
	    }
		}
		else if (ret == 3) {
	    if(msg.arg1 == CurrentSelectPlayer){
		    centre.setText(R.string.connectserverfail);
		    dealClose();
	    }
	    // State 3 counting: after more than 5 reports, about 3 s at 500 ms, the pane is replayed
	    // and its count resets.
	    ConnectFailCount[msg.arg1] ++;
	    if(ConnectFailCount[msg.arg1] > 5){
		if(Integer.parseInt(CurrentRecord[msg.arg1].Port)==0)
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
		}
		else
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
		}
		mPlayerCore[msg.arg1].Play(Player_Chanel[msg.arg1],mImageView[msg.arg1]);
		ConnectFailCount[msg.arg1] = 0;
	    }
		}
		else if (ret == -9) {
			// -9, -11 and -10 replay the reporting pane on every report, 500 ms apart, without a
			// counter; the -9 and -10 texts are shown whichever pane reported.
			centre.setText(R.string.networkerro);

			if(Integer.parseInt(CurrentRecord[msg.arg1].Port)==0)
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
		}
		else
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
		}
		mPlayerCore[msg.arg1].Play(Player_Chanel[msg.arg1],mImageView[msg.arg1]);
		}
		else if (ret == -11) {
	    Log.e("Reconect", "SDKError.Exception_ERRO");
	    if(Integer.parseInt(CurrentRecord[msg.arg1].Port)==0)
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
		}
		else
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
		}
		mPlayerCore[msg.arg1].Play(Player_Chanel[msg.arg1],mImageView[msg.arg1]);
		} else if (ret == -10) {
		centre.setText(R.string.noresponse);
		if(Integer.parseInt(CurrentRecord[msg.arg1].Port)==0)
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZLNAT);
		}
		else
		{
		    mPlayerCore[msg.arg1].SetStreamParserType(StreamData.HZZL);
		}
		mPlayerCore[msg.arg1].Play(Player_Chanel[msg.arg1],mImageView[msg.arg1]);
		} else if (ret == 1) {
		if(!"".equals(CurrentRecord[CurrentSelectPlayer].getAd()))
    	{
		mPlayerCore[CurrentSelectPlayer].GetPlayerState();
    	}
		// For the selected pane the status line shows the play string and the record icon follows
		// the player's recording flag.
		if(msg.arg1 == CurrentSelectPlayer){
		    centre.setText(R.string.play);
		    if (mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()) {
			vedio_Iv.setBackgroundResource(R.drawable.videotaping);
		    } else {
			vedio_Iv.setBackgroundResource(R.drawable.videotape);
		    }
		}

		// PlayerCore.LastAlarmFrame is one static frame shared by all panes; the sound starts only
		// for a frame that differs from lastAlarmFrame in address, channel, port or alarm type, so
		// each new frame sounds once even though every state-1 report of every pane passes here.
		// Calling stop then prepare restarts the clip from the beginning.
		if (PlayerCore.LastAlarmFrame.Address != null) {

		    if (optionInfo.IsAlarm) {
			try {
			    if (null == mediaPlayerAlarm) {
				mediaPlayerAlarm = MediaPlayer.create(context, R.raw.alarm);
			    }
			    if (!mediaPlayerAlarm.isPlaying()) {
				// RECYCLE loops the clip until the next restart or onDestroy; ONCE plays it a
				// single time.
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

				    mediaPlayerAlarm.stop();
				    mediaPlayerAlarm.prepare();
				    mediaPlayerAlarm.start();
				} else if (!(lastAlarmFrame.Address.equals(PlayerCore.LastAlarmFrame.Address))|| lastAlarmFrame.Channel != PlayerCore.LastAlarmFrame.Channel
											|| lastAlarmFrame.Port != PlayerCore.LastAlarmFrame.Port|| lastAlarmFrame.nAlarmType != PlayerCore.LastAlarmFrame.nAlarmType) {
				    lastAlarmFrame.Address = PlayerCore.LastAlarmFrame.Address;
				    lastAlarmFrame.Channel = PlayerCore.LastAlarmFrame.Channel; 
				    lastAlarmFrame.nAlarmType = PlayerCore.LastAlarmFrame.nAlarmType;
				    lastAlarmFrame.Port = PlayerCore.LastAlarmFrame.Port;

				    mediaPlayerAlarm.stop();
				    mediaPlayerAlarm.prepare();
				    mediaPlayerAlarm.start();
				}
			    }
			} catch (Exception e)
			{ System.out.println("播放报警出错");
				e.printStackTrace();
			}
		    } else {
			    // With the alarm sound off the frame is still recorded, so turning the option on
			    // later does not sound for an alarm already seen.
			    if (null == lastAlarmFrame.Address) {
				lastAlarmFrame.Address = PlayerCore.LastAlarmFrame.Address;
				lastAlarmFrame.Channel = PlayerCore.LastAlarmFrame.Channel;
				lastAlarmFrame.nAlarmType = PlayerCore.LastAlarmFrame.nAlarmType;
				lastAlarmFrame.Port = PlayerCore.LastAlarmFrame.Port;
			    } else if (!(lastAlarmFrame.Address.equals(PlayerCore.LastAlarmFrame.Address)) || lastAlarmFrame.Channel != PlayerCore.LastAlarmFrame.Channel
							    || lastAlarmFrame.Port != PlayerCore.LastAlarmFrame.Port || lastAlarmFrame.nAlarmType != PlayerCore.LastAlarmFrame.nAlarmType) {
				lastAlarmFrame.Address = PlayerCore.LastAlarmFrame.Address;
				lastAlarmFrame.Channel = PlayerCore.LastAlarmFrame.Channel;
				lastAlarmFrame.nAlarmType = PlayerCore.LastAlarmFrame.nAlarmType;
				lastAlarmFrame.Port = PlayerCore.LastAlarmFrame.Port;
			    }
		    }
		}
			} else if (ret == -1) {
		// Login and device errors: the selected pane gets a message dialog and the reporting pane
		// is stopped.
		if(msg.arg1 == CurrentSelectPlayer){
		        openOptionsDialog(getResources().getString(R.string.passworderro));
		    }
			mPlayerCore[msg.arg1].Stop();
		} else if (ret == -2) {
	    if(msg.arg1 == CurrentSelectPlayer){
		    openOptionsDialog(getResources().getString(R.string.usererro));
	    }
			mPlayerCore[msg.arg1].Stop();
		}else if (ret == -3) {
			// -3 shows its dialog but does not stop the player.
			if(msg.arg1 == CurrentSelectPlayer){
		        openOptionsDialog(getResources().getString(R.string.loginfail));
		    }
		} else if (ret == -5) {
			if(msg.arg1 == CurrentSelectPlayer){
		        openOptionsDialog(getResources().getString(R.string.LockedUser));
		    }
			mPlayerCore[msg.arg1].Stop();
		} else if (ret == -6) {
		    if(msg.arg1 == CurrentSelectPlayer){
			openOptionsDialog(getResources().getString(R.string.SystemBusy));
		    }
			mPlayerCore[msg.arg1].Stop();
		}else if (ret == -4) {
			if(msg.arg1 == CurrentSelectPlayer){
		        openOptionsDialog(getResources().getString(R.string.ReloginUser));
		    }
			mPlayerCore[msg.arg1].Stop();
		}else if (ret == -16) {
			if(msg.arg1 == CurrentSelectPlayer){
		        openOptionsDialog(getResources().getString(R.string.havenorighterro));
		    }
			mPlayerCore[msg.arg1].Stop();
		}else if (ret == 4) {
		    // 4 and 5 only update the status line for the selected pane.
		    if(msg.arg1 == CurrentSelectPlayer){
			centre.setText(R.string.connectserver);
		    }
		} else if (ret == 5) {
		    if(msg.arg1 == CurrentSelectPlayer){
			centre.setText(R.string.connectserversucess);
		    }
		} else if (ret == -12) {
		    if(msg.arg1 == CurrentSelectPlayer){
			openOptionsDialog(getResources().getString(R.string.invaliddevice));
		    }
			mPlayerCore[msg.arg1].Stop();
		} else if (ret == -13) {
		    if(msg.arg1 == CurrentSelectPlayer){
			openOptionsDialog(getResources().getString(R.string.Maxchannel));
		    }
			mPlayerCore[msg.arg1].Stop();
		} else if (ret == 2) {
		    // State 2 on the selected pane resets the button of its current channel, indexed by
		    // CurrentC, and shows the stop string.
		    if(msg.arg1 == CurrentSelectPlayer){
            if(!"".equals(CurrentRecord[CurrentSelectPlayer].getAd())){
			numberBtns[Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC())].setBackgroundResource(R.drawable.ba);
			}
			    centre.setText(R.string.stop);
		    }
		}
		// 设置布防后的handle
		if (msg.what == 24) {
		    // Arm and disarm results restore canTriggerAlarm and isRun and dismiss the busy
		    // dialog; failures clear the defence highlight and put isDefenceOn back to its value
		    // before the request.
		    canTriggerAlarm = true;
		    showToast(getResources().getString(R.string.defenceSuccess));
		    bottom_position = 6;
		    isDefenceOn = true;
		    dlgBusy.dismiss();
		    isRun = true;
		} else if(msg.what == 26){
			canTriggerAlarm = true;
			showToast(getResources().getString(R.string.defenceFail));
			bottom_Lys[0].setBackgroundDrawable(null);
			bottom_position = 6;
			isDefenceOn = false;
	    dlgBusy.dismiss();
	    isRun = true;
		} else if(msg.what == 25){
		    canTriggerAlarm = true;
		    showToast(getResources().getString(R.string.undefenceSuccess));
		    bottom_position = 6;
		    isDefenceOn = false;
	    	dlgBusy.dismiss();
	    	isRun = true;
		}else if(msg.what == 27){
			canTriggerAlarm = true;
			showToast(getResources().getString(R.string.undefenceFail));
			bottom_Lys[0].setBackgroundDrawable(null);
			bottom_position = 6;
			isDefenceOn = true;
			dlgBusy.dismiss();
			isRun = true;
		}else if(msg.what == 20){
		    // The alarm poller reports armed: defence label and icon switch, landscape arm is
		    // greyed and disabled and disarm enabled; 21 below is the mirror image.
		    bottomTvs[0].setText(R.string.defence);
		    alarm_Iv.setBackgroundResource(R.drawable.alarm);
		    bottom_Lys[0].setBackgroundDrawable(null);
	    	bottom_position = 6;
	    	isDefenceOn = true;
	    	Ldefence.setTextColor(getResources().getColor(R.color.lcanclick));
		    LNdefence.setTextColor(getResources().getColor(R.color.white));
			Ldefence.setEnabled(false);
			LNdefence.setEnabled(true);
		}else if(msg.what == 21){
		    bottomTvs[0].setText(R.string.noDefence);
		    alarm_Iv.setBackgroundResource(R.drawable.alarm_cancel);
		    bottom_Lys[0].setBackgroundDrawable(null);
	    	bottom_position = 6;
	    	isDefenceOn = false;
	    	Ldefence.setTextColor(getResources().getColor(R.color.white));
		    LNdefence.setTextColor(getResources().getColor(R.color.lcanclick));
			Ldefence.setEnabled(true);
			LNdefence.setEnabled(false);
		}
		return false;
	    }
	});

    
    private boolean isDefenceOn = false;  //布防与撤防状态

    /**
     * Posts one message per pane every 500 ms while pollPlayerState holds and IsinPlayerView is
     * set, so myhandler sees four states per cycle; any exception, including an interrupt during
     * the sleep, ends the loop for good.
     */
    public void GetPlayerStateThread() {
		try {
			Looper.prepare();
			while (pollPlayerState) {
				if (IsinPlayerView) {
					for (int i = 0; i < 4; i++) {

						Message message = myhandler.obtainMessage();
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
     * Toggles a bottom highlight: with nothing highlighted (6) item i is highlighted; another item
     * moves the highlight, e.g. from 1 to 4; the same item is cleared but bottom_position keeps
     * its value.
     */
    public void changeBottomBg(int i)
    {
	if(bottom_position != 6)
        {
        	if(bottom_position != i )
        	{
        	    bottom_Lys[i].setBackgroundResource(R.drawable.main_click);
    		bottom_Lys[bottom_position].setBackgroundDrawable(null);
    		bottom_position = i;
        	}
        	else
        	{
        	    bottom_Lys[i].setBackgroundDrawable(null);
        	}
        }
        else{
        	bottom_Lys[i].setBackgroundResource(R.drawable.main_click);
    	    bottom_position = i;
        }
    }

    /**
     * Switches layouts in place: landscape hides the portrait bar, pager and title, shows the
     * four-view with stretched video and sends 50 to refresh the landscape defence buttons;
     * portrait restores those views, resets channelId to 1 with button 1 highlighted, and
     * reapplies the scale option.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    LanBottom.setVisibility(View.VISIBLE);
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
	    for (int i = 0; i < 4; i++) {
		mImageView[i].setScaleType(ScaleType.FIT_XY);
	    }
	} else {
	    isLandscape = false;
	    channelId = 1;
	    setBg(0);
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
		for (int i = 0; i < 4; i++) {
		    mImageView[i].setScaleType(ScaleType.FIT_CENTER);
		}
	    } else {
		for (int i = 0; i < 4; i++) {
		    mImageView[i].setScaleType(ScaleType.FIT_XY);
		}
	    }
	}
	super.onConfigurationChanged(newConfig);
    }
////////////////////////////////////////landscape
    public Handler dealLandscape = new Handler(new Handler.Callback()
	{

				@Override
	public boolean handleMessage(Message msg)
	{
	    // 50 syncs the landscape defence buttons with canTriggerAlarm and isDefenceOn; 51 releases
	    // the landscape lock set in onCreate.
	    switch (msg.what) {
	    case 50:
    			if (canTriggerAlarm) {
    			    if (!(isDefenceOn)) {
    				Ldefence.setTextColor(getResources().getColor(R.color.white));
    				LNdefence.setTextColor(getResources().getColor(R.color.lcanclick));
    				Ldefence.setEnabled(true);
				LNdefence.setEnabled(false);
			    } else {
    				Ldefence.setTextColor(getResources().getColor(R.color.lcanclick));
    				LNdefence.setTextColor(getResources().getColor(R.color.white));
    				Ldefence.setEnabled(false);
				LNdefence.setEnabled(true);
			    }
			} else {
			    Ldefence.setTextColor(getResources().getColor(R.color.lnoclick));
	    		LNdefence.setTextColor(getResources().getColor(R.color.lnoclick));
			    Ldefence.setEnabled(false);
			    LNdefence.setEnabled(false);
			}
    			break;
    		case 51:
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    		break;
	    	default:
	    		break;
	    }
	    return false;
	}
    });

    /**
     * Same highlight toggle as changeBottomBg but for any view, remembered in tem_view so the
     * previous one can be cleared; choose_position 6 means none.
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

    /**
     * Sends arm (status 1, command "01") or disarm (status 2, command "02") for the device of the
     * pane selected when the request runs, with p1 "01"; the reply is comma-separated and a first
     * field of 1 gives true, 0 false. Non-200 replies, other values and network failures also give
     * false. It runs on a worker thread with the client's default timeouts.
     */
    public boolean setAlarmStatus(int status, int position) {
		String setAlarmUrl = ""; //布防/撤防请求地址

		System.out.println("set");
		setAlarmUrl ="http://" + StreamData.PUSH_SERVER + "/service.aspx?user=" + CurrentRecord[CurrentSelectPlayer].getSerialNumber() + "&password=" + getMD5(CurrentRecord[CurrentSelectPlayer].getPlatformPassword().getBytes()) + "&command=" + "0" + status + "&p1=" + "01" + "&imei=" + StreamData.PhoneIMSI;

		HttpGet hg = new HttpGet(setAlarmUrl);
	    try {
			HttpResponse hr = new DefaultHttpClient().execute(hg);
			if(hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			    String strResult = EntityUtils.toString(hr.getEntity());
		    System.out.println(strResult + "返回");
			    String[] ret = strResult.split(",");
			    //成功
			    if (Integer.parseInt(ret[0]) ==  1) {
					return true;
	
				} else if(Integer.parseInt(ret[0]) == 0)	//失败
				{
					return false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		} catch (NumberFormatException e) {
		    Toast.makeText(this, "请求出错", Toast.LENGTH_SHORT).show();
		}
	    return false;
    }
    /**
     * Forces pane 0 to be the selected pane and redraws everything tied to selection: pane
     * highlights, the listen highlight from isOpen[0], the channel group holding pane 0's channel,
     * the title and the record icon.
     */
    public void setSingleChannel()
    {
	CurrentSelectPlayer=0;
	if (rocketAnimation[0]!=null) {
	    if (!rocketAnimation[0].isRunning()) {
    		ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_1);
	    }
	} else {
	    ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_1);
	}
	for (int j = 0; j < 4; j++) {
	    if (0!=j) {
    		if (rocketAnimation[j] != null) {
		    if (!rocketAnimation[j].isRunning()) {
			ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_0);
		    }
		} else {
		    ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_0);
		}
    	    }
	}
	if(isOpen[0] == 0)
	{
	    bottom_Lys[1].setBackgroundDrawable(null);
    	    bottom_position = 6;
	}
	else if(isOpen[0] == 1)
	{
	    bottom_Lys[1].setBackgroundResource(R.drawable.main_click);
	    bottom_position = 1;
	}
	if (!"".equals(CurrentRecord[CurrentSelectPlayer].getAd()))
	{
	    // Example: channel 19 lies in 16 to 23, so group 2 is shown; 32 or more leaves the panel
	    // as it is.
	    int position = Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC());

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
	if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
	    vedio_Iv.setBackgroundResource(R.drawable.videotaping);
	}else{
	    vedio_Iv.setBackgroundResource(R.drawable.videotape);
	}
    }

    /**
     * Pane touches. On ACTION_DOWN the touched pane becomes the selected pane: audio moves to it
     * and highlights, channel group, title and record icon follow, and in four-view mode a double
     * tap within 800 ms switches between one pane and four. On ACTION_UP in portrait a horizontal
     * swipe over 150 px changes pane 0's channel. It returns false, so the view's own touch
     * handling still runs.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    v.performClick();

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

		    if (CurrentSelectPlayer == i) {
			GetPlayerState(CurrentSelectPlayer);
		    }
		    CurrentSelectPlayer = i;
		    if (rocketAnimation[i] != null) {
			if (!rocketAnimation[i].isRunning()) {
			    ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_1);
			}
		    } else {
			ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_1);
		    }
		    for (int j = 0; j < 4; j++) {
			if (i != j) {
			    if (rocketAnimation[j] != null) {
				if (!rocketAnimation[j].isRunning()) {
				    ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_0);
				}
    				} else {
				    ImageLinearLayout[j].setBackgroundResource(R.drawable.fourview_0);
				}
			    }
		    }
		    // isOpen of the new pane decides whether the listen item is highlighted.
		    if(CurrentSelectPlayer == i && isOpen[i] == 0)
		    {
			bottom_Lys[1].setBackgroundDrawable(null);
	    		bottom_position = 6;
		    }
		    else if(CurrentSelectPlayer == i && isOpen[i] == 1)
		    {
			bottom_Lys[1].setBackgroundResource(R.drawable.main_click);
			bottom_position = 1;
		    }
		    if (!"".equals(CurrentRecord[CurrentSelectPlayer].getAd()))
		    {
			int position = Integer.parseInt(CurrentRecord[CurrentSelectPlayer].getCurrentC());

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
		    
		    if(mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo()){
			    vedio_Iv.setBackgroundResource(R.drawable.videotaping);
			}else{
			    vedio_Iv.setBackgroundResource(R.drawable.videotape);
			}
		    if (optionInfo.multichannel) {
			// 双击切换单画面/四画面
			if (whichView == CurrentSelectPlayer) {
			    // Taps on the same pane count up; a tap on another pane restarts the count and
			    // clears both times.
			    count++;
			} else {
			    count = 1;
	    		    firClick = 0;
	    		    secClick = 0;
			}
			whichView = CurrentSelectPlayer;
			if (count == 1) {
			    firClick = System.currentTimeMillis();
			    // First tap: in landscape with another pane hidden (one-pane view) and the bar
			    // hidden, the landscape bar is shown; every other case hides it.
			    boolean isFullScreen = false;
			    for(int s=0;s<4;s++)
			    {
				if(mImageView[s] != v && mImageView[s].getVisibility() == View.GONE){
				    isFullScreen = true;
				    break;
				}
			    }
			    if(isLandscape && isFullScreen && LanBottom.getVisibility() == View.GONE)
			    {
				LanBottom.setVisibility(View.VISIBLE);
			    }
			    else
			    {
			    LanBottom.setVisibility(View.GONE);
			}
			} else if (count >= 2) {
			    secClick = System.currentTimeMillis();
			    // Second tap within 800 ms, e.g. first at 1000 ms and second at 1600 ms (600 <
			    // 800). In state 1 each other pane is flipped, hidden ones shown and shown ones
			    // hidden, and the row not holding the tapped pane is hidden (pane 0 or 1 hides row
			    // 1). allViewsShown stays true only if all three were visible, so a one-pane
			    // result gets fourview_2; otherwise both rows come back.
			    if (secClick - firClick < 800) {
				boolean allViewsShown = true;
				for (int a = 0; a < 4; a++) {
				    if (mImageView[a] != v && mImageView[a].getVisibility() == View.GONE) {
					allViewsShown = false;
					break;
				    }
				}
				if (GetPlayerState(CurrentSelectPlayer) == 1) {
				    for (int m = 0; m < 4; m++) {
					if (mImageView[m] != v) {
					    if (mImageView[m].getVisibility() == View.GONE) {
						allViewsShown = false;
						mImageView[m].setVisibility(View.VISIBLE);
						ImageLinearLayout[m].setVisibility(View.VISIBLE);
					    } else {
						mImageView[m].setVisibility(View.GONE);
						ImageLinearLayout[m].setVisibility(View.GONE);
					    }
					} else {
					    if (m < 2) {
						LinearLayout_Group[1].setVisibility(View.GONE);
					    } else {
						LinearLayout_Group[0].setVisibility(View.GONE);
					    }
					}
				    }
				    if (allViewsShown) {
					ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_2);
					ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_2);
					ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_2);
					ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_2);
				    } else {
					LinearLayout_Group[0].setVisibility(View.VISIBLE);
					LinearLayout_Group[1].setVisibility(View.VISIBLE);
				    }
				} else {
				    // Not in state 1: from one-pane view the same flip returns to four panes,
				    // while a double tap in four-pane view opens DeviceActivity for this pane.
				    if (!allViewsShown) {
	
					for (int m = 0; m < 4; m++) {
					    if (mImageView[m] != v) {
						if (mImageView[m].getVisibility() == View.GONE) {
						    allViewsShown = false;
						    mImageView[m].setVisibility(View.VISIBLE);
						    ImageLinearLayout[m].setVisibility(View.VISIBLE);
						} else {
						    mImageView[m].setVisibility(View.GONE);
						    ImageLinearLayout[m].setVisibility(View.GONE);
						}
					    } else {
						if (m < 2) {
						    LinearLayout_Group[1].setVisibility(View.GONE);
						} else {
						    LinearLayout_Group[0].setVisibility(View.GONE);
	    		    }
					    }
	    			}
	    			if (allViewsShown) {
					    ImageLinearLayout[0].setBackgroundResource(R.drawable.fourview_2);
					    ImageLinearLayout[1].setBackgroundResource(R.drawable.fourview_2);
					    ImageLinearLayout[2].setBackgroundResource(R.drawable.fourview_2);
					    ImageLinearLayout[3].setBackgroundResource(R.drawable.fourview_2);
				} else {
					    LinearLayout_Group[0].setVisibility(View.VISIBLE);
					    LinearLayout_Group[1].setVisibility(View.VISIBLE);
				}
			    } else {

					    Intent intent = new Intent(context,DeviceActivity.class);
					    IsinPlayerView = false;
					    this.position = i;
				
					    // Clears the StreamData device fields so a return without a pick leaves
					    // ADDRESS empty and onActivityResult changes nothing.
					    StreamData.ADDRESS = "";
					    StreamData.PORT = "0";
					    StreamData.MaxChannel = "16";
					    StreamData.USERID = "";
					    StreamData.SERIAL = "";
					    StreamData.PASSWORD = "";
					    StreamData.SHOWNAME = "";

					    startActivityForResult(intent,ACMYDEVICESACTIVITY);
				    }
				}
				// After a double tap the tap sequence starts over.
				count = 0;
				firClick = 0;
				secClick = 0;
			    } else {
				// Too slow for a double tap: handled like a first tap, and the second tap becomes
				// the new first, e.g. taps at 1000 and 2000 ms leave firClick at 2000.
				boolean isFullScreen = false;
				for(int s=0;s<4;s++)
				{
				    if(mImageView[s] != v && mImageView[s].getVisibility() == View.GONE){
					isFullScreen = true;
					break;
				    }
				}
				if(isLandscape && isFullScreen && LanBottom.getVisibility() == View.GONE)
				{
				    LanBottom.setVisibility(View.VISIBLE);
				}
			else
			{
			    LanBottom.setVisibility(View.GONE);
			}
	
				count = 1;
				firClick = secClick;
				secClick = 0;
			    }
			}
			return false;

		    }
		    else
	    {
			// Single-channel mode has no double tap; a tap only toggles the landscape bar.
			boolean isFullScreen = false;
			for(int s=0;s<4;s++)
			{
			    if(mImageView[s] != v && mImageView[s].getVisibility() == View.GONE){
				isFullScreen = true;
				break;
			    }
		}
			if(isLandscape && isFullScreen && LanBottom.getVisibility() == View.GONE)
			{
			    System.out.println("fi");
			    LanBottom.setVisibility(View.VISIBLE);
			}
			else
			{
			    LanBottom.setVisibility(View.GONE);
			}
	    }
	    return false;
		}
	    }

	} else if (event.getAction() == MotionEvent.ACTION_UP) {
	    // Portrait swipe, acting on pane 0 whatever view was touched and only in state 1: right to
	    // left over 150 px plays the next channel if below MaxChannel, left to right the previous
	    // one if not below 0. Example: x1 500 and x2 300 give 200 px leftward, so channel 3
	    // becomes 4.
	    x2 = event.getRawX();
	    y2 = event.getRawY();

	    // 竖屏时左右滑动切换通道
	    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
			&& mPlayerCore[0].GetPlayerState() == 1) {
			if (x1 > x2) {
	    if (Math.abs(x2 - x1) > 150) {
				int nextChannel = mPlayerCore[0].CurrentChanel + 1;
	
				if (nextChannel < Integer.parseInt(CurrentRecord[0].MaxChannel)) {
				    mPlayerCore[0].Stop();
				    mPlayerCore[0].Play(nextChannel, mImageView[0]);
				}
	    }

			} else if (x1 < x2) {
	    if (Math.abs(x2 - x1) > 150) {
				int nextChannel = mPlayerCore[0].CurrentChanel - 1;
	
				if (nextChannel >= 0) {
				    mPlayerCore[0].Stop();
				    mPlayerCore[0].Play(nextChannel, mImageView[0]);
				}
	    }
			}
	    }
	}

	return false;
    }

    /**
     * Loads the complete device in StreamData into the selected pane and plays it, like the
     * device-list branch of onActivityResult but with a thumbnail first; it sets
     * StreamData.getChannel to -1, which makes the next onActivityResult take the device-list
     * branch.
     */
    public void getChannel(int channel) {
	System.out.println(CurrentSelectPlayer + "穿過的值" + CurrentSelectPlayer);
	try {
	    IsinPlayerView = true;

					if (!"".equals(StreamData.SHOWNAME) && !"".equals(StreamData.ADDRESS) && !"".equals(StreamData.PORT)
							&& !"".equals(StreamData.MaxChannel)) {
						Player_Title[CurrentSelectPlayer] = StreamData.SHOWNAME;
						if (mTitle != null) {
							mTitle.setText(Player_Title[CurrentSelectPlayer]);
						}
	
						ChannelNum[CurrentSelectPlayer] = Integer.parseInt(StreamData.MaxChannel);  //获取子通道数量 16路 32路 64路 等
						GroupNum[CurrentSelectPlayer]= ChannelNum[CurrentSelectPlayer]/8;
						if(ChannelNum[CurrentSelectPlayer]%8 != 0)
						{
						    GroupNum[CurrentSelectPlayer] +=1;
						}
						Player_Chanel[CurrentSelectPlayer] = StreamData.CurrentChannel;
						// Group index of the channel, e.g. channel 13 gives 13/8 = 1.
						mGroupNbr[CurrentSelectPlayer] = Player_Chanel[CurrentSelectPlayer]/8;
	                    mPlayerCore[CurrentSelectPlayer].InitParam(StreamData.ADDRESS,Integer.parseInt(StreamData.PORT),StreamData.USERID,StreamData.PASSWORD,StreamData.MediaStreamType);
	
	
				mPlayerCore[CurrentSelectPlayer].SetPPtMode(true);
				CurrentRecord[CurrentSelectPlayer].Address = StreamData.ADDRESS;
				CurrentRecord[CurrentSelectPlayer].Port = StreamData.PORT;
				CurrentRecord[CurrentSelectPlayer].UserName = StreamData.USERID;
				CurrentRecord[CurrentSelectPlayer].SerialNumber = StreamData.SERIAL;
				CurrentRecord[CurrentSelectPlayer].PlatformPassword = StreamData.PLATFORMPASSWORD;
				CurrentRecord[CurrentSelectPlayer].Password = StreamData.PASSWORD;
				CurrentRecord[CurrentSelectPlayer].ShowName = StreamData.SHOWNAME;

				CurrentRecord[CurrentSelectPlayer].CurrentC = String.valueOf(Player_Chanel[CurrentSelectPlayer]);
				CurrentRecord[CurrentSelectPlayer].MaxChannel = String.valueOf(ChannelNum[CurrentSelectPlayer]);
						System.out
						.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"
							+ StreamData.ADDRESS);
					if(Integer.parseInt(CurrentRecord[CurrentSelectPlayer].Port)==0)
					{
					    mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZLNAT);
					}
					else
					{
					    mPlayerCore[CurrentSelectPlayer].SetStreamParserType(StreamData.HZZL);
					}
					SetThumbtoImageview(CurrentRecord[CurrentSelectPlayer].Address,CurrentRecord[CurrentSelectPlayer].Port, CurrentRecord[CurrentSelectPlayer].CurrentC,mImageView[CurrentSelectPlayer]);
					mPlayerCore[CurrentSelectPlayer].Play(Player_Chanel[CurrentSelectPlayer],mImageView[CurrentSelectPlayer]);
					StreamData.getChannel = -1;
					}
	    
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Stops recording on the selected pane only and shows the save toast; callers reset the record
	 * button highlights themselves.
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
	 * Stops every pane marked in isrecord, whichever is selected; close() and dealClose use it.
	 */
	private void stopRecord(boolean isClose) {
		for (int i = 0; i < isrecord.length; i++) {
			if (isrecord[i]) {
				System.out.println("MplayerCore{i}isRecord是真" + isrecord[i] + "得到相对应得I" + i);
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
	 * Records only if the video directory exists or can be made and the selected player is in
	 * state 1 and not already recording; isrecord marks the pane for stopRecord(true).
	 */
	private void startRecord() {
		if(!LocalFile.CreateDirectory(Config.UserVideoDir))
		{
			String nameString = context.getResources().getString(R.string.failrecords);
        	showToast(nameString);
		}
		else if(mPlayerCore[CurrentSelectPlayer]!=null&&mPlayerCore[CurrentSelectPlayer].GetPlayerState() == 1&&!mPlayerCore[CurrentSelectPlayer].GetIsSnapVideo())
		{
		    mPlayerCore[CurrentSelectPlayer].SetSnapVideo(true);
		    isrecord[CurrentSelectPlayer] = true;
		    String nameString = context.getResources().getString(R.string.start_record);
	    	bottom_Lys[4].setBackgroundResource(R.drawable.main_click);
	    	bottom_position = 6;
	    	showToast(nameString);
	    	vedio_Iv.setBackgroundResource(R.drawable.videotaping);
	    	Lrecord.setBackgroundResource(R.drawable.l_bottom_item_select2);
		}
		else{
			String nameString = context.getResources().getString(R.string.only_play_record);
			bottom_Lys[4].setBackgroundDrawable(null);
			bottom_position = 6;
			showToast(nameString);
		}
	}
    
    /**
     * Watches close-system-dialogs broadcasts; reason "homekey" stops every player not in state 2,
     * posted to the main looper through a Handler created in onReceive, and "recentapps" is
     * recognised but does nothing.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

				static final String SYSTEM_REASON = "reason";

				static final String SYSTEM_HOME_KEY = "homekey";

				static final String SYSTEM_RECENT_APPS = "recentapps";

				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();

					if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

						String reason = intent.getStringExtra(SYSTEM_REASON);

						// Senders of this broadcast may leave out the reason extra, which is then
						// null.
						if (reason != null) {

							if (reason.equals(SYSTEM_HOME_KEY)) {
								
								// 首页键
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < 4; i++) {
											if (mPlayerCore[i] != null
													&& mPlayerCore[i]
															.GetPlayerState() != 2) {

												mPlayerCore[i].Stop();
											}
										}
									}
								});
							} else if (reason.equals(SYSTEM_RECENT_APPS)) {

								// 最近使用

							}

						}

					}

				}

    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    HomeKeyEventBroadCastReceiver homeKeyEventBroadCastReceiver;

    /**
     * Back runs close() and finish() and is consumed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    		System.out.println("fuck back");
    		  boolean bRet = true;

				if (keyCode == KeyEvent.KEYCODE_BACK) 
	{
			close();
	    			finish();
        
    		}

    		else {

			bRet = super.onKeyDown(keyCode, event);

    		}
    		return bRet;
    }

    public void onAttachedToWindow() {
    		this.getWindow().setType(
	 	WindowManager.LayoutParams.TYPE_KEYGUARD);
    		super.onAttachedToWindow();
    }

    /**
     * Teardown before leaving: saves the history records, clears both poller flags (each loop
     * exits after its current sleep, at most 500 ms and 2 s), then stops recording and every
     * player not in state 2 on a worker thread. stopRecord(true) stops all recording panes on its
     * first call, so later passes see the recording flag off.
     */
    public void close()                            
    {
	SaveRecord.saveRecordXml(StreamData.RecordXmlname, StreamData.myHistoryRecList);
	pollAlarmStatus = false;
	pollPlayerState = false;
	new Thread(new Runnable() {
		public synchronized void run() {

			for (int i = 0; i < 4; i++) {
				if (mPlayerCore[i].GetPlayerState() != 2) {
					if(mPlayerCore[i].GetIsSnapVideo()){
						stopRecord(true);
					}
					mPlayerCore[i].Stop();
				}
			}

		}
	}).start();
    }

    @Override
    protected void onDestroy()
    {
	// The receiver is unregistered first; the three loop flags are then cleared and the alarm
	// sound released before the players are stopped.
	unregisterReceiver(homeKeyEventBroadCastReceiver); // 解除广播接收器

	pollPlayerState = false;
	isRun = false;
	pollAlarmStatus = false;
	if(mediaPlayerAlarm != null)
	{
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
    protected void onResume()
    {
	super.onResume();
	// isRun resumes alarm polling, and the wake lock keeps the screen on while this screen is in
	// front.
	isRun = true;
		if (wakeLock != null)
			wakeLock.acquire();
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	isRun = false;
	// Releases the lock acquired in onResume; isRun false pauses alarm polling while hidden.
	if (wakeLock != null)
	    wakeLock.release();
    }

    @Override
    protected void onStop()
    {
	isRun = false;
	super.onStop();
    }

    /**
     * Posts act, asid and boxid as a UTF-8 form to pushsync.aspx on the push server; the reply is
     * only logged and failures only printed, so the arm or disarm request does not depend on it.
     */
    class PlatformPush extends Thread
    {
	private String J_act;
	private String J_asid;
	private String J_boxid;

	public PlatformPush(String j_act, String j_asid, String j_boxid)
	{
	    J_act = j_act;
	    J_asid = j_asid;
	    J_boxid = j_boxid;
	}

	@Override
	public void run()
	{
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
		    System.out.println("^^^_^^平台的推送成功  result: " + httpResponse.getStatusLine().getStatusCode());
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

    /**
     * PTZ buttons act only in state 1: press sends PTZ_List[i] with 5 as second argument, lift
     * sends MD_STOP; it always returns false.
     */
    class PtzTouch implements OnTouchListener
    {
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
	    int ret = GetPlayerState(CurrentSelectPlayer);
	    v.performClick();
	    if(ret == 1){
        for (int i = 0; i < 10; i++)
        {
            if (v == control_btn[i]) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) 
                {
                    mPlayerCore[CurrentSelectPlayer].SetPtzEx(PTZ_List[i], 5);
                    try {
                        // The 200 ms sleep runs on the main thread after the start command.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPlayerCore[CurrentSelectPlayer].SetPtzEx(MD_STOP, 5);
                    return false;
                }
                event.getAction();
                return false;
            }
        }
        return false;
	    }
	    return false;
	}
    }
    /**
     * Lowercase 32-character hex MD5 of source, or null when MD5 is unavailable; callers put it in
     * query strings as the password field.
     */
    public String getMD5(byte[] source) {
	String s = null;
	char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
	'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	try {
		MessageDigest md = MessageDigest.getInstance( "MD5");
		md.update(source);
	    byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
				    // 用字节表示就是 16 个字节
	    char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符， 所以表示成 16 进制需要 32
					    // 个字符
	    int k = 0; // 表示转换结果中对应的字符位置
	    for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节 //
					    // 转换成 16 进制字符的转换
			byte byte0 = tmp[i]; // 取第 i 个字节
			// A negative byte is sign-extended before >>>, so the & 0xf mask is what keeps the
			// high nibble: byte 0xA3 (-93) becomes 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, & 0xf gives
			// 10, so 'a'; the low nibble 3 gives '3'.
			str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换, //
			// >>>
				    // 为逻辑右移，将符号位一起右移
			str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
	    }
	    s = new String(str); // 换后的结果转换为字符串


	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
	    return s;
    }


    

    /**
     * Asks the snapshot server (serviceIP) to take a picture with command 04, p1 the zero-based
     * channel and p2 the size option, using 15 s timeouts. A reply "1,<time>" stores the second
     * field in startDate for getData and returns true; "0", other values, non-200 replies and
     * failures return false.
     */
    public boolean getPicture(int channel,int size) {
	//服务器返回值
	String response = ""; 

		String getPictureUrl ="http://" + serviceIP
				+ "/service.aspx?user=" + StreamData.USERNUMBER
				+ "&password=" + getMD5(StreamData.USERPASSWORD.getBytes())
				+ "&command=04" + "&p1=" + channel
				+ "&p2=" + size + "&imei=" + StreamData.PhoneIMSI;
		System.out.println("获取图片");
		//生成一个请求对象
		HttpGet hg = new HttpGet(getPictureUrl);
	    try {
		HttpClient hc = new DefaultHttpClient();
		hc.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
		hc.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		HttpResponse hr = hc.execute(hg);

		if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    response = EntityUtils.toString(hr.getEntity());
		    System.out.println(response+"返回图片");
		    String[] ret = response.split(",");
			   
		    if (Integer.parseInt(ret[0]) ==  1) {
						startDate = ret[1];
						return true;
	
					} else if(Integer.parseInt(ret[0]) == 0)	//获取图片失败
					{

						return false;
					}
		    dlgBusy.dismiss();
				}
		    } catch (ClientProtocolException e) {
	 	    e.printStackTrace();
			} catch (IOException e) {
		    e.printStackTrace();
	    }catch (NumberFormatException e) {
    		Toast.makeText(this, "请求出错", Toast.LENGTH_SHORT).show();
    		
			}
		return false;
    }

    /**
     * Looks up the stored picture with command "0" + 6, that is "06", and p1 the time from
     * getPicture. The reply is a JSON array whose first object's fmemo is the file name, fetched
     * from /pic/ or, for names starting with "pic", from a folder named by the first 9 characters
     * ("picABCDEF_1.jpg" gives /picABCDEF/). Sets pictureName, name and bitmap, and returns true
     * only when the image decoded.
     */
    public boolean getData(int command,String date) {
	//服务器返回值
	String response = ""; 

		String getPictureUrl ="http://" + serviceIP + "/service.aspx?user="
				+ StreamData.USERNUMBER
				+ "&password=" + getMD5(StreamData.USERPASSWORD.getBytes())
				+ "&command=0" + command + "&p1=" + date
				+ "&imei=" + StreamData.PhoneIMSI;
    		System.out.println("getData 00000000 ");
		//生成一个请求对象
		HttpGet hg = new HttpGet(getPictureUrl);
	    try {
		HttpClient hc = new DefaultHttpClient();
		hc.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			hc.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);//设置超时时间 10 S
		HttpResponse hr = hc.execute(hg);

		//得到响应的Json字符串
		if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    response = EntityUtils.toString(hr.getEntity());
		    try {
			JSONArray ja = new JSONArray(response);
					String url = "http://" + serviceIP + "/pic/";
			JSONObject json = null;
			if(ja.length()>0){
			    json = (JSONObject) ja.get(0);
			    pictureName = (String) json.get("fmemo");
			    System.out.println(pictureName+"文件名");
					    if (pictureName.startsWith("pic")) {
							url = "http://" + serviceIP + "/" + pictureName.substring(0, 9) + "/";
				    }
					System.out.println("getData 111111111 ");
				bitmap = getHttpBitmap(url + json.get("fmemo"));
			    this.name = json.get("fmemo").toString();
			    System.out.println(name+"namename");

				return bitmap != null;
			}

			    } catch (JSONException e) {
				e.printStackTrace();
	    }
	    return false;
		}
		    } catch (ClientProtocolException e) {
	 	    e.printStackTrace();
			} catch (IOException e) {
		    e.printStackTrace();
	    } catch (NumberFormatException e) {
    		Toast.makeText(this, "请求出错", Toast.LENGTH_SHORT).show();
		    }
		return false;

    }

    /**
     * Downloads and decodes an image with a 6 s connect timeout and no read timeout set; returns
     * null on any failure or undecodable data.
     */
    public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
		    myFileURL = new URL(url);
		    HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			conn.setConnectTimeout(6000);  //设置超时时间
		    conn.setDoInput(true);
		    conn.setUseCaches(false);
		    InputStream is = conn.getInputStream();
	
		    bitmap = BitmapFactory.decodeStream(is);
	
		    is.close();
		} catch (Exception e) {
	    e.printStackTrace();
		}
		return bitmap;
    }
    /**
     * Shows the cached thumbnail at UserThumbDir + address + port + channel + ".jpg", joined
     * without separators: address "cam", port "0" and channel "3" give "cam03.jpg". A missing or
     * unreadable file leaves the image view unchanged.
     */
    public void SetThumbtoImageview(String IPorID ,String Port ,String CurrentChannel,ImageView imgview)
    {
		try {
					String Spath =  IPorID + Port + CurrentChannel + ".jpg";
					Log.e("SetThumbtoImageview", "SetThumbtoImageview path is "+Config.UserThumbDir+Spath);
		Bitmap bmp = BitmapFactory.decodeFile(Config.UserThumbDir+Spath);
		if(bmp!=null)
		{
		    imgview.setImageBitmap(bmp);
		}
				} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
