/*
 * Lists the device names of StreamData.myHistoryRecList in a spinner. On search it scans
 * Config.UserVideoDir for files whose names start with the chosen device's address and "_" and
 * whose last-modified day falls in the range. Each match becomes a FileInfoSearchRet holding its
 * modified time as text. SearchAdapter shows the matches together with the device name. The scan
 * runs on the UI thread during the tap.
 */
package com.selvaFen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SearchSource.FileInfoSearchRet;
import com.selvaFen.Device.Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Search of the recordings the app saved in Config.UserVideoDir, by device and date range
 * (yyyy-MM-dd, both included). A recording's file name starts with its device's address and "_".
 */
public class ShowVideoActivity extends Activity implements View.OnClickListener {
	private Spinner spinner;
	private EditText dateFrom, dateTo;
	private TextView result;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showvideo_activity);
		((Button) findViewById(R.id.showvideo_Back)).setOnClickListener(this);
		((Button) findViewById(R.id.v_search)).setOnClickListener(this);
		result = (TextView) findViewById(R.id.v_search_result);
		list = (ListView) findViewById(R.id.v_search_results);
		dateFrom = (EditText) findViewById(R.id.v_date_from);
		dateTo = (EditText) findViewById(R.id.v_date_to);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		dateFrom.setText(today);
		dateTo.setText(today);
		List<String> names = new ArrayList<String>();
		for (Record r : StreamData.myHistoryRecList) {
			names.add(r.getSn());
		}
		spinner = (Spinner) findViewById(R.id.v_spiner_device);
		ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		devices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(devices);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.showvideo_Back) {
			finish();
			return;
		}
		// The spinner lists names in the order of myHistoryRecList, so its position indexes that
		// list. A position below 0 means nothing is selected.
		int i = spinner.getSelectedItemPosition();
		if (i < 0) {
			result.setText(R.string.noDevice);
			return;
		}
		Record record = StreamData.myHistoryRecList.get(i);
		String from = dateFrom.getText().toString().trim();
		String to = dateTo.getText().toString().trim();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<FileInfoSearchRet> found = new ArrayList<FileInfoSearchRet>();
		for (String path : AcMediaList.listFiles(Config.UserVideoDir, false)) {
			File f = new File(path);
			// Days compare as yyyy-MM-dd strings, whose text order is calendar order. With both
			// fields at the same day, only files modified on that day pass.
			String d = day.format(new Date(f.lastModified()));
			if (f.getName().startsWith(record.getAd() + "_") && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
				// Only the modified time is passed, with 0 as the second argument, and the path is
				// not kept.
				found.add(new FileInfoSearchRet(time.format(new Date(f.lastModified())), 0));
			}
		}
		// A fresh adapter on each search replaces the previous results.
		list.setAdapter(new SearchAdapter(this, found, record.getSn()));
		if (found.isEmpty()) {
			result.setText(R.string.none_files);
		} else {
			result.setText(getString(R.string.searchresults) + found.size());
		}
	}
}
