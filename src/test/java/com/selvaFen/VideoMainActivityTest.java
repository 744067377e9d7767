/*
 * Drives VideoMainActivity's live view under Robolectric. Before each test, prepare() starts a
 * PlatformServer, points the picture, video and thumbnail folders at a fresh temp dir, and sets a
 * two-device history list and the StreamData fields that the device list would set. start() waits
 * until the process kill is recorded and lets the status loop run out, so every test runs after
 * that refusal. PlayerCore calls are observed through log lines with the tag "PlayerCore" (sdk())
 * and through GetPlayerState(). User actions go through click, touch and rotate helpers that idle
 * the main looper. Shared static state (Config dirs, StreamData fields, preferences) is rewritten
 * before every test, so the tests do not rely on their order.
 */
package com.selvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.app.MainApp;
import com.selvaFen.Device.ReadRecord;
import com.selvaFen.Device.Record;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** The live view, started as AcMyDevicesActivity starts it, on the PlayerCore stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {
	/**
	 * Static so that the static helpers, such as armAndDisarm(), can query the same server the
	 * test started.
	 */
	static PlatformServer server;
	ActivityController<VideoMainActivity> ctl;
	VideoMainActivity a;

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	/** The stand-in server as the "server" setting, two devices, the first handed over, the device folders in a temp dir. */
	static void prepare() throws Exception {
		server = new PlatformServer(0);
		server.start();
		File dir = Files.createTempDirectory("sdcard").toFile();
		// A fresh temp dir per test lets files be counted exactly, e.g. one file in UserImageDir
		// after a single snapshot.
		Config.UserImageDir = dir + "/snapshot";
		Config.UserVideoDir = dir + "/Video/";
		Config.UserThumbDir = dir + "/thumb/";
		Config.InitUserDir(); // as the app's start does
		StreamData.RecordXmlname = dir + "/History.xml";
		// Reports external storage as mounted to any code that checks the storage state before it
		// writes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same address serves as PUSH_SERVER and as the "server" preference, so every HTTP
		// call of the screen reaches this server.
		StreamData.PUSH_SERVER = "127.0.0.1:" + server.getPort();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE).edit().putString("server", StreamData.PUSH_SERVER).commit();
		((MainApp) app).mPushAsid = "asid-1";
		StreamData.myHistoryRecList = new ArrayList<Record>();
		// The second argument is the address (UID) that the Play log lines show; the third is the
		// serial number that the server arms, e.g. "10086".
		StreamData.myHistoryRecList.add(record("客厅", "UID0001", "10086"));
		StreamData.myHistoryRecList.add(record("仓库", "UID0002", "10010"));
		// Only the first device is handed over, so the screen opens on "客厅" and plays UID0001.
		handOver(StreamData.myHistoryRecList.get(0));
	}

	@After
	public void tearDown() {
		if (ctl != null) {
			// Ends the lifecycle before the server stops, so the activity's work stops while its
			// server is still reachable.
			ctl.pause().stop().destroy();
		}
		server.stop();
	}

	static Record record(String name, String uid, String serial) {
		Record r = new Record();
		r.setSn(name);
		r.setAd(uid);
		r.setSerialNumber(serial);
		r.setPlatformPassword("pw");
		// Port, user name and password are never set here, so handOver() passes on whatever a new
		// Record holds for them.
		r.setMC("4");
		return r;
	}

	/** The StreamData hand-off that AcMyDevicesActivity makes before it starts the live view. */
	static void handOver(Record r) {
		StreamData.ADDRESS = r.getAd();
		StreamData.SERIAL = r.getSerialNumber();
		StreamData.PLATFORMPASSWORD = r.getPlatformPassword();
		StreamData.PORT = r.getPt();
		StreamData.USERID = r.getUn();
		StreamData.PASSWORD = r.getPw();
		StreamData.SHOWNAME = r.getSn();
		StreamData.MaxChannel = r.getMC();
		// Channel 0 is current; getChannel is set to 1.
		StreamData.CurrentChannel = 0;
		StreamData.CurrentMaxChannels = r.getChannels();
		StreamData.getChannel = 1;
	}

	/** Starts a live view; its licence check refuses (the kill is recorded) and the tests go on behind it. */
	static <T extends Activity> ActivityController<T> start(Class<T> screen, boolean multichannel) throws Exception {
		// The "multichannel" option picks the single view (false) or the window grid (true) when
		// the activity is created, so it must be written before buildActivity.
		RuntimeEnvironment.getApplication().getSharedPreferences("Option", Context.MODE_PRIVATE).edit()
				.putBoolean("multichannel", multichannel).commit();
		ActivityController<T> c = Robolectric.buildActivity(screen, new Intent().putExtra("getChannel", 0)).setup();
		// The kill is recorded on another thread, so the test polls for it instead of checking
		// once.
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		idle(700); // the status loop ends
		return c;
	}

	static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * At most 100 rounds of a 100 ms sleep plus a looper idle, about 10 s, and then a plain
	 * assertion so that a timeout fails the test.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The SDK goes on connecting by itself; the stand-in moves on each time it is asked. */
	static void playing(PlayerCore p) {
		// The loop has no body: each GetPlayerState() call in the condition is what moves the
		// state on, and five calls is the limit before the assert.
		for (int i = 0; i < 5 && p.GetPlayerState() != 1; i++) {
		}
		assertEquals(1, p.GetPlayerState());
	}

	static boolean sdk(String call) {
		// Log entries build up over the test, so a call that matched once keeps matching; it is a
		// prefix test, e.g. "Play UID0002:0 channel 2" also matches a longer line.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("PlayerCore")) {
			if (l.msg.startsWith(call)) {
				return true;
			}
		}
		return false;
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with its own TextView view is read from that view; otherwise ShadowToast's
		// stored text is used.
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		idle(0);
	}

	static void touch(View v, int action, float x) {
		// Down and event times are both 0 and y is fixed at 10; the tests treat two ACTION_DOWNs
		// in a row on one window as a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	static void rotate(ActivityController<?> c, int orientation) {
		Configuration conf = new Configuration(c.get().getResources().getConfiguration());
		conf.orientation = orientation;
		c.configurationChange(conf);
	}

	/** DeviceActivity as the screen started it: the user taps channel `child` of device `group`, the result goes back. */
	static void pick(Activity screen, int group, int child) {
		// The screen started DeviceActivity for a result; building the picker from that same
		// intent gives it the extras it was asked with.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(DeviceActivity.class.getName(), asked.getComponent().getClassName());
		DeviceActivity picker = Robolectric.buildActivity(DeviceActivity.class, asked).setup().get();
		ExpandableListView list = picker.findViewById(R.id.device_list);
		list.expandGroup(group);
		// The child's flat position is only valid once the group is expanded; the new View only
		// fills the view argument.
		list.performItemClick(new View(picker), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		assertTrue(picker.isFinishing());
		// The result comes back as RESULT_CANCELED with no data, yet the later asserts see the
		// chosen device, so the choice has to reach the screen some other way than the result
		// intent.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null);
	}

	/** Listen and talk on the current window, which plays. */
	static void listenAndTalk(Activity a) throws InterruptedException {
		// Each press of b_second and b_three switches listening or talking and toasts the new
		// state; the SDK log confirms the audio calls on UID0001.
		click(a, R.id.b_second);
		assertEquals(a.getString(R.string.startmonitoring), toast());
		assertTrue(sdk("OpenAudio on UID0001"));
		click(a, R.id.b_second);
		assertEquals(a.getString(R.string.endmonitoring), toast());
		click(a, R.id.b_three);
		assertEquals(a.getString(R.string.openVoi), toast());
		assertTrue(sdk("StartPPTAudio on UID0001"));
		click(a, R.id.b_three);
		assertEquals(a.getString(R.string.endVoi), toast());
		assertTrue(sdk("StopPPTAudio on UID0001"));
	}

	/** Records and stops; records again and leaves: the recording is saved and every window stops. */
	static void record(Activity a, PlayerCore[] players) throws InterruptedException {
		click(a, R.id.b_five);
		assertEquals(a.getString(R.string.start_record), toast());
		// Starting a recording creates its file at once, so the video folder holds exactly one
		// entry.
		assertEquals(1, new File(Config.UserVideoDir).list().length);
		click(a, R.id.b_five);
		assertTrue(toast().startsWith(a.getString(R.string.saverecords)));
		// A third press starts a new recording; leaving through btnBack must save it, which
		// waitFor() watches through the save toast, and it must stop every window (state 2).
		click(a, R.id.b_five);
		click(a, R.id.btnBack);
		waitFor(() -> toast().startsWith(a.getString(R.string.saverecords)));
		for (PlayerCore p : players) {
			assertEquals(2, p.GetPlayerState());
		}
	}

	/** Arm and disarm (service.aspx 01/02, then pushsync act 1/0), and the 07 poll that shows the state. */
	static void armAndDisarm(Activity a, int button) throws Exception {
		// Arming is checked three ways: the success toast, the server marking serial "10086" armed
		// with asid-1 subscribed, and the alarm label that the poll updates.
		click(a, button);
		waitFor(() -> a.getString(R.string.defenceSuccess).equals(toast()));
		assertTrue(server.isArmed("10086"));
		waitFor(() -> server.subscribers("10086").contains("asid-1"));
		waitFor(() -> a.getString(R.string.defence).equals(text(a, R.id.alarm_name)));
		assertFalse(a.findViewById(R.id.Ldefence).isEnabled());
		click(a, button);
		waitFor(() -> a.getString(R.string.undefenceSuccess).equals(toast()));
		assertFalse(server.isArmed("10086"));
		waitFor(() -> server.subscribers("10086").isEmpty());
		waitFor(() -> a.getString(R.string.noDefence).equals(text(a, R.id.alarm_name)));
	}

	@Test
	public void livePlayOfTheHandedDeviceStopsBehindTheLicence() throws Exception {
		ctl = start(VideoMainActivity.class, false);
		a = ctl.get();
		assertEquals("客厅", text(a, R.id.title));
		// The handed-over device plays on channel 0 at once, with no user action.
		assertTrue(sdk("Play UID0001:0 channel 0 parser 20"));
		// the licence refused: the window is stopped, the status loop is over, the kill is recorded
		assertEquals(2, a.mPlayerCore[0].GetPlayerState());
	}

	@Test
	public void windowsGridAndDevicePick() throws Exception {
		ctl = start(VideoMainActivity.class, true);
		a = ctl.get();
		ImageView w1 = a.findViewById(R.id.imageview1);
		// One tap selects window 1, which the fourview_1 frame shows.
		touch(w1, MotionEvent.ACTION_DOWN, 10);
		assertEquals(R.drawable.fourview_1, shadowOf(a.findViewById(R.id.LinearLayout_Image1).getBackground()).getCreatedFromResId());
		touch(w1, MotionEvent.ACTION_DOWN, 10); // double tap on an empty window: the picker
		// Group 1, child 2 is the second device ("仓库", UID0002) on channel 2, and it goes to the
		// selected window, index 1.
		pick(a, 1, 2);
		assertEquals("10010", a.CurrentRecord[1].getSerialNumber());
		assertEquals("仓库", text(a, R.id.title));
		assertTrue(sdk("Play UID0002:0 channel 2"));
		playing(a.mPlayerCore[1]);
		// Two more taps on the now-playing window switch to the single view (the grid group and
		// the imageview are gone), and the next two taps switch back.
		touch(w1, MotionEvent.ACTION_DOWN, 10); // double tap on a playing window: single view and back
		touch(w1, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_Group1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imageview).getVisibility());
		touch(w1, MotionEvent.ACTION_DOWN, 10);
		touch(w1, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageview).getVisibility());
		// the same device and channel again, for window 2
		ImageView w2 = a.findViewById(R.id.imageview2);
		touch(w2, MotionEvent.ACTION_DOWN, 10);
		touch(w2, MotionEvent.ACTION_DOWN, 10);
		pick(a, 1, 2);
		// Picking the same device and channel that window 1 already plays is refused with
		// warnSampleChannel, and window 2 keeps an empty address.
		assertEquals(a.getString(R.string.warnSampleChannel), toast());
		assertEquals("", a.CurrentRecord[2].getAd());
	}

	@Test
	public void channelButtonsAndSwipe() throws Exception {
		ctl = start(VideoMainActivity.class, false);
		a = ctl.get();
		// The channel panel (Lchannel) is used in landscape; buttons are numbered from 1 and
		// channels from 0, so number3 plays channel 2.
		rotate(ctl, Configuration.ORIENTATION_LANDSCAPE);
		click(a, R.id.Lchannel);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lChannel).getVisibility());
		click(a, R.id.number3);
		assertTrue(sdk("Play UID0001:0 channel 2"));
		// Waits for a decoded frame to appear as the main window's bitmap.
		waitFor(() -> ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview)).getDrawable()).getBitmap() != null);
		// numberChange turns the page of channel buttons: number9 shows and number1 hides.
		click(a, R.id.numberChange);
		assertEquals(View.VISIBLE, a.findViewById(R.id.number9).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.number1).getVisibility());
		rotate(ctl, Configuration.ORIENTATION_PORTRAIT);
		playing(a.mPlayerCore[0]);
		View w0 = a.findViewById(R.id.imageview);
		// A swipe from x 300 down to 100 moves from channel 2 to the next one, 3.
		touch(w0, MotionEvent.ACTION_DOWN, 300);
		touch(w0, MotionEvent.ACTION_UP, 100);
		assertTrue(sdk("Play UID0001:0 channel 3"));
	}

	@Test
	public void ptzListenTalkSnapshotAndRecordWhilePlaying() throws Exception {
		ctl = start(VideoMainActivity.class, false);
		a = ctl.get();
		View up = a.findViewById(R.id.up);
		touch(up, MotionEvent.ACTION_DOWN, 1);
		// Before anything plays, pressing up logs no PTZ and the listen button only warns
		// (showwarn).
		assertFalse(sdk("PTZ")); // not playing: no PTZ, no audio
		click(a, R.id.b_second);
		assertEquals(a.getString(R.string.showwarn), toast());
		rotate(ctl, Configuration.ORIENTATION_LANDSCAPE);
		click(a, R.id.number1);
		playing(a.mPlayerCore[0]);
		touch(up, MotionEvent.ACTION_DOWN, 1);
		touch(up, MotionEvent.ACTION_UP, 1);
		// Pressing up logs PTZ code 9 and releasing logs code 0, both at speed 5.
		assertTrue(sdk("PTZ 9 speed 5"));
		assertTrue(sdk("PTZ 0 speed 5"));
		listenAndTalk(a);
		click(a, R.id.Lsnap);
		assertEquals(a.getString(R.string.savetips), toast());
		assertEquals(1, new File(Config.UserImageDir).list().length);
		record(a, a.mPlayerCore);
	}

	@Test
	public void serverSnapshotIsShownAndSaved() throws Exception {
		ctl = start(VideoMainActivity.class, false);
		a = ctl.get();
		click(a, R.id.b_four);
		// b_four first shows a ProgressDialog while it asks the server; the wait ends once a
		// different dialog is the latest.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Accepting the offer opens AcDownLoadPicture, with a picture name that starts with "pic".
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(AcDownLoadPicture.class.getName(), view.getComponent().getClassName());
		String name = view.getStringExtra("bmpname");
		assertTrue(name.startsWith("pic"));
		AcDownLoadPicture shown = Robolectric.buildActivity(AcDownLoadPicture.class, view).setup().get();
		assertNotNull(((ImageView) shown.findViewById(R.id.Vimageview)).getDrawable());
		click(shown, R.id.options);
		// The options button saves the picture as <name>.jpeg in UserImageDir and toasts
		// save_success.
		assertTrue(new File(Config.UserImageDir, name + ".jpeg").length() > 0);
		assertEquals(shown.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSnapshotThatCannotBeWrittenIsNotSaidSaved() throws Exception {
		// A 4x4 PNG is handed over directly, and UserImageDir is moved to a folder that does not
		// exist, so the save must fail with neither a file nor the success toast.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Config.UserImageDir = Config.UserImageDir + "/missing";
		Intent view = new Intent().putExtra("bitmap", png.toByteArray()).putExtra("bmpname", "pic1");
		AcDownLoadPicture shown = Robolectric.buildActivity(AcDownLoadPicture.class, view).setup().get();
		click(shown, R.id.options);
		assertFalse(new File(Config.UserImageDir, "pic1.jpeg").exists());
		assertNotEquals(shown.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverSnapshotWhosePictureCannotBeFetchedFailsAfterFiveTries() throws Exception {
		// a server whose snapshots name a picture that is not there
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", ex -> {
			// String.valueOf turns a missing query into "null", which the status line below
			// answers with 404; command=04 gets "1,T1", command=06 a list naming "picmissing", and
			// every other query "[]".
			String q = String.valueOf(ex.getRequestURI().getQuery());
			byte[] body = (q.contains("command=04") ? "1,T1" : q.contains("command=06") ? "[{\"fmemo\":\"picmissing\"}]" : "[]").getBytes();
			ex.sendResponseHeaders(q.equals("null") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		broken.start();
		// Overrides the address that prepare() wrote, and does so before start() so the screen
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE).edit()
				.putString("server", "127.0.0.1:" + broken.getAddress().getPort()).commit();
		ctl = start(VideoMainActivity.class, false);
		a = ctl.get();
		click(a, R.id.b_four);
		// Up to 80 rounds of 500 ms, 40 s in all, leaves time for five failed fetches; the server
		// is stopped before the asserts.
		for (int i = 0; i < 80 && !"获取失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(500);
		}
		broken.stop(0);
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
		// After the failure the progress dialog must be gone.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void armDisarmAndAlarmStatus() throws Exception {
		ctl = start(VideoMainActivity.class, true);
		a = ctl.get();
		armAndDisarm(a, R.id.b_first);
		// landscape: Ldefence / Lnodefence
		rotate(ctl, Configuration.ORIENTATION_LANDSCAPE);
		// In landscape, Ldefence arms the selected window's device, still serial "10086".
		click(a, R.id.Ldefence);
		waitFor(() -> server.isArmed("10086"));
		// an empty window has no serial number: refused
		touch(a.findViewById(R.id.imageview3), MotionEvent.ACTION_DOWN, 10);
		click(a, R.id.Lnodefence);
		assertEquals(a.getString(R.string.showwarn), toast());
	}

	@Test
	public void rotationSwitchesTheControlsAndBackLeaves() throws Exception {
		ctl = start(VideoMainActivity.class, false);
		a = ctl.get();
		rotate(ctl, Configuration.ORIENTATION_LANDSCAPE);
		// Landscape shows LanBottom in place of the bottom bar; portrait reverses this and shows
		// video_Pannel.
		assertEquals(View.VISIBLE, a.findViewById(R.id.LanBottom).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottom).getVisibility());
		rotate(ctl, Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.GONE, a.findViewById(R.id.LanBottom).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_Pannel).getVisibility());
		click(a, R.id.btnBack);
		assertTrue(a.isFinishing());
		// Leaving writes the history to RecordXmlname; reading it back shows the second device
		// still second.
		assertEquals("仓库", ReadRecord.readHistoryRecord(StreamData.RecordXmlname).get(1).getSn());
	}
}
