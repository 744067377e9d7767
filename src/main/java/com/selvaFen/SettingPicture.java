/*
 * Shows a form for a device entry (user ID, password, serial number, device name), saves it into
 * the shared record list in StreamData, then writes that list to its XML file. The intent extra
 * "Param" picks the mode: -1 opens empty fields for adding a record, and any other value is taken
 * as a list index and opens the form read-only, filled from StreamData's current user values, with
 * an Edit button. Button listeners are swapped as the user moves between viewing and editing.
 * Every save goes through save(), which checks the fields before the list changes.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.SaveRecord;

public class SettingPicture extends Activity 
{
	private EditText mUserIDET;
	private EditText mPasswordET;
	private EditText mSerialNumberET;
	private EditText mDeviceNameET;
	private Button BtnEdit;
	private Button BtnCancel;
	private Button BtnOk;
	public String mUserID;
	public String mPassword;
	public String mSerial;
	public String mDevicename;
	/**
	 * -1 means add; any other value is the index of the edited record in
	 * StreamData.myPictureHistoryRecList.
	 */
	public int Param;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_picture_activity);
		initViews();
	}
	
	private void initViews()
	{
		mUserIDET = (EditText) findViewById(R.id.s_userid);
		mPasswordET = (EditText) findViewById(R.id.s_password);
		mSerialNumberET = (EditText) findViewById(R.id.s_xuliehao);
		mDeviceNameET = (EditText) findViewById(R.id.s_deviceName);
		// This only copies the StreamData values into the string fields; they reach the text boxes
		// only through setSettings, in edit mode.
		readSettings();

		BtnEdit = (Button) findViewById(R.id.s_edit);
		BtnOk = (Button) findViewById(R.id.s_back);
		BtnOk.setText(R.string.Okao);
		BtnCancel = (Button) findViewById(R.id.s_Cancel);
		BtnCancel.setText(R.string.BackBtnText);
		setViews();
		
	}
	private void readSettings()
	{
		mSerial = StreamData.USERNUMBER;
		mUserID = StreamData.USERNAME;
		mPassword = StreamData.USERPASSWORD;
		mDevicename = StreamData.DEVICENAME;
	}
	
	private void setSettings()
	{
		mUserIDET.setText(mUserID);
		mPasswordET.setText(mPassword);
		mSerialNumberET.setText(mSerial);
		mDeviceNameET.setText(mDevicename);
	}
	
	/**
	 * With focus off in both normal and touch mode, a tap opens no keyboard, so the fields show
	 * text but cannot be changed.
	 */
	private void setEditReadOnly()
	{
		mDeviceNameET.setCursorVisible(false);
		mDeviceNameET.setFocusable(false); 
		mDeviceNameET.setFocusableInTouchMode(false); 

		mUserIDET.setCursorVisible(false);
		mUserIDET.setFocusable(false); 
		mUserIDET.setFocusableInTouchMode(false);
		
		mPasswordET.setCursorVisible(false);
		mPasswordET.setFocusable(false); 
		mPasswordET.setFocusableInTouchMode(false);

		mSerialNumberET.setCursorVisible(false);
		mSerialNumberET.setFocusable(false); 
		mSerialNumberET.setFocusableInTouchMode(false);
	}
	
	private void setEditReadWrite()
	{

		mDeviceNameET.setCursorVisible(true);
		mDeviceNameET.setFocusable(true); 
		mDeviceNameET.setFocusableInTouchMode(true); 

		mUserIDET.setCursorVisible(true);
		mUserIDET.setFocusable(true); 
		mUserIDET.setFocusableInTouchMode(true); 
		
		mPasswordET.setCursorVisible(true);
		mPasswordET.setFocusable(true); 
		mPasswordET.setFocusableInTouchMode(true); 
		
		mSerialNumberET.setCursorVisible(true);
		mSerialNumberET.setFocusable(true); 
		mSerialNumberET.setFocusableInTouchMode(true); 
		// Making the fields focusable again gives none of them focus, so the serial number field
		// is focused explicitly.
		mSerialNumberET.requestFocus();
	}
	
	private void setViews()
	{
		Param=getIntent().getIntExtra("Param", -1);
		// Add mode shows OK and hides Edit; edit mode starts read-only, with only Edit and Back
		// active until Edit is pressed.
		if(Param == -1)
		{
			BtnEdit.setVisibility(View.GONE);
			BtnOk.setVisibility(View.VISIBLE);
		}
		else
		{
			BtnEdit.setVisibility(View.VISIBLE);
			BtnOk.setVisibility(View.GONE);
			setSettings();
			setEditReadOnly();
		}
		// Pressing Edit swaps both listeners: Cancel becomes a revert to the stored record, and OK
		// changes from save-and-close to ReadWriteListener, which saves and keeps the screen open.
		BtnEdit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				setEditReadWrite();
				BtnEdit.setVisibility(View.GONE);
				BtnCancel.setText(R.string.Cancel);
				BtnCancel.setOnClickListener(new OnClickListener(){

					public void onClick(View v) 
					{	
						// Cancel while editing reloads the fields from the record as last saved,
						// discarding typed text (a failed save has already taken it in).
						PictureRecord record = StreamData.myPictureHistoryRecList.get(Param);
						mSerial = record.getUserNumber();
						mUserID = record.getUserName();
						mPassword = record.getUserPassword();
						mDevicename = record.getDeviceName();
						setSettings();
						setEditReadOnly();
						BtnEdit.setVisibility(View.VISIBLE);
						BtnCancel.setText(R.string.BackBtnText);
						BtnCancel.setOnClickListener(new CancelListener());
						BtnOk.setVisibility(View.GONE);
					}
					
				});
				BtnOk.setVisibility(View.VISIBLE);
				BtnOk.setOnClickListener(new ReadWriteListener());
			}
		});
		// This first OK handler closes the screen only after a successful save, so a rejected
		// entry keeps the user on the form.
		BtnOk.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view) 
			{
				
				if(save())
				{
					finish();
				}
			}
			
		});
		// Until Edit is pressed, Cancel closes the screen without saving.
		BtnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				finish();
			}
			
		});
	}
	
	/**
	 * Returns true only after the list has been changed and written out; each rejection shows a
	 * dialog, focuses the field at fault and leaves the list as it was. The string fields take the
	 * typed text first, even when the checks then fail.
	 */
	private boolean save()
	{
		boolean result = false;
		mPassword= mPasswordET.getText().toString();
		mUserID = mUserIDET.getText().toString();
		mSerial = mSerialNumberET.getText().toString();
		mDevicename = mDeviceNameET.getText().toString();
		// The checks run in the order device name, serial, then name uniqueness, so only the first
		// problem is reported; user ID and password may be empty.
		if(mDevicename.length()==0)
		{
			openOptionsDialog(getString(R.string.SettingTitleErro));
			mDeviceNameET.requestFocus();
			return false;
		}	
		else if(mSerial.length()==0)
		{
			openOptionsDialog(getString(R.string.SettingserialErro));
			mSerialNumberET.requestFocus();
			return false;
		}
		else if(Param==-1)
		{
			// Device names must be unique across the list; equals makes the match exact and
			// case-sensitive, so "Cam" and "cam" both pass.
			for(int i=0;i<StreamData.myPictureHistoryRecList.size();i++)
			{
				PictureRecord tmprecord=StreamData.myPictureHistoryRecList.get(i);
				if(tmprecord.getDeviceName().equals(mDevicename))
				{
					openOptionsDialog(getString(R.string.SettingExistErro));
					mDeviceNameET.requestFocus();
					return false;
				}
			}
			// The record is given the list size before adding (3 for a list of three) and is
			// appended at the end.
			PictureRecord pictureRecord = new PictureRecord(StreamData.myPictureHistoryRecList.size(), mUserID, mSerial, mPassword, mDevicename);
			StreamData.myPictureHistoryRecList.add(pictureRecord);
			SaveRecord.savePictureRecordXml(StreamData.PictureRecordXmlname, StreamData.myPictureHistoryRecList);
		}
		else
		{
			for(int i=0;i<StreamData.myPictureHistoryRecList.size();i++)
			{
				PictureRecord tmprecord=StreamData.myPictureHistoryRecList.get(i);
				// The record being edited is skipped, so it may keep its own name.
				if(tmprecord.getDeviceName().equals(mDevicename) && i!=Param)
				{
					openOptionsDialog(getString(R.string.SettingExistErro));
					mDeviceNameET.requestFocus();
					return false;
				}
			}
			// The edited record moves to the front: renaming C to D at index 2 of [A, B, C] gives
			// [D, A, B]. Because Param is an int, remove takes it as an index.
			PictureRecord tmprecord=StreamData.myPictureHistoryRecList.get(Param);
			StreamData.myPictureHistoryRecList.remove(Param);
			tmprecord.setUserNumber(mSerial);
			tmprecord.setUserName(mUserID);
			tmprecord.setUserPassword(mPassword);
			tmprecord.setDeviceName(mDevicename);
			StreamData.myPictureHistoryRecList.add(0, tmprecord);
			// The record now sits at index 0, so a second save on this screen must edit it there.
			Param = 0;
			SaveRecord.savePictureRecordXml(StreamData.PictureRecordXmlname, StreamData.myPictureHistoryRecList);
		}
		result = true;
		return result;
	}
	/**
	 * The single OK button has an empty handler, so pressing it just closes the dialog.
	 */
	private void openOptionsDialog(String MessageTip) 
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(MessageTip)
		.setPositiveButton(R.string.Okao,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				})
		.show();
	}
	
	/**
	 * OK handler during editing: after a successful save the screen stays open and returns to
	 * read-only with Edit and Back; after a rejection the fields stay editable.
	 */
	class ReadWriteListener implements OnClickListener
	{
	
		public void onClick(View v) 
		{
			
			if(save())
			{
				BtnEdit.setVisibility(View.VISIBLE);
				BtnCancel.setText(R.string.BackBtnText);
				BtnCancel.setOnClickListener(new CancelListener());
				BtnOk.setVisibility(View.GONE);
				setEditReadOnly();
			}
		}
		
	}
	
	/**
	 * Back handler put back once an edit ends; like the first Cancel handler, it closes the
	 * screen.
	 */
	class CancelListener implements OnClickListener
	{
	
		public void onClick(View v) 
		{
				try 
				{
					finish();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
		}
		
	}
}
