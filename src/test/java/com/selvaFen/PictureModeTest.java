/*
 * Robolectric tests of picture mode, covering four areas. These are AcRegister's mode choice,
 * AcLogin's password and service popup, PhotoDeviceActivity with SettingPicture for the
 * picture-device list, and PhotoMainActivity with PhotoManageActivity. setUp seeds
 * StreamData.myPictureHistoryRecList with Door, Gate and Yard (serials box1 to box3) and points
 * the picture XML file and the snapshot folder into a per-test temporary folder. The options
 * helper changes saved settings through Option.Read and Option.Save. pictureScreen starts a
 * PlatformServer and points StreamData.PUSH_SERVER and a shared preference at it, and waitFor
 * idles the main looper while background replies arrive.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.MainApp;
import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.ReadRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** Picture mode: mode choice, password login, picture devices and the picture screen. */
@RunWith(RobolectricTestRunner.class)
public class PictureModeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set only by pictureScreen; tearDown stops it when it is not null.
	 */
	private PlatformServer server;
	/**
	 * The test application cast to MainApp, used for options and for mPushAsid.
	 */
	private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StreamData.PictureRecordXmlname = new File(tmp.getRoot(), "PictureHistory.xml").getPath();
		StreamData.myPictureHistoryRecList = new ArrayList<PictureRecord>();
		StreamData.myPictureHistoryRecList.add(new PictureRecord(0, "u1", "box1", "pw1", "Door"));
		StreamData.myPictureHistoryRecList.add(new PictureRecord(1, "u2", "box2", "pw2", "Gate"));
		StreamData.myPictureHistoryRecList.add(new PictureRecord(2, "u3", "box3", "pw3", "Yard"));
		Config.UserImageDir = tmp.newFolder("snapshot").getPath();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Reads the stored options, changes four fields and saves them back, so every other field
	 * keeps its stored value.
	 */
	private void options(String password, boolean autoLoad, int loginMode, String liveName) {
		OptionInfo info = Option.Read(app);
		info.Password = password;
		info.autoLoad = autoLoad;
		info.loginMode = loginMode;
		info.photoLiveName = liveName;
		Option.Save(info, app);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next started intent and fails unless it targets expected, returning it so the
	 * caller can check extras. If nothing was started, getComponent is called on null and throws.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Polls up to 200 times with a 50 ms pause, about ten seconds, idling the main looper each
	 * round; the last assertTrue fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike the device-list helper, this assumes a dialog has been shown and throws otherwise.
	 */
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// ---- mode choice and password login --------------------------------------------------

	@Test
	public void modeChoiceOpensPictureDevicesOrTheLogin() {
		// Choosing pictures opens picture devices with where 1 and stores loginMode 1, the value
		// the auto-load test saves to skip this screen.
		AcRegister reg = Robolectric.buildActivity(AcRegister.class).setup().get();
		click(reg, R.id.register_picture);
		assertEquals(1, next(reg, PhotoDeviceActivity.class).getIntExtra("where", 0));
		assertEquals(1, Option.Read(app).loginMode);
		assertFalse(StreamData.istoVideo);

		// With password 8888 saved, register_user opens AcLogin with where 0.
		options("8888", false, 1, "");
		reg = Robolectric.buildActivity(AcRegister.class).setup().get();
		click(reg, R.id.register_user);
		assertEquals(0, next(reg, AcLogin.class).getIntExtra("where", -1));
	}

	@Test
	public void autoLoadSkipsTheChoiceAndOpensTheLastPictureDevice() {
		// autoLoad with loginMode 1 makes AcRegister finish at once and open picture devices. That
		// list then opens the picture screen for the saved photoLiveName, Gate, taking its serial
		// box2.
		options("", true, 1, "Gate");
		AcRegister reg = Robolectric.buildActivity(AcRegister.class).setup().get();
		assertTrue(reg.isFinishing());
		Intent devices = next(reg, PhotoDeviceActivity.class);
		PhotoDeviceActivity list = Robolectric.buildActivity(PhotoDeviceActivity.class, devices).setup().get();
		next(list, PhotoMainActivity.class);
		assertEquals("Gate", StreamData.DEVICENAME);
		assertEquals("box2", StreamData.USERNUMBER);
	}

	@Test
	public void passwordLogin() {
		options("8888", false, 0, "");
		Intent i = new Intent(app, AcLogin.class).putExtra("where", 1);
		AcLogin login = Robolectric.buildActivity(AcLogin.class, i).setup().get();
		EditText pw = login.findViewById(R.id.login_passw);
		// A wrong password clears the field, shows usererro and keeps the screen open; the saved
		// one opens picture devices and sets loginMode 1.
		pw.setText("1234");
		click(login, R.id.login_sure);
		assertEquals("", pw.getText().toString());
		assertEquals(login.getString(R.string.usererro), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		pw.setText("8888");
		click(login, R.id.login_sure);
		assertEquals(1, next(login, PhotoDeviceActivity.class).getIntExtra("where", 0));
		assertEquals(1, Option.Read(app).loginMode);
		assertTrue(login.isFinishing());
	}

	@Test
	public void serviceNumberUnlocksTheServiceIpSetting() {
		Intent i = new Intent(app, AcLogin.class).putExtra("where", 0);
		AcLogin login = Robolectric.buildActivity(AcLogin.class, i).setup().get();
		click(login, R.id.login_setting);
		// A wrong number shows password_error and keeps the IP field hidden. After the accepted
		// number the field shows, and a further press of pop_sure saves the typed address as
		// serviceIp and closes the popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		EditText number = v.findViewById(R.id.pop_password);
		number.setText("123");
		v.findViewById(R.id.pop_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, v.findViewById(R.id.pop_ip).getVisibility());

		number.setText("4000000000");
		v.findViewById(R.id.pop_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, v.findViewById(R.id.pop_ip).getVisibility());
		((EditText) v.findViewById(R.id.pop_ip)).setText("127.0.0.1:8080");
		v.findViewById(R.id.pop_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.1:8080", Option.Read(app).serviceIp);
		assertFalse(pop.isShowing());
	}

	// ---- picture devices ------------------------------------------------------------------

	private PhotoDeviceActivity devices(int where) {
		// where decides what a row tap does: 1 opens PhotoMainActivity, and 3 finishes with
		// RESULT_OK without starting anything.
		Intent i = new Intent(app, PhotoDeviceActivity.class).putExtra("where", where);
		return Robolectric.buildActivity(PhotoDeviceActivity.class, i).setup().get();
	}

	private static void tapRow(PhotoDeviceActivity a, int row) {
		ListView lv = a.findViewById(R.id.p_listview);
		shadowOf(lv).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SettingPicture settings(Intent i) {
		return Robolectric.buildActivity(SettingPicture.class, i).setup().get();
	}

	private static void fill(SettingPicture s, String name, String serial) {
		((EditText) s.findViewById(R.id.s_deviceName)).setText(name);
		((EditText) s.findViewById(R.id.s_xuliehao)).setText(serial);
	}

	/**
	 * Reads the names back from PictureRecordXmlname, so the assertions check what was written to
	 * disk.
	 */
	private static ArrayList<String> savedNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (PictureRecord r : ReadRecord.readHistoryPictureRecord(StreamData.PictureRecordXmlname)) {
			names.add(r.getDeviceName());
		}
		return names;
	}

	@Test
	public void pickAddEditAndDeletePictureDevices() {
		PhotoDeviceActivity list = devices(1);
		ListView lv = list.findViewById(R.id.p_listview);
		assertEquals(3, lv.getAdapter().getCount());
		// Row 2 is Yard; tapping it opens the picture screen with Yard's name and password copied
		// into StreamData.
		tapRow(list, 2);
		next(list, PhotoMainActivity.class);
		assertEquals("Yard", StreamData.DEVICENAME);
		assertEquals("pw3", StreamData.USERPASSWORD);

		click(list, R.id.p_device_add);
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(-1, add.getIntExtra("Param", 0));
		SettingPicture s = settings(add);
		fill(s, "Shed", "box4");
		// s_back checks the form and saves it; the new device is appended to the file.
		click(s, R.id.s_back);
		assertTrue(s.isFinishing());
		assertEquals("[Door, Gate, Yard, Shed]", savedNames().toString());
		// The list shows four rows even though the result delivered is RESULT_CANCELED.
		shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, null);
		assertEquals(4, lv.getAdapter().getCount());

		click(list, R.id.p_device_edit);
		tapRow(list, 1);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(1, edit.getIntExtra("Param", -1));
		s = settings(edit);
		assertEquals("box2", text(s, R.id.s_xuliehao));
		// Pressing s_edit and then saving moves the edited record to the front: Gate2, Door, Yard,
		// Shed.
		click(s, R.id.s_edit);
		fill(s, "Gate2", "box2");
		click(s, R.id.s_back);
		assertEquals("[Gate2, Door, Yard, Shed]", savedNames().toString());

		click(list, R.id.p_device_delete);
		// After that reorder row 2 is Yard, so confirming removes Yard from the file and the list.
		tapRow(list, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Gate2, Door, Shed]", savedNames().toString());
		assertEquals(3, lv.getAdapter().getCount());
	}

	@Test
	public void pickFromThePictureScreenReturnsToIt() {
		PhotoDeviceActivity list = devices(3);
		tapRow(list, 1);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("Gate", StreamData.DEVICENAME);
		// Nothing new is started; the only effects are the finish, the result code and DEVICENAME.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void settingPictureChecksNameAndSerial() {
		// Each check is tried on its own: an empty name gives the title error, an empty serial
		// gives the serial error, and an existing name gives the exists error. The form stays open
		// throughout and the list stays at three.
		SettingPicture s = settings(new Intent(app, SettingPicture.class).putExtra("Param", -1));
		fill(s, "", "box9");
		click(s, R.id.s_back);
		assertEquals(s.getString(R.string.SettingTitleErro), dialogMessage());
		fill(s, "Shed", "");
		click(s, R.id.s_back);
		assertEquals(s.getString(R.string.SettingserialErro), dialogMessage());
		fill(s, "Gate", "box9");
		click(s, R.id.s_back);
		assertEquals(s.getString(R.string.SettingExistErro), dialogMessage());
		assertFalse(s.isFinishing());
		assertEquals(3, StreamData.myPictureHistoryRecList.size());
	}

	@Test
	public void secondEditOnTheSameScreenKeepsTheOtherRecords() {
		// the first save moves the record to the front; the second must edit that record again
		SettingPicture s = settings(new Intent(app, SettingPicture.class).putExtra("Param", 2));
		click(s, R.id.s_edit);
		fill(s, "Yard2", "box3");
		click(s, R.id.s_back);
		click(s, R.id.s_edit);
		fill(s, "Yard3", "box3");
		click(s, R.id.s_back);
		// Door and Gate survive both saves; only Yard's entry changed, ending as Yard3 at the
		// front.
		assertEquals("[Yard3, Door, Gate]", savedNames().toString());
	}

	// ---- the picture screen on the stand-in server -----------------------------------------

	private ActivityController<PhotoMainActivity> pictureScreen() throws Exception {
		// Sets everything PhotoMainActivity reads when it starts: the server address, both in
		// StreamData and in AcRegister's preferences under "server", plus Door's serial, password
		// and name, the phone id and the push asid.
		server = new PlatformServer(0);
		server.start();
		StreamData.PUSH_SERVER = "127.0.0.1:" + server.getPort();
		// commit() writes synchronously, so the value is stored before the activity is built.
		app.getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE).edit().putString("server", StreamData.PUSH_SERVER).commit();
		StreamData.USERNUMBER = "box1";
		StreamData.USERPASSWORD = "pw1";
		StreamData.DEVICENAME = "Door";
		StreamData.PhoneIMSI = "000000000000";
		app.mPushAsid = "asid1";
		return Robolectric.buildActivity(PhotoMainActivity.class).setup();
	}

	@Test
	public void armDisarmFollowsTheServerAndSyncsPush() throws Exception {
		ActivityController<PhotoMainActivity> c = pictureScreen();
		final PhotoMainActivity a = c.get();
		assertEquals("Door", text(a, R.id.p_title));
		final String armed = a.getString(R.string.defence), disarmed = a.getString(R.string.noDefence);
		// Right after starting, the screen ends up showing disarmed for box1.
		waitFor(() -> disarmed.equals(text(a, R.id.mstate)));

		click(a, R.id.p_alarm);
		// Arming must both mark box1 armed on the server and subscribe asid1; disarming below
		// undoes both.
		waitFor(() -> server.isArmed("box1") && server.subscribers("box1").contains("asid1"));
		waitFor(() -> armed.equals(text(a, R.id.mstate)));
		assertEquals(a.getString(R.string.defenceSuccess), ShadowToast.getTextOfLatestToast());

		click(a, R.id.p_alarm);
		waitFor(() -> disarmed.equals(text(a, R.id.mstate)) && !server.isArmed("box1"));
		waitFor(() -> server.subscribers("box1").isEmpty());
		assertEquals(a.getString(R.string.undefenceSuccess), ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	@Test
	public void snapshotOfAChannelIsShownAndSaved() throws Exception {
		ActivityController<PhotoMainActivity> c = pictureScreen();
		final PhotoMainActivity a = c.get();
		click(a, R.id.show);
		assertEquals(View.VISIBLE, a.findViewById(R.id.panellayout).getVisibility());
		// R.id.three gives a file ending in "_2", so the saved name numbers channels from 0.
		click(a, R.id.three);
		click(a, R.id.p_snap);
		final File dir = new File(Config.UserImageDir);
		waitFor(() -> dir.list().length == 1);
		assertTrue(dir.list()[0].endsWith("_2.jpeg"));
		assertNotNull(((ImageView) a.findViewById(R.id.imageView12)).getDrawable());
		assertEquals(a.getString(R.string.savetips1), ShadowToast.getTextOfLatestToast());
		// Pressing show again hides the panel it opened.
		click(a, R.id.show);
		assertEquals(View.GONE, a.findViewById(R.id.panellayout).getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void refusedArmAndSnapshotShowTheirFailure() throws Exception {
		ActivityController<PhotoMainActivity> c = pictureScreen();
		final PhotoMainActivity a = c.get();
		StreamData.USERNUMBER = ""; // the server answers "0" for an unknown box
		click(a, R.id.p_alarm);
		final String fail = a.getString(R.string.defenceFail);
		waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		// The snapshot failure shows its own toast and writes no file.
		click(a, R.id.p_snap);
		waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, new File(Config.UserImageDir).list().length);
		c.pause().stop().destroy();
	}

	@Test
	public void alarmSoundChangeDeviceManageAndLeave() throws Exception {
		ActivityController<PhotoMainActivity> c = pictureScreen();
		final PhotoMainActivity a = c.get();
		click(a, R.id.voice);
		final String ok = a.getString(R.string.alarmsoundsuccess);
		waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));

		click(a, R.id.changeDevice);
		// changeDevice asks picture devices for a result with where 3. Setting DEVICENAME before
		// RESULT_OK stands for a pick, and the title follows it.
		Intent change = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(3, change.getIntExtra("where", 0));
		StreamData.DEVICENAME = "Gate";
		shadowOf(a).receiveResult(change, Activity.RESULT_OK, null);
		assertEquals("Gate", text(a, R.id.p_title));

		click(a, R.id.p_manage);
		Intent manage = next(a, PhotoManageActivity.class);
		PhotoManageActivity m = Robolectric.buildActivity(PhotoManageActivity.class, manage).setup().get();
		click(m, R.id.manage_photo_showAlarm);
		Intent alarm = next(m, AlarmInquires.class);
		// From the picture menu, the alarm query opens with param 1 and isVedio false.
		assertEquals(1, alarm.getIntExtra("param", 0));
		assertFalse(alarm.getBooleanExtra("isVedio", true));
		click(m, R.id.manage_photo_system);
		next(m, SystemActivity.class);
		click(m, R.id.manage_photo_device);
		assertEquals(3, next(m, PhotoDeviceActivity.class).getIntExtra("where", 0));

		// Back saves the current device name, Gate after the change, as photoLiveName.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals("Gate", Option.Read(app).photoLiveName);
		c.pause().stop().destroy();
	}

	@Test
	public void leavingWithAutoLoadAsksFirst() throws Exception {
		// With autoLoad on, photo_Back asks with ExitMessage first; only the positive button
		// finishes and stores Door as photoLiveName.
		options("", true, 1, "");
		ActivityController<PhotoMainActivity> c = pictureScreen();
		PhotoMainActivity a = c.get();
		click(a, R.id.photo_Back);
		assertFalse(a.isFinishing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ExitMessage), dialogMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals("Door", Option.Read(app).photoLiveName);
		c.pause().stop().destroy();
	}
}
