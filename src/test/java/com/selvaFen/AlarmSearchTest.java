/*
 * Opens the AlarmInquires menu with the isVedio and param extras, follows the intent it starts
 * into a search screen, fills in the date fields and checks the result line and rows. Phone
 * searches scan files in Config.UserVideoDir. Cloud searches go to a stub PlatformServer on a free
 * local port, whose address server() puts into StreamData.PUSH_SERVER. search() polls because
 * those answers arrive from another thread and are posted to the main looper.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.Record;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;

/** AlarmInquires and the searches it opens: phone recordings, cloud alarms and cloud pictures. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSearchTest {

	@Test
	public void phoneRecordingsAreFoundByDeviceAndDate() throws Exception {
		// A fresh temp directory, so files from other runs are never counted.
		Config.UserVideoDir = Files.createTempDirectory("Video").toString() + "/";
		// The list is static and shared between tests. Clearing it leaves only these two devices
		// in the spinner.
		StreamData.myHistoryRecList.clear();
		StreamData.myHistoryRecList.add(device("客厅", "UID1"));
		StreamData.myHistoryRecList.add(device("车库", "UID2"));
		// files as the player's recording makes them: <address>_<channel>_<time>.jpg
		new File(Config.UserVideoDir, "UID1_0_20240105100000.jpg").createNewFile();
		new File(Config.UserVideoDir, "UID2_0_20240105100000.jpg").createNewFile();
		File old = new File(Config.UserVideoDir, "UID1_1_20200102120000.jpg");
		old.createNewFile();
		// Gives the old file a modification time inside the range searched below, matching the
		// time in its name.
		old.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 12:00:00").getTime());

		Activity menu = Robolectric.buildActivity(AlarmInquires.class,
				new Intent().putExtra("isVedio", true).putExtra("param", 0)).setup().get();
		menu.findViewById(R.id.from_phone_photo).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		Activity search = Robolectric.buildActivity(ShowVideoActivity.class, next).setup().get();
		TextView result = (TextView) search.findViewById(R.id.v_search_result);
		ListView rows = (ListView) search.findViewById(R.id.v_search_results);

		// The default search covers today and the first device. UID1's file made today is the only
		// match: UID1_1 is out of range, and UID2 belongs to the other device. That gives 1.
		search.findViewById(R.id.v_search).performClick(); // today, first device
		assertEquals("查询结果：1", result.getText().toString());
		setDates(search, R.id.v_date_from, "2020-01-01", R.id.v_date_to, "2020-01-31");
		search.findViewById(R.id.v_search).performClick();
		// Idling lets the ListView lay out its rows, so getChildAt has children to return.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020-01-02 12:00:00", ((TextView) rows.getChildAt(0).findViewById(R.id.tvRange)).getText().toString());
		assertEquals("客厅", ((TextView) rows.getChildAt(0).findViewById(R.id.tvUsername)).getText().toString());
		((Spinner) search.findViewById(R.id.v_spiner_device)).setSelection(1);
		search.findViewById(R.id.v_search).performClick();
		assertEquals(search.getString(R.string.none_files), result.getText().toString());
		assertEquals(0, rows.getCount());
	}

	@Test
	public void phonePicturesOpenTheLocalPictureList() {
		// With isVedio false, the phone choice opens the local picture list directly, with isImage
		// set.
		Activity menu = Robolectric.buildActivity(AlarmInquires.class,
				new Intent().putExtra("isVedio", false).putExtra("param", 0)).setup().get();
		menu.findViewById(R.id.from_phone_photo).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(AcMediaList.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isImage", false));
	}

	@Test
	public void cloudAlarmsOfTheDeviceAndDaysAreListed() throws Exception {
		PlatformServer server = server();
		try {
			StreamData.myHistoryRecList.clear();
			StreamData.myHistoryRecList.add(device("客厅", "UID1"));
			StreamData.myHistoryRecList.get(0).setSerialNumber("SN1");
			// The stub records one alarm for each boxid raised. Only SN1 matches the device's
			// serial number, so the search lists one row.
			String raise = "http://" + StreamData.PUSH_SERVER + "/raisealarm.aspx?chan=2&type=5&sub=1&boxid=";
			// The content is non-ASCII, so it is URL-encoded before it goes into the query.
			new URL(raise + "SN1&content=" + URLEncoder.encode("前门报警", "UTF-8")).openStream().close();
			new URL(raise + "SN2&content=x").openStream().close();
			Activity menu = Robolectric.buildActivity(AlarmInquires.class,
					new Intent().putExtra("isVedio", true).putExtra("param", 0)).setup().get();
			menu.findViewById(R.id.from_cloud_alarm).performClick();
			Activity search = Robolectric.buildActivity(ShowAlarm.class, shadowOf(menu).getNextStartedActivity()).setup().get();
			ListView rows = (ListView) search.findViewById(R.id.search_results);

			assertEquals("查询结果：1", search(search));
			assertEquals("前门报警", ((TextView) rows.getChildAt(0).findViewById(R.id.alarm_name)).getText().toString());
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// The alarm is dated at the moment it was raised, so it shows today's date, and an
			// older range finds nothing.
			assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.alarm_date)).getText().toString().startsWith(today));
			setDates(search, R.id.date_from, "2020-01-01", R.id.date_to, "2020-01-31");
			assertEquals(search.getString(R.string.no_alarm), search(search));
			assertEquals(0, rows.getCount());
		} finally {
			// Runs even when an assertion fails, so the stub never keeps its port open into the
			// next test.
			server.stop();
		}
	}

	@Test
	public void cloudPicturesOfAPictureDeviceShowFromTheServer() throws Exception {
		PlatformServer server = server();
		StreamData.myPictureHistoryRecList.clear();
		StreamData.myPictureHistoryRecList.add(new PictureRecord(0, "u", "10086", "pw", "仓库"));
		// a snapshot of channel 1 made on the server, as the picture screen asks for it
		URL snap = new URL("http://" + StreamData.PUSH_SERVER + "/service.aspx?user=10086&password=x&command=04&p1=1&p2=0");
		// Makes the stub hold a snapshot for this device before the search. The stub's answer must
		// begin with "1,".
		assertTrue(new String(snap.openStream().readAllBytes(), "UTF-8").startsWith("1,"));
		Activity menu = Robolectric.buildActivity(AlarmInquires.class,
				new Intent().putExtra("isVedio", false).putExtra("param", 1)).setup().get();
		// param 1 hides the phone section and gives the screen the picture-search title.
		assertEquals(View.GONE, menu.findViewById(R.id.from_phone).getVisibility());
		assertEquals("图片查询", ((TextView) menu.findViewById(R.id.photo_search_name)).getText().toString());
		menu.findViewById(R.id.from_cloud_photo).performClick();
		Activity search = Robolectric.buildActivity(ShowAlarm.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) search.findViewById(R.id.search_results);

		assertEquals("查询结果：1", search(search));
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.alarm_name)).getText().toString().startsWith("pic"));
		ImageView picture = (ImageView) rows.getChildAt(0).findViewById(R.id.alarm_iv);
		// The row's bitmap is the 320 px wide image that the stub served.
		assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		server.stop();
		// The same search after the stub has stopped reports a connection failure.
		assertEquals(search.getString(R.string.connectserverfail), search(search));
	}

	private static PlatformServer server() throws Exception {
		// Port 0 lets the system pick a free port, and getPort returns the port actually bound.
		PlatformServer server = new PlatformServer(0);
		server.start();
		StreamData.PUSH_SERVER = "127.0.0.1:" + server.getPort();
		return server;
	}

	/** Clicks search and waits for its answer; returns the result line. */
	private static String search(Activity a) throws Exception {
		TextView result = (TextView) a.findViewById(R.id.search_result);
		a.findViewById(R.id.search).performClick();
		// Polls for up to 200 × 25 ms = 5 s while the line still reads "searching", idling the
		// main looper so posted results can run.
		for (int i = 0; i < 200 && result.getText().toString().equals(a.getString(R.string.searching)); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle lets rows that were posted with the result be laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return result.getText().toString();
	}

	/**
	 * Sets only the name and the address. Tests set the serial number separately where a search
	 * needs it.
	 */
	static Record device(String name, String address) {
		Record r = new Record();
		r.setSn(name);
		r.setAd(address);
		return r;
	}

	static void setDates(Activity a, int from, String fromText, int to, String toText) {
		((EditText) a.findViewById(from)).setText(fromText);
		((EditText) a.findViewById(to)).setText(toText);
	}
}
