/*
 * Menu screen with six rows (alarms, videos, photos, system settings, device management, push
 * records) plus a back button. Each row tap highlights that row through changeItemBg, and every
 * row but device management opens a matching activity. The video and photo rows open AcMediaList
 * for a result so that it can close this screen as well. Leaving by the back button or the back
 * key resets the shared StreamData connection fields.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ManageActivity extends Activity implements View.OnClickListener
{
	private Button mback;
    /**
     * Row indexes as changeItemBg takes them: 0 alarm, 1 video, 2 photo, 3 system, 4 device
     * manage, 5 push.
     */
    private RelativeLayout[] items = new RelativeLayout[6];
	/**
	 * Index of the highlighted row; 6, one past the last row, means no row is highlighted yet.
	 */
	private int position = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_activity);
		initComponent();
	}

	public void initComponent()
	{
		mback = (Button)findViewById(R.id.m_Back);
		mback.setOnClickListener(this);
		items[0] = (RelativeLayout)findViewById(R.id.manage_showAlarm);
        items[1] = (RelativeLayout)findViewById(R.id.manage_showVideo);
        items[2] = (RelativeLayout)findViewById(R.id.manage_showPhoto);
        items[3] = (RelativeLayout)findViewById(R.id.manage_system);
        items[4] = (RelativeLayout)findViewById(R.id.manage_deviceManage);
        items[5] = (RelativeLayout)findViewById(R.id.manage_showPush);
        for(int i = 0; i<items.length;i++)
        {
        	items[i].setOnClickListener(this);
        }
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// The on-screen back button sets CurrentChannel to 0, while the back key sets it to -1;
		// both set PORT to "0".
		case R.id.m_Back:
   			StreamData.SHOWNAME = "";
			StreamData.ADDRESS = "";
			StreamData.PORT = "0";
			StreamData.MaxChannel = "16";
			StreamData.CurrentChannel = 0;
		   	finish();
		   	break;
		case R.id.manage_showAlarm:
			changeItemBg(0);
			Intent intent1 = new Intent(ManageActivity.this, 
					AlarmInquires.class);	
			intent1.putExtra("param", 0);
			intent1.putExtra("isVedio", true);
			startActivity(intent1);
			break;
		case R.id.manage_showVideo:
			changeItemBg(1);
			Intent intent2 = new Intent(ManageActivity.this, AcMediaList.class);	
			// isImage chooses between the video list (false) and the photo list (true) in
			// AcMediaList.
			intent2.putExtra("isImage", false);
			intent2.putExtra("getChannel",0);
			startActivityForResult(intent2, 0);
			break;
		case R.id.manage_showPhoto:
			changeItemBg(2);
			Intent intent = new Intent(ManageActivity.this, AcMediaList.class);	
			intent.putExtra("isImage", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.manage_showPush:
			changeItemBg(5);
			Intent intent4 = new Intent(ManageActivity.this, 
					AcPushRecord.class);	
			startActivity(intent4);
			break;
		case R.id.manage_system:
			changeItemBg(3);
			Intent intent3 = new Intent(ManageActivity.this, 
					SystemActivity.class);	
			intent3.putExtra("photo",0 );
			startActivity(intent3);
			break;
		case R.id.manage_deviceManage:
			// Only highlights the row; no screen is opened.
			changeItemBg(4);
			break;
		default:
			break;
		}
	}
	
	public void changeItemBg(int i )
	{
		// The first call only presses the new row. Later calls restore the old row's background
		// and press the new one, so pressing 2 then 5 resets row 2 and presses row 5. A tap on the
		// row that is already pressed changes nothing.
		if(position !=6)
		{
			if(position!=i)
			{
				items[position].setBackgroundResource(R.drawable.manage_bg);
			    items[i].setBackgroundResource(R.drawable.manage_press);
			    position = i;
			}
		}else{
			items[i].setBackgroundResource(R.drawable.manage_press);
			position = i;
		}
	}
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// The media lists here are started with request code 0. A "GO" extra in their RESULT_OK
		// passes RESULT_OK up and closes this screen too.
		if(requestCode==0 && resultCode==RESULT_OK)
		{
			String isGo=data.getExtras().getString("goVedioManiActivity");
			System.out.println(isGo+"text2");
			// Comparing with "GO".equals keeps a missing extra from matching.
			if("GO".equals(isGo)){
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		// Only the first key-down of a press is handled, so holding the key does not finish
		// repeatedly; repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			StreamData.SHOWNAME = "";
			StreamData.ADDRESS = "";
			StreamData.PORT = "0";
			StreamData.MaxChannel = "16";
			StreamData.CurrentChannel = -1;
			finish();
			handled = true;
		}
		else
			handled =  super.onKeyDown(keyCode, event);
		return handled;
	}
}
