/*
 * Puts each Record's getSn text into device_name and its getAd text into device_address. The
 * adapter stores the caller's list itself, not a copy, so the caller changes that list and then
 * calls notifyDataSetChanged.
 */
package com.selvaFen.Device;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvaFen.R;

import java.util.ArrayList;

/**
 * Rows of the device list: one device_list_item per Record of the list it is handed, showing
 * the device name and address. The list is read on every call, so changes show after
 * notifyDataSetChanged.
 */
public class MyListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Record> records;

	public MyListAdapter(Activity activity, ArrayList<Record> list) {
		inflater = LayoutInflater.from(activity);
		records = list;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates a row only when no recycled view is offered; both texts are set on every call,
		// so a reused row never shows its previous record.
		if (view == null) {
			view = inflater.inflate(R.layout.device_list_item, parent, false);
		}
		Record record = records.get(position);
		((TextView) view.findViewById(R.id.device_name)).setText(record.getSn());
		((TextView) view.findViewById(R.id.device_address)).setText(record.getAd());
		return view;
	}
}
