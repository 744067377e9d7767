/*
 * Fills a form from the StreamData device fields when isEdit is set, and lets the user pick a
 * channel count from five radio buttons, which map by index to CHANNEL_COUNTS. On OK, save checks
 * the form and writes StreamData.myHistoryRecList through SaveRecord. An edit changes the listed
 * Record in place, and a new record is appended. Only a successful save returns RESULT_OK. A
 * failed check keeps the screen open with a message and puts the focus on the field at fault.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selvaFen.Device.Record;
import com.selvaFen.Device.SaveRecord;

/**
 * Add/edit screen of a video device, started by AcMyDevicesActivity for result. With isEdit the
 * form starts from the StreamData fields the caller copied from entry Param; OK checks the form,
 * appends a new Record or updates entry Param of StreamData.myHistoryRecList and saves the list.
 * Cancel leaves everything as it was.
 */
public class Settings extends Activity
{
	/**
	 * Parallel to CHANNEL_COUNTS: the button at index i stands for the count at index i, so the
	 * two arrays must change together.
	 */
	private static final int[] CHANNEL_IDS = { R.id.rbtOne, R.id.rbtFour,
			R.id.rbtEight, R.id.rbtSixteen, R.id.rbtThreeTwo };
	private static final String[] CHANNEL_COUNTS = { "1", "4", "8", "16", "32" };

	private EditText mShowNameET;
	private EditText mAddressET;
	private EditText mPortET;
	private EditText mUserIDET;
	private EditText mPasswordET;
	private EditText mSerialET;
	private EditText mPlatformPasswordET;
	private boolean isEdit;
	private int Param;
	/**
	 * Starts at Record's default of "16", so a new device with no button checked gets that value.
	 */
	private String mMaxChannel = new Record().getMC();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		Param = getIntent().getIntExtra("Param", -1);

		mShowNameET = (EditText) findViewById(R.id.descriptions);
		mAddressET = (EditText) findViewById(R.id.address);
		mPortET = (EditText) findViewById(R.id.port);
		mUserIDET = (EditText) findViewById(R.id.userid);
		mPasswordET = (EditText) findViewById(R.id.password);
		mSerialET = (EditText) findViewById(R.id.xuliehao);
		mPlatformPasswordET = (EditText) findViewById(R.id.platformPassw);
		if (isEdit)
		{
			mShowNameET.setText(StreamData.SHOWNAME);
			mAddressET.setText(StreamData.ADDRESS);
			mPortET.setText(StreamData.PORT);
			mUserIDET.setText(StreamData.USERID);
			mPasswordET.setText(StreamData.PASSWORD);
			mSerialET.setText(StreamData.SERIAL);
			mPlatformPasswordET.setText(StreamData.PLATFORMPASSWORD);
			// A stored MaxChannel outside the five counts checks no button. save then keeps that
			// value unless the user picks one.
			mMaxChannel = StreamData.MaxChannel;
		}
		for (int i = 0; i < CHANNEL_IDS.length; i++)
		{
			if (CHANNEL_COUNTS[i].equals(mMaxChannel))
				((RadioButton) findViewById(CHANNEL_IDS[i])).setChecked(true);
		}

		((Button) findViewById(R.id.btnOK)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (save())
				{
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		((Button) findViewById(R.id.Cancel)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Returns true once the list is written. Name, address and port must be filled (the device
	 * list plays only such records) and the name must not belong to another device.
	 */
	private boolean save()
	{
		String name = mShowNameET.getText().toString();
		// Checks the fields in the order name, address, port, so the focus goes to the first empty
		// one.
		EditText empty = name.length() == 0 ? mShowNameET
				: mAddressET.getText().length() == 0 ? mAddressET
				: mPortET.getText().length() == 0 ? mPortET : null;
		if (empty != null)
		{
			openOptionsDialog(getString(R.string.SettingTitleErro));
			empty.requestFocus();
			return false;
		}
		for (int i = 0; i < StreamData.myHistoryRecList.size(); i++)
		{
			// Another record with the same name blocks the save. In edit mode the record at Param
			// is skipped, so it may keep its own name. For example, editing entry 2 named "gate"
			// passes, but adding a new "gate" fails. Names are compared case-sensitively by
			// equals.
			if (StreamData.myHistoryRecList.get(i).getSn().equals(name) && !(isEdit && i == Param))
			{
				openOptionsDialog(getString(R.string.SettingExistErro));
				mShowNameET.requestFocus();
				return false;
			}
		}
		// The last checked button wins. In a radio group only one button is checked.
		for (int i = 0; i < CHANNEL_IDS.length; i++)
		{
			if (((RadioButton) findViewById(CHANNEL_IDS[i])).isChecked())
				mMaxChannel = CHANNEL_COUNTS[i];
		}
		// With isEdit the record is changed in place inside the list, so Param must be a valid
		// index into myHistoryRecList.
		Record record = isEdit ? StreamData.myHistoryRecList.get(Param) : new Record();
		record.setSn(name);
		record.setAd(mAddressET.getText().toString());
		record.setPt(mPortET.getText().toString());
		record.SetUn(mUserIDET.getText().toString());
		record.setPw(mPasswordET.getText().toString());
		record.setSerialNumber(mSerialET.getText().toString());
		record.setPlatformPassword(mPlatformPasswordET.getText().toString());
		record.setMC(mMaxChannel);
		// Only a new record is appended, since an edited one is already in the list.
		if (!isEdit)
			StreamData.myHistoryRecList.add(record);
		// Fields not on the form (CurrentC, Channels, isselectpush) keep their values on an edit
		// and their defaults on an add.
		SaveRecord.saveRecordXml(StreamData.RecordXmlname, StreamData.myHistoryRecList);
		return true;
	}

	private void openOptionsDialog(String MessageTip)
	{
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(MessageTip).setPositiveButton(R.string.Okao, null)
				.show();
	}
}
