/*
 * Menu screen that lets the user pick where to browse alarms and media: cloud alarms, cloud
 * pictures or videos, or pictures and videos kept on the phone. The launching intent must carry
 * extras, since both the "isVedio" flag and the "param" value are read from them in onCreate. With
 * param 1, the phone row is hidden and the search label changes. Each row then opens ShowAlarm,
 * ShowVideoActivity or AcMediaList, passing along the video or picture choice.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlarmInquires extends Activity implements View.OnClickListener{
    private RelativeLayout from_phone;
    private RelativeLayout[] layouts = new RelativeLayout[3];
    private Button mback;
    private TextView titleView;
    private TextView photoSearchName;
    private boolean isVideo;
    private int position = 2;
    private int param;
    /**
     * called when the activity is first created
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.alarminquires_activity);
		//获取是否是视频还是图片
	    isVideo = getIntent().getExtras().getBoolean("isVedio");
	    param =  getIntent().getExtras().getInt("param");
	    initComponent();
	}
	
	public void initComponent(){
		from_phone = (RelativeLayout) findViewById(R.id.from_phone);
	    mback = (Button) findViewById(R.id.alarm_Back);
	    mback.setOnClickListener(this);
	    titleView = (TextView) findViewById(R.id.a_title);
	    photoSearchName = (TextView) findViewById(R.id.photo_search_name);
	    // Param 1 hides the phone row and shows the picture searching label instead.
	    if(param==1){
	    	from_phone.setVisibility(View.GONE);
	    	photoSearchName.setText(R.string.photoSearching);
	    }
	    layouts[0] = (RelativeLayout) findViewById(R.id.from_cloud_alarm);
        layouts[1] = (RelativeLayout) findViewById(R.id.from_cloud_photo);
        layouts[2] = (RelativeLayout) findViewById(R.id.from_phone_photo);
        layouts[0].setOnClickListener(this);
        layouts[1].setOnClickListener(this);
        layouts[2].setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
	    case R.id.alarm_Back:
	    	finish();
			break;
		case R.id.from_cloud_alarm: {
			changeItemBg(0);
				Intent intent = new Intent(AlarmInquires.this, ShowAlarm.class);
	    	   	// showId 1 opens ShowAlarm on alarms; the cloud row below uses showId 2, and each
	    	   	// passes isVideo on to it.
	    	   	intent.putExtra("showId", 1);
	    	   	intent.putExtra("isVideo", isVideo);
				startActivity(intent);
			break;
		}
		case R.id.from_cloud_photo:
			changeItemBg(1);//显示云端图片
			if(isVideo){//视频查看
				Intent intent = new Intent(AlarmInquires.this, ShowAlarm.class);
				intent.putExtra("showId", 2);
	    		intent.putExtra("isVideo", true);
				startActivity(intent);
			}else{//云端图片查看
				Intent intent = new Intent(AlarmInquires.this, ShowAlarm.class);
		    	intent.putExtra("showId", 2);
		    	intent.putExtra("isVideo", false);
				startActivity(intent);
			}
	    	break;
		case R.id.from_phone_photo:
			changeItemBg(1);//手机图片和视频查看
			// Videos on the phone open ShowVideoActivity, while pictures open AcMediaList with
			// isImage set to true.
			if(isVideo){//视频查看
				Intent intent = new Intent(AlarmInquires.this, ShowVideoActivity.class);
				startActivity(intent);
			}else{//手机图片查看
				Intent intent = new Intent(AlarmInquires.this, AcMediaList.class);
		    	intent.putExtra("isImage", true);
				startActivity(intent);
			}
	    	break;
		default:
			break;
		}
	}
	
	public void changeItemBg(int index){
	}
}
