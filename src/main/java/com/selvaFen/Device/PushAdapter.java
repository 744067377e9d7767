/*
 * Shows devices in a list with a check box per row, and turns server push on or off for a device
 * when its box is toggled. Rows hold either Record or PictureRecord items, chosen by istovideo. A
 * toggle stores the new state on the item, shows a blocking progress dialog and starts a
 * PlatformPush thread. That thread posts the request to the push server, sends a result code to
 * MyHandler for a toast, then dismisses the dialog held in the shared dialog field.
 */
package com.selvaFen.Device;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PushSyncResultCore;
import com.selvaFen.R;
import com.selvaFen.StreamData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PushAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Every element must match istovideo, Record when true and PictureRecord when false, or the
	 * casts in getView and in the listener throw ClassCastException.
	 */
	private List<? extends Object> list;
	private LayoutInflater inflater;
	public PushSyncResultCore myPushSyncResultCore = null;
	private MyHandler myHandler;
	private boolean istovideo;
	private ProgressDialog dialog;
	/**
	 * Overwritten by each getView call, so it refers to the box of the most recently built row.
	 */
	private CheckBox ispushcheck;
	private String asid;
	public PushAdapter(Context context, ArrayList<? extends Object> list,
			String ASID, boolean istovideo) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.asid = ASID;
		this.istovideo = istovideo;
		// Handler() binds to the Looper of the thread running this constructor, so the result
		// toasts run there rather than on the request thread.
		myHandler = new MyHandler();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so convertView is never reused and no listener from
		// an earlier row carries over.
		View view = inflater.inflate(R.layout.push_item, null);
		ImageView pushImg = (ImageView) view.findViewById(R.id.push_img);
		TextView push_tv = (TextView) view.findViewById(R.id.push_tv);
		TextView push_ip = (TextView) view.findViewById(R.id.push_ip);
		ispushcheck = (CheckBox) view.findViewById(R.id.ispushcheck);// 推送复选框
		if (istovideo) {
			Record vrecord = (Record) list.get(position);
			push_tv.setText(vrecord.getSn());// 名称
			push_ip.setText(vrecord.getAd());// 地址
			ispushcheck.setChecked(vrecord.isselectpush);

		} else {
			PictureRecord precord = (PictureRecord) list.get(position);
			push_tv.setText(precord.getDeviceName());// 名称
			push_ip.setText(precord.getUserNumber());// 地址
			ispushcheck.setChecked(precord.isselectpush);
		}
		// Attached after setChecked so that restoring the saved state does not fire a push
		// request.
		ispushcheck.setOnCheckedChangeListener(new OnCheckClick(position));

		return view;
	}

	// 订阅选择事件
	private class OnCheckClick implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Captured when the row is bound; the listener reads the item at this index when the box
		 * is toggled.
		 */
		int position;

		public OnCheckClick(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				// 开启
				if (istovideo) {
					((Record) list.get(position)).setIsselectpush(isChecked);
					// The dialog is created before the thread starts, so the field is set by the
					// time run reaches dismiss.
					progressDialog(context.getString(R.string.openpushserver));
					Record vrecord = (Record) list.get(position);
					// Video records send their serial number as boxid, while picture records send
					// their user number.
					String boxid = vrecord.getSerialNumber();// 设备的boxid
					new PlatformPush("1",
							PushAdapter.this.asid, boxid).start();
				} else {
					((PictureRecord) list.get(position))
							.setIsselectpush(isChecked);
					progressDialog(context.getString(R.string.openpushserver));
					PictureRecord precord = (PictureRecord) list.get(position);
					String boxid = precord.getUserNumber();// 设备的boxid

					new PlatformPush("1",
							PushAdapter.this.asid, boxid).start();

				}
				// The result toast (what 1) follows the server's answer, in PlatformPush.
				Log.d("select", "true------> " + isChecked);
			} else {
				// 关闭
				if (istovideo) {
					((Record) list.get(position)).setIsselectpush(isChecked);

					progressDialog(context.getString(R.string.closepushserver));
					Record vrecord = (Record) list.get(position);
					String boxid = vrecord.getSerialNumber();// 设备的boxid

					new PlatformPush("2",
							PushAdapter.this.asid, boxid).start();
				} else {
					((PictureRecord) list.get(position))
							.setIsselectpush(isChecked);

					progressDialog(context.getString(R.string.closepushserver));
					PictureRecord precord = (PictureRecord) list.get(position);
					String boxid = precord.getUserNumber();// 设备的boxid
					new PlatformPush("2",
							PushAdapter.this.asid, boxid).start();

				}
				Log.d("select", "false------> " + isChecked);

			}
		}

	}

	/**
	 * 推送 平台
	 * */
	public class PlatformPush extends Thread {
		private String J_act, J_asid, J_boxid;

		// act: "1" 开启推送, "2" 关闭推送
		public PlatformPush(String act, String asid, String boxid) {
			this.J_act = act;
			this.J_asid = asid;
			this.J_boxid = boxid;
		}

		@Override
		public void run() {
			// super.run does nothing here, since this thread was built without a Runnable.
			super.run();
			// HttpPost请求
			String val_url = "http://" + StreamData.PUSH_SERVER
					+ "/pushsync.aspx";// 推送值 服务器地址
			// Plain HTTP to the configured push server; the form body carries act, asid and boxid,
			// for example act=2 plus the other two fields when closing.
			HttpPost httpPost = new HttpPost(val_url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();// 传递参数的集合
			params.add(new BasicNameValuePair("act", J_act));// 参数1
			params.add(new BasicNameValuePair("asid", J_asid));// 参数2
			params.add(new BasicNameValuePair("boxid", J_boxid));// 参数3
			System.out.println("act:" + J_act + "   " + "asid:" + J_asid + "   "
					+ "boxid:" + J_boxid);

			// UnsupportedEncodingException and ClientProtocolException both extend IOException, so
			// their catches must stay ahead of the IOException catch for this to compile.
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client
						.execute(httpPost);
				// Only status 200 counts as success; the body is read and logged but not parsed,
				// so the toast depends on act alone, not on what the server answered.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("^^^_^^平台的推送成功  " + "result: "
							+ httpResponse.getStatusLine().getStatusCode());
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					result = result.replaceAll("\r", "");// 去掉返回结果中的"\r"字符
					System.out.println("返回结果result: " + result);
					// 1 reports an opened push (act "1"), 2 a closed one.
					Message msg = new Message();
					msg.what = "1".equals(J_act) ? 1 : 2;
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					// Any other status reports failure with code 3.
					msg.what = 3;
					myHandler.sendMessage(msg);

				}
				client.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {
				// Encoding failures are only printed; network failures show the what 3 toast.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(3);
			}
			// Reached after every caught outcome; it dismisses whichever dialog the field holds
			// now, which is the latest one if two toggles overlap.
			dialog.dismiss();
		}

	}

	/**
	 * Replaces the shared dialog field; the dialog cannot be cancelled, so it stays until the
	 * request thread dismisses it.
	 */
	public void progressDialog(String mess) {
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.ic_action_search);
		dialog.setTitle(R.string.pushserver);
		dialog.setCancelable(false);
		dialog.setMessage(mess);
		dialog.show();
	}

	/**
	 * what 1 and 2 report open and close, and 3 reports a non-200 reply or a failed request. Other
	 * codes are ignored.
	 */
	class MyHandler extends Handler {
		/**
		 * Overrides dispatchMessage rather than handleMessage; the base call runs first, then the
		 * toast for the code is shown.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {

				Toast.makeText(context, R.string.opensuccess,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(context, R.string.closesuccess,
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 3) {
				Toast.makeText(context, R.string.httpPost, Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

}
