/*
 * Shows the saved device records from StreamData.myHistoryRecList in an expandable list and turns
 * a tap into the shared StreamData connection fields before closing the screen. A child tap copies
 * the group's record (address, serial, passwords, port, user, show name and channel counts) and
 * takes the child index as the channel. A group tap does the same only when the record's getMC()
 * is "1", and then selects the first channel. The back key resets those fields instead. A Handler
 * removes a device after the user confirms a dialog, using msg.what as the list index.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;

import com.selvaFen.Device.MyDeviceChangeAdapter;
import com.selvaFen.Device.Record;

public class DeviceActivity extends Activity 	implements
									ExpandableListView.OnGroupClickListener
{

	private ExpandableListView mExpListview;
	private MyDeviceChangeAdapter mAdapter;
	private int clickedItem = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_device_list);		
		initComponent();
		// The adapter reads the same shared list that the click handlers index, so removals must
		// be followed by notifyDataSetChanged to keep row positions in step with the list.
		mAdapter = new MyDeviceChangeAdapter(DeviceActivity.this,StreamData.myHistoryRecList);
		mExpListview.setAdapter(mAdapter);
		mExpListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener()//只处理二级菜单事件
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, 	int childPosition, long id) 
			{
				Record selectedRecord = new Record();
				clickedItem = groupPosition;
				// Guards against a group position past the end of the shared list; when it is out
				// of range nothing is copied, but the screen still closes.
				if(groupPosition < StreamData.myHistoryRecList.size())
				{
					System.out.println(StreamData.getChannel+"text3");
					StreamData.ADDRESS = StreamData.myHistoryRecList.get(groupPosition).getAd();
					StreamData.SERIAL= StreamData.myHistoryRecList.get(groupPosition).getSerialNumber();
					StreamData.PLATFORMPASSWORD = StreamData.myHistoryRecList.get(groupPosition).getPlatformPassword();
					StreamData.PORT = StreamData.myHistoryRecList.get(groupPosition).getPt();
					StreamData.USERID = StreamData.myHistoryRecList.get(groupPosition).getUn();
					StreamData.PASSWORD = StreamData.myHistoryRecList.get(groupPosition).getPw();
					StreamData.SHOWNAME = StreamData.myHistoryRecList.get(groupPosition).getSn();
					StreamData.MaxChannel =StreamData.myHistoryRecList.get(groupPosition).getMC() ;
					
					// CurrentChannel is zero-based while getChannel is one-based: tapping the
					// third child sets CurrentChannel to 2 and getChannel to 3.
					StreamData.CurrentChannel = childPosition;
					StreamData.CurrentMaxChannels = StreamData.myHistoryRecList.get(groupPosition).getChannels();
					selectedRecord = StreamData.myHistoryRecList.get(groupPosition);					
					
					StreamData.getChannel = childPosition + 1 ;
				}
				finish();
				return true;
			}
		});
		mExpListview.setOnGroupClickListener(this);
	}
	
	public void initComponent()
	{
		mExpListview = (ExpandableListView)findViewById(R.id.device_list);
		mExpListview.setOnGroupClickListener(this);
	}

	//点击一级菜单
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) 
	{
		// Returning false lets ExpandableListView expand or collapse the group as usual, so the
		// channel children of other devices can be shown.
		boolean handled = false;
		
		if(StreamData.myHistoryRecList.size() > groupPosition)
		{
			// Only a record whose MaxChannel string is exactly "1" connects straight from the
			// group row; any other value, including null, falls through unhandled.
			if("1".equals(StreamData.myHistoryRecList.get(groupPosition).getMC()))
			{
				StreamData.ADDRESS = StreamData.myHistoryRecList.get(groupPosition).getAd();
				StreamData.SERIAL = StreamData.myHistoryRecList.get(groupPosition).getSerialNumber();
				StreamData.PLATFORMPASSWORD = StreamData.myHistoryRecList.get(groupPosition).getPlatformPassword();
				StreamData.PORT = StreamData.myHistoryRecList.get(groupPosition).getPt();
				StreamData.USERID = StreamData.myHistoryRecList.get(groupPosition).getUn();
				StreamData.PASSWORD = StreamData.myHistoryRecList.get(groupPosition).getPw();
				StreamData.SHOWNAME = StreamData.myHistoryRecList.get(groupPosition).getSn();
				StreamData.MaxChannel =StreamData.myHistoryRecList.get(groupPosition).getMC();
				
				// A single-channel device always opens channel index 0, which is getChannel 1.
				StreamData.CurrentChannel = 0;
				StreamData.CurrentMaxChannels = StreamData.myHistoryRecList.get(groupPosition).getChannels();
				StreamData.getChannel = 1;
				finish();
				handled = true;
			}			
		}	
		return handled;
	}
	
	BaseAdapter myExpandableAdapter = new BaseAdapter()
    {
		@Override
		public View getView(int groupPosition, View convertView, ViewGroup parent) 
		{
			return null;
		}
		
		@Override
		public long getItemId(int id) 
		{
			return 0;
		}
		
		@Override
		public Object getItem(int item) 
		{
			return null;
		}
		
		@Override
		public int getCount()
		{
			return 0;
		}
	};

	//点击手机自带返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		// Back leaves without a selection: the connection fields are cleared, MaxChannel goes back
		// to "16" and CurrentChannel to -1. The key is consumed so the default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK ) 
		{
			StreamData.SHOWNAME = "";
			StreamData.ADDRESS = "";
			StreamData.PORT = "";
			StreamData.MaxChannel = "16";
			StreamData.CurrentChannel = -1;
			finish();
			handled = true;
		}
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	private Handler handler = new Handler(new Handler.Callback()
	{	
		@Override
		public boolean handleMessage(Message msg)
		{
			// msg.what carries the list index of the device to delete; it is captured as final so
			// the dialog's button callback can use it later.
			final int i=msg.what;
			new AlertDialog.Builder(DeviceActivity.this)
			.setTitle(R.string.Dia_title)
			.setMessage(R.string.delete_device)
			.setPositiveButton(R.string.Okao,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println(i);
					// reMoveDeviceName is cleared first, so it holds only the show name of the
					// latest removed device; that name is read before the record is removed from
					// the list.
					StreamData.reMoveDeviceName.clear();
					StreamData.reMoveDeviceName.add(StreamData.myHistoryRecList.get(i).getSn());
					StreamData.myHistoryRecList.remove(i);					
					mAdapter.notifyDataSetChanged();	
					
				}
			})
			.setNegativeButton(R.string.Cancel,null)
			.show();
			return false;
		}
	});
}
