package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvaFen.Device.Record;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AlarmInquires and the searches it opens: phone recordings, cloud alarms and cloud pictures. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSearchTest {

	@Test
	public void phoneRecordingsAreFoundByDeviceAndDate() throws Exception {
		Config.UserVideoDir = Files.createTempDirectory("Video").toString() + "/";
		StreamData.myHistoryRecList.clear();
		StreamData.myHistoryRecList.add(device("客厅", "UID1"));
		StreamData.myHistoryRecList.add(device("车库", "UID2"));
		// files as the player's recording makes them: <address>_<channel>_<time>.jpg
		new File(Config.UserVideoDir, "UID1_0_20240105100000.jpg").createNewFile();
		new File(Config.UserVideoDir, "UID2_0_20240105100000.jpg").createNewFile();
		File old = new File(Config.UserVideoDir, "UID1_1_20200102120000.jpg");
		old.createNewFile();
		old.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 12:00:00").getTime());

		Activity menu = Robolectric.buildActivity(AlarmInquires.class,
				new Intent().putExtra("isVedio", true).putExtra("param", 0)).setup().get();
		menu.findViewById(R.id.from_phone_photo).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		Activity search = Robolectric.buildActivity(ShowVideoActivity.class, next).setup().get();
		TextView result = (TextView) search.findViewById(R.id.v_search_result);
		ListView rows = (ListView) search.findViewById(R.id.v_search_results);

		search.findViewById(R.id.v_search).performClick(); // today, first device
		assertEquals("查询结果：1", result.getText().toString());
		setDates(search, R.id.v_date_from, "2020-01-01", R.id.v_date_to, "2020-01-31");
		search.findViewById(R.id.v_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020-01-02 12:00:00", ((TextView) rows.getChildAt(0).findViewById(R.id.tvRange)).getText().toString());
		assertEquals("客厅", ((TextView) rows.getChildAt(0).findViewById(R.id.tvUsername)).getText().toString());
		((Spinner) search.findViewById(R.id.v_spiner_device)).setSelection(1);
		search.findViewById(R.id.v_search).performClick();
		assertEquals(search.getString(R.string.none_files), result.getText().toString());
		assertEquals(0, rows.getCount());
	}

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
