/*
 * Shows the saved device list and lets the user play, add, edit or delete entries, all through the
 * static fields of StreamData. Tapping a complete device copies its record into StreamData's
 * current-device fields, starts VideoMainActivity and moves that record to the top. Add and edit
 * open Settings for a result, after which the adapter is rebuilt over StreamData.myHistoryRecList.
 * The edit and delete buttons switch between two modes, at most one on at a time, that change what
 * the next list tap does. Deleting a device that has a serial number runs a PlatformPush thread
 * whose reply reaches myHandler on the UI thread, which then removes the record. Leaving saves the
 * list to the XML file named by StreamData.RecordXmlname, except on the where == 3 Back path, and
 * clears the current-device fields.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.app.MainApp;
import com.selvaFen.Device.MyListAdapter;
import com.selvaFen.Device.ReadRecord;
import com.selvaFen.Device.Record;
import com.selvaFen.Device.SaveRecord;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AcMyDevicesActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private OptionInfo info;
	/**
	 * Read from the launching intent's extras; only the value 3 changes the Back button, which
	 * then clears the current device without saving the list.
	 */
	private int where;
	/**
	 * When true, onCreate opens the first saved device straight away instead of waiting for a tap.
	 */
	private boolean gotoplay;
	private Button mBack, mAdd, mEdit, mDelete;
	private MyListAdapter mAdapter;
	private ListView mListView;
	/**
	 * At most one of these is true: turning one on turns the other off, and each is cleared after
	 * the next list tap acts on it.
	 */
	private boolean isEdit, isDelete;
	/**
	 * Copied from the saved options at create time; when true, leaving asks for confirmation
	 * first.
	 */
	private boolean isAutoload;
	public static final int RESULT_SETTINGS = 4; // 创建的时候传过去的值
	private Button manage_btn;
	Context context;
	MainApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_activity);
		where = getIntent().getExtras().getInt("where");
		info = Option.Read(this);
		isAutoload = info.autoLoad;
		// Must run before the adapter is set, because it is what looks up mListView.
		initComponent();

		mAdapter = new MyListAdapter(this, StreamData.myHistoryRecList);
		mListView.setAdapter(mAdapter);

		gotoplay = getIntent().getBooleanExtra("gotoplay", false);
		context = getApplicationContext();
		// A first record that lacks a port, name or address is not played, and the list simply
		// stays on screen.
		if (gotoplay) { // 直接播放列表中的第一个设备

			if (StreamData.myHistoryRecList.size() > 0) {
				if (isComplete(StreamData.myHistoryRecList.get(0))) {

					// Copies every connection field of record 0 into the current-device fields;
					// the channel starts at 0, and USERNUMBER and USERPASSWORD reuse the serial
					// number and the platform password.
					StreamData.ADDRESS = StreamData.myHistoryRecList.get(0)
							.getAd();
					StreamData.SERIAL = StreamData.myHistoryRecList.get(0)
							.getSerialNumber();
					StreamData.PLATFORMPASSWORD = StreamData.myHistoryRecList
							.get(0).getPlatformPassword();
					StreamData.PORT = StreamData.myHistoryRecList.get(0)
							.getPt();
					StreamData.USERID = StreamData.myHistoryRecList.get(0)
							.getUn();
					StreamData.PASSWORD = StreamData.myHistoryRecList.get(0)
							.getPw();
					StreamData.SHOWNAME = StreamData.myHistoryRecList.get(0)
							.getSn();
					StreamData.MaxChannel = StreamData.myHistoryRecList.get(0)
							.getMC();
					StreamData.CurrentChannel = 0;
					StreamData.CurrentMaxChannels = StreamData.myHistoryRecList
							.get(0).getChannels();
					StreamData.getChannel = 1;
					
					StreamData.USERNUMBER = StreamData.myHistoryRecList
							.get(0).getSerialNumber();
					StreamData.USERPASSWORD =  StreamData.myHistoryRecList
							.get(0).getPlatformPassword();
					
					Intent intent = new Intent(AcMyDevicesActivity.this,
							VideoMainActivity.class);
					// Only a device whose MC value is "1" gets the extra getChannel=0; for any
					// other value the extra is left out.
					if ("1".equals(StreamData.myHistoryRecList.get(0).getMC())) {
						intent.putExtra("getChannel", 0);
					}
					startActivity(intent);
				}
			} else { // 列表为空时，改为读取 RecordXmlname_1
				// Switches the shared file name to RecordXmlname_1 under the app's data directory,
				// so later saves on leaving also write to that file.
				StreamData.RecordXmlname = "//data//data//" + this.getPackageName()
						+ "//" + StreamData.RecordXmlname_1;
				StreamData.myHistoryRecList = ReadRecord
						.readHistoryRecord(StreamData.RecordXmlname);
				// The adapter shows the list it was handed, so it takes the one just read.
				mAdapter = new MyListAdapter(this, StreamData.myHistoryRecList);
				mListView.setAdapter(mAdapter);
				// The size check guards get(0) when the fallback file yields no records either.
				if (StreamData.myHistoryRecList.size() > 0
						&& isComplete(StreamData.myHistoryRecList.get(0))) {

					StreamData.ADDRESS = StreamData.myHistoryRecList.get(0)
							.getAd();
					StreamData.SERIAL = StreamData.myHistoryRecList.get(0)
							.getSerialNumber();
					StreamData.PLATFORMPASSWORD = StreamData.myHistoryRecList
							.get(0).getPlatformPassword();
					StreamData.PORT = StreamData.myHistoryRecList.get(0)
							.getPt();
					StreamData.USERID = StreamData.myHistoryRecList.get(0)
							.getUn();
					StreamData.PASSWORD = StreamData.myHistoryRecList.get(0)
							.getPw();
					StreamData.SHOWNAME = StreamData.myHistoryRecList.get(0)
							.getSn();
					StreamData.MaxChannel = StreamData.myHistoryRecList.get(0)
							.getMC();
					StreamData.CurrentChannel = 0;
					StreamData.CurrentMaxChannels = StreamData.myHistoryRecList
							.get(0).getChannels();
					StreamData.getChannel = 1;
					
					StreamData.USERNUMBER = StreamData.myHistoryRecList
							.get(0).getSerialNumber();
					StreamData.USERPASSWORD =  StreamData.myHistoryRecList
							.get(0).getPlatformPassword();
					
					Intent intent = new Intent(AcMyDevicesActivity.this,
							VideoMainActivity.class);
					if ("1".equals(StreamData.myHistoryRecList.get(0).getMC())) {
						intent.putExtra("getChannel", 0);
					}
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Looks up the buttons and the list, sends all button clicks to onClick and list taps to
	 * onItemClick, and caches app for the push session id that deletes use.
	 */
	public void initComponent() {
		app = (MainApp) this.getApplication();
		manage_btn = (Button) findViewById(R.id.video_manage);
		manage_btn.setOnClickListener(this);
		mBack = (Button) findViewById(R.id.device_Back);
		mAdd = (Button) findViewById(R.id.device_add);
		mEdit = (Button) findViewById(R.id.device_edit);
		mDelete = (Button) findViewById(R.id.device_delete);
		mBack.setOnClickListener(this); // return
		mAdd.setOnClickListener(this); // add
		mEdit.setOnClickListener(this); // edit
		mDelete.setOnClickListener(this); // delete
		mListView = (ListView) findViewById(R.id.device_list); // device list

		mListView.setOnItemClickListener(this);

		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// This path does not save the list to XML and sets PORT to "0", while the other exit paths
		// set it to an empty string.
		case R.id.device_Back:
			// where == 3 时清空当前设备参数后直接返回
			if (where == 3) {
				StreamData.ADDRESS = "";
				StreamData.PORT = "0";
				StreamData.MaxChannel = "16";
				StreamData.USERID = "";
				StreamData.SERIAL = "";
				StreamData.PASSWORD = "";
				StreamData.SHOWNAME = "";

				this.finish();
			} else {

				// The list is saved before any confirmation, so it is written even if the user
				// then cancels the exit dialog.
				SaveRecord.saveRecordXml(StreamData.RecordXmlname,
						StreamData.myHistoryRecList);

				// With auto-load on, leaving needs a confirmation and cancel keeps the activity
				// open; both branches reset the same fields and set CurrentChannel to -1.
				if (isAutoload) {
					new AlertDialog.Builder(this).setTitle(R.string.message)
							.setMessage(R.string.ExitMessage)
							.setPositiveButton(R.string.Okao,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											StreamData.SHOWNAME = "";
											StreamData.ADDRESS = "";
											StreamData.PORT = "";
											StreamData.MaxChannel = "16";
											StreamData.CurrentChannel = -1;
											AcMyDevicesActivity.this.finish();
										}
									}).setNegativeButton(R.string.cancel, null)
							.show();

				} else {
					StreamData.SHOWNAME = "";
					StreamData.ADDRESS = "";
					StreamData.PORT = "";
					StreamData.MaxChannel = "16";
					StreamData.CurrentChannel = -1;
					AcMyDevicesActivity.this.finish();
				}
			}

			break;

		case R.id.video_manage:
			Intent intent = new Intent(this,ManageActivity.class);
			startActivity(intent);
			break;
		// add a new device
		case R.id.device_add:

		{
			// Opens Settings in add mode: isEdit false and Param -1 in place of a list index; both
			// tap modes are switched off first.
			isEdit = false;
			isDelete = false;
			Intent settings = new Intent(AcMyDevicesActivity.this,
					Settings.class);
			settings.putExtra("isEdit", false);
			settings.putExtra("Param", -1);
			startActivityForResult(settings, RESULT_SETTINGS);

		}

		break;

		// to edit
		case R.id.device_edit: {
			// Toggles edit mode and turns delete mode off; the back_press background marks the
			// mode as on.
			isEdit = (isEdit) ? false : true;
			if (isDelete) {
				isDelete = false;
				mDelete.setBackgroundResource(R.drawable.back);
			}
			if (isEdit) {
				mEdit.setBackgroundResource(R.drawable.back_press);
			} else {
				mEdit.setBackgroundResource(R.drawable.back);
			}

		}
			break;

		// to delete
		case R.id.device_delete:
			// Mirror of the edit toggle: delete mode flips and edit mode is switched off.
			isDelete = (isDelete) ? false : true;
			if (isEdit) {
				isEdit = false;
				mEdit.setBackgroundResource(R.drawable.back);
			}
			if (isDelete) {
				mDelete.setBackgroundResource(R.drawable.back_press);
			} else {
				mDelete.setBackgroundResource(R.drawable.back);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back does the same save and exit as the Back button's non-3 path, whatever the value of
		// where; returning true consumes the key so the system does not finish the activity on its
		// own.
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			SaveRecord.saveRecordXml(StreamData.RecordXmlname,
					StreamData.myHistoryRecList);

			if (isAutoload) {
				new AlertDialog.Builder(this).setTitle(R.string.message)
						.setMessage(R.string.ExitMessage)
						.setPositiveButton(R.string.Okao,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										StreamData.SHOWNAME = "";
										StreamData.ADDRESS = "";
										StreamData.PORT = "";
										StreamData.MaxChannel = "16";
										StreamData.CurrentChannel = -1;
										AcMyDevicesActivity.this.finish();
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();

			} else {
				StreamData.SHOWNAME = "";
				StreamData.ADDRESS = "";
				StreamData.PORT = "";
				StreamData.MaxChannel = "16";
				StreamData.CurrentChannel = -1;
				AcMyDevicesActivity.this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches do the same thing, so any request code rebuilds the adapter over the
		// current shared list and ends edit mode; the result code and data are not read.
		if (RESULT_SETTINGS == requestCode) {
			mAdapter = new MyListAdapter(this, StreamData.myHistoryRecList);
			mListView.setAdapter(mAdapter);
			isEdit = false;
		} else if (RESULT_SETTINGS != requestCode) {
			mAdapter = new MyListAdapter(this, StreamData.myHistoryRecList);
			mListView.setAdapter(mAdapter);
			isEdit = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to the foreground, since screens started from here may have
		// changed the shared list.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Built with only a callback, so it binds to the looper of the thread that creates the
	 * activity, the UI thread, which lets PlatformPush post to it from its worker.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Handles the two codes posted by PlatformPush: 3 shows a toast and 2 removes the
			// deleted record (msg.obj) here on the UI thread and refreshes the list.
			if (msg.what == 3) {
				Toast.makeText(AcMyDevicesActivity.this.context,
						R.string.httpPost, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {// 更新页面
				StreamData.reMoveDeviceName.clear();
				// The name list is cleared first, so it holds only the name of the latest deleted
				// device.
				StreamData.reMoveDeviceName.add(((Record) msg.obj).getSn());
				// remove(Object) drops the first element equal to the record the worker sent, not
				// the one at some stored index.
				StreamData.myHistoryRecList.remove(msg.obj);
				mAdapter.notifyDataSetChanged();
			}
			// Returning false passes the message on to the Handler's own handleMessage, which does
			// nothing here.
			return false;
		}
	});

	/**
	 * Background thread that form-posts act, asid and boxid to the push server and has the given
	 * record removed after a 200 reply.
	 */
	public class PlatformPush extends Thread {
		/**
		 * Sent as the "act" form field; the delete path passes "2".
		 */
		private String J_act;
		/**
		 * Push session id from the application object, sent as "asid".
		 */
		private String J_asid;
		private String J_boxid;// 设备序列号
		/**
		 * The list entry to remove once the server answers 200.
		 */
		private Record record;

		public PlatformPush(String j_act, String j_asid, String j_boxid, Record record) {
			J_act = j_act;
			J_asid = j_asid;
			J_boxid = j_boxid;
			this.record = record;
		}

		@Override
		public void run() {
			super.run();
			// The host is read from StreamData.PUSH_SERVER when the thread runs, not when the
			// thread is built.
			String url = "http://" + StreamData.PUSH_SERVER + "/pushsync.aspx";

			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("act", J_act));
			params.add(new BasicNameValuePair("asid", J_asid));
			params.add(new BasicNameValuePair("boxid", J_boxid));

			System.out.println("act:" + J_act + "   asid:" + J_asid
					+ "   boxid:" + J_boxid);

			try {
				// Form fields are encoded as UTF-8; an encoding failure is only logged, with no
				// toast and no removal.
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("^^^_^^平台的推送成功  result: "
							+ httpResponse.getStatusLine().getStatusCode());
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					// Carriage returns are stripped before the body is logged; only the status
					// code decides whether the delete goes ahead.
					result = result.replaceAll("\r", "");
					System.out.println("返回结果result: " + result);

					// The record, not its index (another delete may have moved it), goes as
					// message 2 to the UI thread, which removes it from the list the adapter shows.
					myHandler.obtainMessage(2, record).sendToTarget();

				} else {
					// A non-200 status, like a failed request below, shows a toast and keeps the
					// record.
					myHandler.sendEmptyMessage(3);

				}
				// Reached only when execute returns; if it throws, control jumps to the catch
				// blocks and this shutdown does not run.
				client.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(3);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Loads the chosen record into the current-device fields and opens Settings with its index
		// as Param; edit mode ends at once, so each tap edits one device.
		if (isEdit) {

			StreamData.ADDRESS = StreamData.myHistoryRecList.get(position)
					.getAd();
			StreamData.SERIAL = StreamData.myHistoryRecList.get(position)
					.getSerialNumber();
			StreamData.PLATFORMPASSWORD = StreamData.myHistoryRecList
					.get(position).getPlatformPassword();
			StreamData.PORT = StreamData.myHistoryRecList.get(position)
					.getPt();
			StreamData.USERID = StreamData.myHistoryRecList.get(position)
					.getUn();
			StreamData.PASSWORD = StreamData.myHistoryRecList.get(position)
					.getPw();
			StreamData.SHOWNAME = StreamData.myHistoryRecList.get(position)
					.getSn();
			StreamData.MaxChannel = StreamData.myHistoryRecList.get(position)
					.getMC();

			Intent settingsedit = new Intent(AcMyDevicesActivity.this,
					Settings.class);
			settingsedit.putExtra("Param", position);
			settingsedit.putExtra("isEdit", true);
			startActivityForResult(settingsedit, RESULT_SETTINGS);
			isEdit = false;
			mEdit.setBackgroundResource(R.drawable.back);

			// 点击设备，删除
		} else if (isDelete) {
			// Taken at the tap: a pending delete may shift the list before OK is pressed.
			final Record record = StreamData.myHistoryRecList.get(position);
			// Confirmation dialog; Cancel does nothing and leaves the list as it is.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcMyDevicesActivity.this);
			builder.setTitle(R.string.Dia_title);
			builder.setMessage(R.string.delete_device);

			builder.setPositiveButton(R.string.Okao,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A record with a serial number is removed only after the push server
							// answers 200 to the worker thread; a record without one is removed
							// here at once.
							if (record.getSerialNumber().length() > 0) {

								new PlatformPush("2", app.mPushAsid,
										record.getSerialNumber(), record)
										.start();

							} else {
								StreamData.reMoveDeviceName.clear();
								StreamData.reMoveDeviceName
										.add(record.getSn());
								StreamData.myHistoryRecList
										.remove(record);
								mAdapter.notifyDataSetChanged();

							}
						}
					});

			builder.setNegativeButton(R.string.Cancel, null);
			builder.create().show();
			// Delete mode ends as soon as the dialog is shown, before the user answers it.
			isDelete = false;
			mDelete.setBackgroundResource(R.drawable.back);

		} else {
			// An incomplete record (no port, name or address) only gets an info dialog whose OK
			// button does nothing.
			if (!isComplete(StreamData.myHistoryRecList.get(position))) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.message)
						.setMessage(R.string.deviceinfocomplete)
						.setPositiveButton(R.string.Okao,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} else {

				// Same field copy as the gotoplay path, read from the tapped position instead of
				// record 0.
				StreamData.ADDRESS = StreamData.myHistoryRecList.get(
						position).getAd();
				StreamData.SERIAL = StreamData.myHistoryRecList.get(
						position).getSerialNumber();
				StreamData.PLATFORMPASSWORD = StreamData.myHistoryRecList.get(
						position).getPlatformPassword();
				StreamData.PORT = StreamData.myHistoryRecList.get(position)
						.getPt();
				StreamData.USERID = StreamData.myHistoryRecList.get(
						position).getUn();
				StreamData.PASSWORD = StreamData.myHistoryRecList.get(
						position).getPw();
				StreamData.SHOWNAME = StreamData.myHistoryRecList.get(
						position).getSn();
				StreamData.MaxChannel = StreamData.myHistoryRecList.get(
						position).getMC();
				StreamData.CurrentChannel = 0;
				StreamData.CurrentMaxChannels = StreamData.myHistoryRecList.get(
						position).getChannels();
				StreamData.getChannel = 1;
				// 视频监控

				Intent intent = new Intent(AcMyDevicesActivity.this,
						VideoMainActivity.class);
				// This path always sends getChannel=0, while the gotoplay path sends it only when
				// MC is "1".
				intent.putExtra("getChannel", 0);
				startActivity(intent);

				// 点击之后将该设备放到第一位
				addToFirst(position);

			}
		}
	}

	/**
	 * Moves the entry at fromIndex to slot 0 and shifts the entries before it down by one; later
	 * entries stay put. Example: [A,B,C,D] with fromIndex 2 becomes [C,A,B,D]; fromIndex 0
	 * leaves the order unchanged.
	 */
	private void addToFirst(int fromIndex) {

		// Copied before the loop because slot fromIndex is overwritten in the first pass.
		Record movedRecord = Record.DeepCopy(StreamData.myHistoryRecList
				.get(fromIndex));

		// Walking down from fromIndex, each slot takes a copy of its left neighbour, and slot 0
		// takes the saved record; for example, fromIndex 2 on [A,B,C,D] sets slot 2 to B, slot 1
		// to A, then slot 0 to C.
		for (int i = fromIndex; i >= 0; i--) {
			if (i > 0) {
				StreamData.myHistoryRecList.set(i, Record.DeepCopy(StreamData.myHistoryRecList
						.get(i - 1)));
			} else {
				StreamData.myHistoryRecList.set(i, movedRecord);
			}
		}

	}

	/**
	 * A record counts as playable only when Port, ShowName and Address are all non-empty; user
	 * name, password and serial number are not checked.
	 */
	private boolean isComplete(Record record) {

		if (record.Port.length() == 0 || record.ShowName.length() == 0
				|| record.Address.length() == 0) {

			return false;
		}
		return true;
	}
}
