/*
 * Lists the picture devices held in StreamData.myPictureHistoryRecList through PictureAdapter,
 * which reads that shared list directly, so every change to it must be followed by
 * notifyDataSetChanged. Picking a record copies its fields into the StreamData globals, which is
 * how the next screen gets them. The where extra (default 1) decides whether a pick starts
 * PhotoMainActivity or closes this screen. isEdit and isDelete are exclusive flags, toggled by
 * their buttons and cleared by the next tap on a row. A deletion rewrites the picture record file
 * at once. Returns from SettingPicture only redraw the list.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.SaveRecord;

/**
 * Picture-mode device list: shows StreamData.myPictureHistoryRecList. A tap picks the device
 * (where 1: opens PhotoMainActivity; where 3: returns to it); add and edit open SettingPicture,
 * delete removes the record and saves the list. Edit and delete are one-shot modes, as on the
 * video device list.
 */
public class PhotoDeviceActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Request code for SettingPicture. onActivityResult ignores it and the result code, and always
	 * redraws.
	 */
	public static final int RESULT_SETTINGS = 4;
	private int where;
	private Button mBack, mAdd, mEdit, mDelete;
	private ListView mListView;
	private PictureAdapter mAdapter;
	/**
	 * At most one of these is true, and each is cleared after it has been used once on a row.
	 */
	private boolean isEdit, isDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photodevice_activity);
		where = getIntent().getIntExtra("where", 1);
		mBack = (Button) findViewById(R.id.p_device_Back);
		mAdd = (Button) findViewById(R.id.p_device_add);
		mEdit = (Button) findViewById(R.id.p_device_edit);
		mDelete = (Button) findViewById(R.id.p_device_delete);
		mListView = (ListView) findViewById(R.id.p_listview);
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mAdapter = new PictureAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// With autoLoad, the device PhotoMainActivity showed last (Option.photoLiveName) opens at once.
		OptionInfo info = Option.Read(this);
		// The automatic open happens only with where 1. The first record whose device name equals
		// photoLiveName is picked, so with duplicate names the earliest one wins.
		if (where == 1 && info.autoLoad) {
			for (int i = 0; i < StreamData.myPictureHistoryRecList.size(); i++) {
				if (StreamData.myPictureHistoryRecList.get(i).getDeviceName()
						.equals(info.photoLiveName)) {
					pick(i);
					break;
				}
			}
		}
	}

	/** Copies record i into the StreamData fields that PhotoMainActivity and SettingPicture read. */
	private void copyToStreamData(int i) {
		PictureRecord record = StreamData.myPictureHistoryRecList.get(i);
		StreamData.USERNUMBER = record.getUserNumber();
		StreamData.USERPASSWORD = record.getUserPassword();
		StreamData.USERNAME = record.getUserName();
		StreamData.DEVICENAME = record.getDeviceName();
	}

	/**
	 * With where 3 the screen closes with RESULT_OK after copying, leaving the StreamData fields
	 * set for the screen below. Any other value starts PhotoMainActivity on top of this list.
	 */
	private void pick(int i) {
		copyToStreamData(i);
		if (where == 3) {
			setResult(RESULT_OK);
			finish();
		} else {
			startActivity(new Intent(this, PhotoMainActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.p_device_Back:
			finish();
			break;
		// Adding clears both modes and their highlights, and passes Param -1 instead of a list
		// index.
		case R.id.p_device_add: {
			isEdit = false;
			isDelete = false;
			mEdit.setBackgroundResource(R.drawable.back);
			mDelete.setBackgroundResource(R.drawable.back);
			Intent settings = new Intent(this, SettingPicture.class);
			settings.putExtra("Param", -1);
			startActivityForResult(settings, RESULT_SETTINGS);
			break;
		}
		case R.id.p_device_edit:
			// Pressing edit again while it is on turns it off. Turning it on turns delete off, so
			// the two never combine.
			isEdit = !isEdit;
			isDelete = false;
			mDelete.setBackgroundResource(R.drawable.back);
			mEdit.setBackgroundResource(isEdit ? R.drawable.back_press : R.drawable.back);
			break;
		case R.id.p_device_delete:
			isDelete = !isDelete;
			isEdit = false;
			mEdit.setBackgroundResource(R.drawable.back);
			mDelete.setBackgroundResource(isDelete ? R.drawable.back_press : R.drawable.back);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (isEdit) {
			isEdit = false;
			mEdit.setBackgroundResource(R.drawable.back);
			// SettingPicture shows the StreamData fields, so the record is copied there first.
			copyToStreamData(position);
			Intent settings = new Intent(this, SettingPicture.class);
			settings.putExtra("Param", position);
			startActivityForResult(settings, RESULT_SETTINGS);
		} else if (isDelete) {
			// The mode ends before the dialog opens, so cancelling the dialog still leaves delete
			// mode off.
			isDelete = false;
			mDelete.setBackgroundResource(R.drawable.back);
			new AlertDialog.Builder(this).setTitle(R.string.Dia_title)
					.setMessage(R.string.delete_device)
					.setPositiveButton(R.string.Okao, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// position is the index from the tap. It is final so the dialog
							// listener can read it.
							StreamData.myPictureHistoryRecList.remove(position);
							// The whole remaining list is rewritten, so the file matches memory
							// right after the removal.
							SaveRecord.savePictureRecordXml(StreamData.PictureRecordXmlname,
									StreamData.myPictureHistoryRecList);
							mAdapter.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.Cancel, null).show();
		} else {
			pick(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws after every return from SettingPicture, a cancel included, because the adapter
		// keeps no copy of its own to refresh.
		mAdapter.notifyDataSetChanged();
	}

	class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return StreamData.myPictureHistoryRecList.size();
		}

		@Override
		public Object getItem(int position) {
			return StreamData.myPictureHistoryRecList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since the records carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView recycles row views, so a row is inflated only when none is handed in.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.picture_device_list_item,
						parent, false);
			}
			PictureRecord record = StreamData.myPictureHistoryRecList.get(position);
			((TextView) convertView.findViewById(R.id.picture_device_name))
					.setText(record.getDeviceName());
			((TextView) convertView.findViewById(R.id.picture_true_name))
					.setText(record.getUserNumber());
			return convertView;
		}
	}
}
