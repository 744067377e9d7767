/*
 * Holds process-wide state in public static fields that other classes read and write directly:
 * stream parser type codes, the names of the XML files for saved config, history, favorites,
 * playbacks, messages and pictures, login and device fields, and the current channel and
 * selection. A value set by one screen is seen by every other class in the same process until
 * something reassigns it. Nothing here synchronizes access, so callers on different threads share
 * the same fields.
 */
package com.selvaFen;

import android.content.Context;

import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.Record;

import java.util.ArrayList;

public class StreamData {

	public static Context mContext;
	/**
	 * Parser type codes numbered 0 to 20; StreamParserType holds one of them, and the two
	 * 100-range codes below sit apart from this sequence.
	 */
	public static final int OWSP = 0;
	public static final int ZSLB = 1;
	public static final int HBGK = 2;
	public static final int RMSX = 3;
	public static final int HZXM = 4;
	public static final int ZHAL = 5;
	public static final int ZSXW = 6;
	public static final int HZDH = 7;
	public static final int HZZL = 8;
	public static final int HKSTREAM = 9;
	public static final int RTSP = 10;
	public static final int HZXMNAT = 11;
	public static final int BJKLX = 12;
	public static final int HBHY = 13;
	public static final int QHKJ = 14;
	public static final int BXSC = 15;
	public static final int QQZM = 16;
	public static final int NEWSZRM = 17;
	public static final int QQZMNAT = 18;
	public static final int NETSDK = 19;
	public static final int HZZLNAT = 20;

	public static final int OWSPOLD = 100;
	public static final int OWSPOLDVOD = 101;

	public static String ConfigXmlname_1 = "ConfigXml.xml";
	public static String RecordXmlname_1 = "History.xml";
	public static String FavoriteXmlname_1 = "Favorite.xml";
	public static String PlaybacksXmlname_1 = "Playbacks.xml";
	public static String pushRecord_1 = "MessageInfos.xml";
	public static String LocalConfigXmlname_1 = "LocalConfig.xml";
	public static String PictureRecordXmlname_1 = "PictureHistory.xml";

	/**
	 * These start equal to the matching _1 names but are separate fields, so reassigning one set
	 * leaves the other unchanged.
	 */
	public static String ConfigXmlname = "ConfigXml.xml";
	public static String RecordXmlname = "History.xml";
	public static String FavoriteXmlname = "Favorite.xml";
	public static String PlaybacksXmlname = "Playbacks.xml";
	public static String LocalConfigXmlname = "LocalConfig.xml";
	public static String PictureRecordXmlname = "PictureHistory.xml";
	public static final String STR_STATUS_READY = "Ready";
	public static String versionName = "0.0.0";
	public static String pushRecord = "MessageInfos.xml";
	public static String ALBUM_PATH = "//sdcard//snapshot//";

	public static String USERNAME = "";

	public static String USERNUMBER = "";

	public static String USERPASSWORD = "";

	public static String DEVICENAME = "";

	public static String PhoneIMSI = "";

	public static String ADDRESS = "";

	public static String SERIAL = "";

	public static String PLATFORMPASSWORD = "";

	/**
	 * Port and channel count are kept as strings, so readers must parse them before doing
	 * arithmetic.
	 */
	public static String PORT = "0";

	public static String MaxChannel = "16";
	public static String USERID = "";
	public static String PASSWORD = "";
	public static String SHOWNAME = "";
	public static int ptzStep = 5;
	public static ArrayList<String> CurrentMaxChannels = new ArrayList<String>();

	public static ArrayList<String> reMoveDeviceName = new ArrayList<String>();

	/**
	 * Starts at -1 rather than a channel number, as getChannel and selected do below.
	 */
	public static int CurrentChannel = -1;
	public static boolean istoVideo = true;
	public static String STR_URL = "";

	/**
	 * Only the starting default. AcWelcome and SystemActivity replace it with the saved "server"
	 * preference, and SystemActivity writes user edits back to that preference.
	 */
	public static String PUSH_SERVER = "203.0.113.10";
	public static ArrayList<Record> myHistoryRecList = new ArrayList<Record>();
	public static ArrayList<PictureRecord> myPictureHistoryRecList = new ArrayList<PictureRecord>();

	/**
	 * The 4 is only the initial capacity; the list still grows past four records.
	 */
	public static ArrayList<Record> myPlaybacksRecList = new ArrayList<Record>(4);

	/**
	 * Defaults to HZZL, code 8, until another class assigns a different parser type.
	 */
	public static int StreamParserType = HZZL;
	public static int MediaStreamType = 1;
	public static VodPlayInfo VODPlayInfo = new VodPlayInfo();

	public static int getChannel = -1;

	public static int selected = -1;

}
