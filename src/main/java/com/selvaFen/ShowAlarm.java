/*
 * Builds a service.aspx query from the picked device's credentials, the MD5 of its password and
 * the date range. It runs the query on a background thread and hands the outcome to the UI thread
 * through handler. In picture mode the thread also downloads every listed picture into pictures
 * before reporting, so rows and pictures arrive together. The spinner lists names in the same
 * order as the chosen record list, so its selected position indexes that list directly. RowAdapter
 * reads rows and pictures as they stand whenever the list redraws.
 */
package com.selvaFen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvaFen.Device.AlarmData;
import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.Record;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search on the platform server, by device and date range (yyyy-MM-dd, both included): with extra
 * showId 1 the device's alarm records, with 2 its pictures (shown from /pic/). Extra isVideo picks
 * the video devices (serial number and platform password) or the picture devices (user number and
 * password).
 */
public class ShowAlarm extends Activity implements View.OnClickListener {
	/** service.aspx commands of the two searches; p1 = first day, p2 = last day */
	static final String ALARM_COMMAND = "09", PICTURE_COMMAND = "10";
	private int showId;
	private boolean isVideo;
	private Spinner spinner;
	private EditText dateFrom, dateTo;
	private TextView result;
	private List<AlarmData> rows = new ArrayList<AlarmData>();
	/** fmemo -> downloaded picture */
	private Map<String, Bitmap> pictures = new HashMap<String, Bitmap>();
	private RowAdapter adapter = new RowAdapter();

	/** what 0: obj = the rows found; what 1: the search failed */
	private Handler handler = new Handler() {
		// Runs on the UI thread. rows is replaced, not merged, so each search shows only its own
		// results.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				result.setText(R.string.connectserverfail);
				return;
			}
			rows = (List<AlarmData>) msg.obj;
			adapter.notifyDataSetChanged();
			if (rows.isEmpty()) {
				result.setText(showId == 1 ? R.string.no_alarm : R.string.nopictips);
			} else {
				result.setText(getString(R.string.searchresults) + rows.size());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showalarm_activity);
		showId = getIntent().getIntExtra("showId", 1);
		// The default of true means a caller that sets no extra searches the video devices.
		isVideo = getIntent().getBooleanExtra("isVideo", true);
		((TextView) findViewById(R.id.sa_title)).setText(showId == 1 ? R.string.my_alarm : R.string.picturepreview);
		((Button) findViewById(R.id.showalarm_Back)).setOnClickListener(this);
		((Button) findViewById(R.id.search)).setOnClickListener(this);
		result = (TextView) findViewById(R.id.search_result);
		dateFrom = (EditText) findViewById(R.id.date_from);
		dateTo = (EditText) findViewById(R.id.date_to);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		dateFrom.setText(today);
		dateTo.setText(today);
		List<String> names = new ArrayList<String>();
		if (isVideo) {
			for (Record r : StreamData.myHistoryRecList) {
				names.add(r.getSn());
			}
		} else {
			for (PictureRecord r : StreamData.myPictureHistoryRecList) {
				names.add(r.getDeviceName());
			}
		}
		spinner = (Spinner) findViewById(R.id.spiner_device);
		ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		devices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(devices);
		((ListView) findViewById(R.id.search_results)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.showalarm_Back) {
			finish();
		} else {
			search();
		}
	}

	private void search() {
		int i = spinner.getSelectedItemPosition();
		// A position below 0 means the spinner has nothing selected, as happens when the device
		// list is empty.
		if (i < 0) {
			result.setText(R.string.noDevice);
			return;
		}
		String user, password;
		if (isVideo) {
			Record r = StreamData.myHistoryRecList.get(i);
			user = r.getSerialNumber();
			password = r.getPlatformPassword();
		} else {
			PictureRecord r = StreamData.myPictureHistoryRecList.get(i);
			user = r.getUserNumber();
			password = r.getUserPassword();
		}
		final String url;
		try {
			// Only p1 and p2 are URL-encoded; user, the MD5 hex and imei go in as they are. With
			// both date fields left at today, p1 and p2 name the same day.
			url = "http://" + StreamData.PUSH_SERVER + "/service.aspx?user=" + user + "&password="
					+ getMD5(password.getBytes()) + "&command=" + (showId == 1 ? ALARM_COMMAND : PICTURE_COMMAND)
					+ "&p1=" + URLEncoder.encode(dateFrom.getText().toString().trim(), "UTF-8")
					+ "&p2=" + URLEncoder.encode(dateTo.getText().toString().trim(), "UTF-8")
					+ "&imei=" + StreamData.PhoneIMSI;
		} catch (Exception e) {
			// A failure while building the URL ends the search without any message.
			return;
		}
		result.setText(R.string.searching);
		new Thread() {
			public void run() {
				// The failure message is prepared first and replaced only after everything
				// succeeds. Any exception, a failed picture download included, therefore reports
				// the search as failed.
				Message msg = handler.obtainMessage(1);
				try {
					List<AlarmData> found = JSON.parseArray(new String(get(url), "UTF-8"), AlarmData.class);
					if (showId == 2) {
						for (AlarmData d : found) {
							byte[] png = get("http://" + StreamData.PUSH_SERVER + "/pic/" + d.fmemo);
							// decodeByteArray gives null for data that is not a picture, and the
							// row then shows an empty image.
							pictures.put(d.fmemo, BitmapFactory.decodeByteArray(png, 0, png.length));
						}
					}
					msg = handler.obtainMessage(0, found);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** The body of a GET; an IOException on a status other than 200. */
	private static byte[] get(String url) throws Exception {
		// Connect and read timeouts of ten seconds each bound the wait, so an unresponsive server
		// ends in an exception rather than an endless block.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException(url + ": HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Stops when read returns -1 at the end of the stream. A read into a non-empty buffer
			// never returns 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// disconnect runs on every path, including the throw for a non-200 status.
			conn.disconnect();
		}
	}

	/** Lower-case hex MD5, as the other service.aspx calls send the password. */
	static String getMD5(byte[] source) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(source)) {
			// b & 0xff turns the signed byte into 0–255, so %02x gives two digits. For example,
			// byte -1 becomes "ff" and 10 becomes "0a".
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}

	/** Rows of alarmsearchresult: the picture (or the alarm icon), the name and the date. */
	class RowAdapter extends BaseAdapter {
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.alarmsearchresult, parent, false);
			}
			AlarmData d = rows.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.alarm_iv);
			// Picture rows show the downloaded bitmap keyed by fmemo, and alarm rows show a fixed
			// icon.
			if (showId == 2) {
				iv.setImageBitmap(pictures.get(d.fmemo));
			} else {
				iv.setImageResource(R.drawable.alarm);
			}
			((TextView) convertView.findViewById(R.id.alarm_name)).setText((d.ffqname + " " + d.fmemo).trim());
			((TextView) convertView.findViewById(R.id.alarm_date)).setText(d.fdate);
			return convertView;
		}
	}
}
