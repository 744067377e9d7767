/*
 * Robolectric tests that drive the device list, its add/edit form and the channel picker through
 * their views. Each test then checks the static state in StreamData and the XML file that state is
 * saved to. setUp points StreamData.RecordXmlname at a per-test temporary file and seeds
 * myHistoryRecList with three records: Cam A is complete with a serial, Cam B has two named
 * channels and no serial, and Cam C has no address. The helpers click list rows, read the newest
 * alert dialog and idle the main looper so posted work runs before each assertion. The delete
 * tests start a PlatformServer or a plain HttpServer, point StreamData.PUSH_SERVER at it and stop
 * it at the end.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.MainApp;
import com.selvaFen.Device.ReadRecord;
import com.selvaFen.Device.Record;
import com.selvaFen.Device.SaveRecord;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** Device list (AcMyDevicesActivity), the add/edit screen (Settings) and the picker (DeviceActivity). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	/**
	 * JUnit gives each test a fresh folder, so History.xml written in one test is never read by
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set only by the tests that start a PlatformServer; JUnit makes a new instance per test, so
	 * the field is null elsewhere and tearDown skips the stop.
	 */
	private PlatformServer server;

	/**
	 * The StreamData fields are static and keep their values between tests in the same JVM, so
	 * every field a test reads is reset here. An empty SHOWNAME with both channel indexes at -1
	 * means nothing is chosen.
	 */
	@Before
	public void setUp() {
		StreamData.RecordXmlname = new File(tmp.getRoot(), "History.xml").getPath();
		// Copied into an ArrayList because the activities remove and reorder entries, and a list
		// from Arrays.asList alone has a fixed size and throws on remove.
		StreamData.myHistoryRecList = new ArrayList<Record>(Arrays.asList(
				rec("Cam A", "10.0.0.1", "8000", "SN1", "1"),
				rec("Cam B", "10.0.0.2", "8001", "", "4"),
				rec("Cam C", "", "8002", "", "16")));
		// Only Cam B gets named channels; the picker test expects these two names first, followed
		// by generated labels for its remaining channels.
		StreamData.myHistoryRecList.get(1).setChannels(new ArrayList<String>(Arrays.asList("door", "yard")));
		StreamData.SHOWNAME = "";
		StreamData.CurrentChannel = -1;
		StreamData.getChannel = -1;
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Builds a Record from name, address, port, serial and channel count (setMC). In these tests
	 * an empty address makes a device unplayable, and an empty serial lets a delete finish without
	 * asking the server.
	 */
	private static Record rec(String name, String address, String port, String serial, String mc) {
		Record r = new Record();
		r.setSn(name);
		r.setAd(address);
		r.setPt(port);
		r.setSerialNumber(serial);
		r.setMC(mc);
		return r;
	}

	/**
	 * setup() runs the create, start, resume and visible steps, so the list is laid out and any
	 * auto-play has already queued its activity when this returns.
	 */
	private static AcMyDevicesActivity devices(Intent intent) {
		return Robolectric.buildActivity(AcMyDevicesActivity.class, intent).setup().get();
	}

	/** The extras AcWelcome's relative1 tile gives with a saved list. */
	private static Intent autoPlay() {
		// With gotoplay set, the list tries to play its first device as soon as it opens, as
		// autoPlayOpensFirstCompleteDevice shows.
		return new Intent().putExtra("gotoplay", true).putExtra("getChannel", 0);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.device_list);
	}

	/**
	 * The shadow's click goes through the list's item-click listener, and the idle then runs
	 * anything it posted, such as a dialog or an activity start.
	 */
	private static void tapRow(Activity a, int pos) {
		shadowOf(list(a)).performItemClick(pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(List<Record> records) {
		List<String> n = new ArrayList<String>();
		for (Record r : records) {
			n.add(r.getSn());
		}
		return n;
	}

	/**
	 * Returns null when no alert dialog was shown or the newest one is dismissed, so a test can
	 * assert that no dialog is open without hitting a null.
	 */
	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/**
	 * Presses the positive button of the newest alert dialog and idles so the work that button
	 * posts runs. It throws if no dialog was ever shown.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Polls up to 200 times with a 25 ms pause, about five seconds in all. Each round idles the
	 * main looper so results posted from background threads arrive, and the last assertTrue fails
	 * the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void tapPlaysCompleteDeviceAndMovesItFirstIncompleteShowsNotice() {
		AcMyDevicesActivity a = devices(new Intent().putExtra("where", 1));
		// Row views exist only after layout, which setup() has already done, so getChildAt(0) is
		// not null.
		TextView first = (TextView) list(a).getChildAt(0).findViewById(R.id.device_name);
		assertEquals("Cam A", first.getText().toString());

		// Cam B sits at index 1. After it plays, the list is reordered with the played device
		// first, while A and C keep their order.
		tapRow(a, 1);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("getChannel", -1));
		assertEquals("Cam B", StreamData.SHOWNAME);
		assertEquals("10.0.0.2", StreamData.ADDRESS);
		assertEquals(Arrays.asList("door", "yard"), StreamData.CurrentMaxChannels);
		assertEquals(0, StreamData.CurrentChannel);
		// In both the row-tap and the picker tests, getChannel ends one above CurrentChannel: 0
		// and 1 here, 1 and 2 in the picker.
		assertEquals(1, StreamData.getChannel);
		assertEquals(Arrays.asList("Cam B", "Cam A", "Cam C"), names(StreamData.myHistoryRecList));

		tapRow(a, 2); // Cam C has no address
		assertEquals(text(R.string.deviceinfocomplete), dialogMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void autoPlayOpensFirstCompleteDevice() {
		AcMyDevicesActivity a = devices(autoPlay());
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("getChannel", -1)); // Cam A has one channel
		assertEquals("Cam A", StreamData.SHOWNAME);
		assertEquals("SN1", StreamData.USERNUMBER);

		// an incomplete first device is not played
		StreamData.myHistoryRecList.get(0).setAd("");
		// The new activity reads the same static list, so blanking Cam A's address is enough to
		// stop auto-play without reseeding.
		a = devices(autoPlay());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * With an empty in-memory list, the two records appear from the History.xml written under the
	 * app's data directory. That path lies outside the temporary folder, so the file is deleted in
	 * finally.
	 */
	@Test
	public void autoPlayWithEmptyListShowsTheSecondFile() {
		StreamData.myHistoryRecList = new ArrayList<Record>();
		File second = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName(), "History.xml");
		second.getParentFile().mkdirs();
		SaveRecord.saveRecordXml(second.getPath(), new ArrayList<Record>(Arrays.asList(
				rec("Cam X", "", "8000", "", "1"), rec("Cam Y", "10.0.0.5", "8000", "", "1"))));
		try {
			AcMyDevicesActivity a = devices(autoPlay());
			assertNull(shadowOf(a).getNextStartedActivity()); // Cam X has no address
			assertEquals(2, list(a).getAdapter().getCount());
		} finally {
			second.delete();
		}
	}

	@Test
	public void addDeviceRefusesEmptyAndDuplicateNameThenSaves() {
		AcMyDevicesActivity a = devices(new Intent().putExtra("where", 1));
		// device_add starts Settings for a result with Param -1, meaning a new entry; the edit
		// test shows a row index is passed instead when editing.
		a.findViewById(R.id.device_add).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(-1, started.intent.getIntExtra("Param", 0));

		// Robolectric records a started activity but does not create it, so Settings is built from
		// the captured intent.
		Settings s = Robolectric.buildActivity(Settings.class, started.intent).setup().get();
		assertEquals("", ((EditText) s.findViewById(R.id.descriptions)).getText().toString());
		// Pressing OK with an empty name shows the title error and adds nothing.
		s.findViewById(R.id.btnOK).performClick();
		assertEquals(text(R.string.SettingTitleErro), dialogMessage());

		type(s, R.id.descriptions, "Cam B");
		type(s, R.id.address, "10.0.0.9");
		type(s, R.id.port, "9000");
		// Cam B already exists, so the same-name check fires even though the address and port
		// differ. The form stays open and the list keeps three entries.
		s.findViewById(R.id.btnOK).performClick();
		assertEquals(text(R.string.SettingExistErro), dialogMessage());
		assertFalse(s.isFinishing());
		assertEquals(3, StreamData.myHistoryRecList.size());

		// Only the name and serial change here; the address and port typed before stay in their
		// fields. Checking rbtFour stores a channel count of "4".
		type(s, R.id.descriptions, "Cam D");
		type(s, R.id.xuliehao, "SN9");
		((RadioButton) s.findViewById(R.id.rbtFour)).setChecked(true);
		s.findViewById(R.id.btnOK).performClick();
		assertTrue(s.isFinishing());
		// Reading the file back shows that OK wrote to disk, not only to the list, and that the
		// new device was appended last.
		List<Record> saved = ReadRecord.readHistoryRecord(StreamData.RecordXmlname);
		assertEquals(Arrays.asList("Cam A", "Cam B", "Cam C", "Cam D"), names(saved));
		Record d = saved.get(3);
		assertEquals(Arrays.asList("10.0.0.9", "9000", "SN9", "4"),
				Arrays.asList(d.getAd(), d.getPt(), d.getSerialNumber(), d.getMC()));

		// Delivering the result by hand stands for Settings finishing; the list then refreshes to
		// four rows.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(4, list(a).getAdapter().getCount());
	}

	@Test
	public void editDeviceFillsFormAndUpdatesThatEntryCancelKeepsIt() {
		AcMyDevicesActivity a = devices(new Intent().putExtra("where", 1));
		// After device_edit, the next row tap opens Settings with Param set to that row's index
		// instead of playing it.
		a.findViewById(R.id.device_edit).performClick();
		tapRow(a, 1);
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(1, edit.getIntExtra("Param", -1));

		Settings s = Robolectric.buildActivity(Settings.class, edit).setup().get();
		assertEquals("Cam B", ((EditText) s.findViewById(R.id.descriptions)).getText().toString());
		assertEquals("8001", ((EditText) s.findViewById(R.id.port)).getText().toString());
		assertTrue(((RadioButton) s.findViewById(R.id.rbtFour)).isChecked());
		type(s, R.id.address, "10.0.0.22");
		// Cancel finishes without writing, so Cam B keeps its old address.
		s.findViewById(R.id.Cancel).performClick();
		assertTrue(s.isFinishing());
		assertEquals("10.0.0.2", StreamData.myHistoryRecList.get(1).getAd());

		a.findViewById(R.id.device_edit).performClick();
		tapRow(a, 1);
		s = Robolectric.buildActivity(Settings.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		type(s, R.id.address, "10.0.0.22"); // keeps its own name
		s.findViewById(R.id.btnOK).performClick();
		assertTrue(s.isFinishing());
		// Saving an edit keeps the record at index 1 and the count at three.
		List<Record> saved = ReadRecord.readHistoryRecord(StreamData.RecordXmlname);
		assertEquals(3, saved.size());
		assertEquals("Cam B", saved.get(1).getSn());
		assertEquals("10.0.0.22", saved.get(1).getAd());
	}

	@Test
	public void deleteWithoutSerialAtOnceWithSerialAfterServerThenSavedOnLeave() throws Exception {
		// Port 0 lets the system choose a free port, which getPort then reads back for
		// PUSH_SERVER.
		server = new PlatformServer(0);
		server.start();
		StreamData.PUSH_SERVER = "127.0.0.1:" + server.getPort();
		((MainApp) RuntimeEnvironment.getApplication()).mPushAsid = "asid-1";
		AcMyDevicesActivity a = devices(new Intent().putExtra("where", 1));

		a.findViewById(R.id.device_delete).performClick();
		// Cam B has no serial, so after confirming it is removed at once, with no server call.
		tapRow(a, 1);
		assertEquals(text(R.string.delete_device), dialogMessage());
		confirm();
		assertEquals(Arrays.asList("Cam A", "Cam C"), names(StreamData.myHistoryRecList));

		a.findViewById(R.id.device_delete).performClick();
		// Cam A has serial SN1, so its removal waits for the server's answer off the main thread.
		// waitFor idles until the list drops to one entry, and the removed name is then in
		// reMoveDeviceName.
		tapRow(a, 0);
		confirm();
		waitFor(() -> StreamData.myHistoryRecList.size() == 1);
		assertEquals(Arrays.asList("Cam A"), StreamData.reMoveDeviceName);

		// Back finishes the activity and writes the list to History.xml, which then holds only Cam
		// C.
		a.findViewById(R.id.device_Back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList("Cam C"), names(ReadRecord.readHistoryRecord(StreamData.RecordXmlname)));
	}

	@Test
	public void deleteWithSerialRemovesThatDeviceWhenAnotherDeleteMovedIt() throws Exception {
		CountDownLatch answer = new CountDownLatch(1); // the push server answers only once released
		// A plain HttpServer on loopback is used here so its answer can be held back until both
		// deletes have been confirmed.
		HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		held.createContext("/pushsync.aspx", ex -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			// A one-byte body "1"; Cam C is removed once this arrives, so the app takes it as
			// success.
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write('1');
			ex.close();
		});
		held.start();
		try {
			StreamData.PUSH_SERVER = "127.0.0.1:" + held.getAddress().getPort();
			((MainApp) RuntimeEnvironment.getApplication()).mPushAsid = "asid-1";
			// Giving Cam C a serial sends its delete through the server instead of removing it at
			// once.
			StreamData.myHistoryRecList.get(2).setSerialNumber("SN3");
			AcMyDevicesActivity a = devices(new Intent().putExtra("where", 1));
			a.findViewById(R.id.device_delete).performClick();
			tapRow(a, 2); // Cam C: waits for the server
			confirm();
			a.findViewById(R.id.device_delete).performClick();
			tapRow(a, 1); // Cam B, no serial: gone at once
			confirm();
			// The answer arrives only after Cam B's removal has moved Cam C from index 2 to 1.
			// Only Cam A remains afterwards, so the device removed is Cam C itself, not whatever
			// now sits at its old index.
			answer.countDown();
			waitFor(() -> StreamData.myHistoryRecList.size() == 1);
			assertEquals(Arrays.asList("Cam A"), names(StreamData.myHistoryRecList));
			assertEquals(1, list(a).getAdapter().getCount());
		} finally {
			// stop(0) shuts the server without waiting for open exchanges.
			held.stop(0);
		}
	}

	@Test
	public void deleteRefusedByServerKeepsDeviceAndShowsToast() throws Exception {
		server = new PlatformServer(0);
		server.start();
		StreamData.PUSH_SERVER = "127.0.0.1:" + server.getPort();
		((MainApp) RuntimeEnvironment.getApplication()).mPushAsid = ""; // server answers 400
		AcMyDevicesActivity a = devices(new Intent().putExtra("where", 1));
		a.findViewById(R.id.device_delete).performClick();
		tapRow(a, 0);
		confirm();
		// The httpPost toast comes from the refused request, and the list still holds all three
		// devices.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.httpPost), ShadowToast.getTextOfLatestToast());
		assertEquals(3, StreamData.myHistoryRecList.size());
	}

	@Test
	public void backKeySavesListAndManageOpensManagement() {
		AcMyDevicesActivity a = devices(new Intent().putExtra("where", 1));
		a.findViewById(R.id.video_manage).performClick();
		assertEquals(ManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The back key, like device_Back, finishes the activity and saves the list, here all three
		// records.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(3, ReadRecord.readHistoryRecord(StreamData.RecordXmlname).size());
	}

	@Test
	public void pickerGroupsAreDevicesChildrenTheirChannels() {
		DeviceActivity p = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		ExpandableListView elv = (ExpandableListView) p.findViewById(R.id.device_list);
		ExpandableListAdapter ad = elv.getExpandableListAdapter();
		// Each device is one group and each channel one child, so Cam B's channel count of 4 gives
		// four children even though it names only two.
		assertEquals(3, ad.getGroupCount());
		assertEquals(4, ad.getChildrenCount(1));
		// Named channels come first; after them, each child is the channel string plus its 1-based
		// number, so Cam B's third child is channel + "3".
		assertEquals(Arrays.asList("door", "yard", text(R.string.channel) + "3"),
				Arrays.asList(ad.getChild(1, 0), ad.getChild(1, 1), ad.getChild(1, 2)));

		// performItemClick takes flat positions. With all groups collapsed, Cam B is at position
		// 1; once it expands, its children fill positions 2 to 5, so position 3 is its second
		// channel.
		elv.performItemClick(null, 1, 1); // Cam B has 4 channels: expands
		assertFalse(p.isFinishing());
		elv.performItemClick(null, 3, 3); // its second channel
		assertTrue(p.isFinishing());
		assertEquals("Cam B", StreamData.SHOWNAME);
		assertEquals(1, StreamData.CurrentChannel);
		assertEquals(2, StreamData.getChannel);

		// Cam A has a single channel, so tapping its group picks channel 0 and closes the picker
		// without expanding.
		p = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		((ExpandableListView) p.findViewById(R.id.device_list)).performItemClick(null, 0, 0); // one channel: picked
		assertTrue(p.isFinishing());
		assertEquals("Cam A", StreamData.SHOWNAME);
		assertEquals(0, StreamData.CurrentChannel);

		// Back clears the choice: SHOWNAME returns to empty and CurrentChannel to -1, even though
		// the pick above had set them to Cam A and 0.
		p = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		assertEquals("", StreamData.SHOWNAME);
		assertEquals(-1, StreamData.CurrentChannel);
	}
}
