/*
 * Shows three menu rows that each open another screen, and keeps the last tapped row highlighted.
 * changeItemBg does this by restoring the previous row's plain background and marking the new one.
 * The picture device list opens with where 3, and the alarm screen with param 1 and isVedio false.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Picture-mode management menu (the twin of ManageActivity): alarm inquiry, picture device list
 * and system settings. The last pressed item keeps the highlighted background.
 */
public class PhotoManageActivity extends Activity implements View.OnClickListener {
	private Button mback;
	/** 0 alarm, 1 device, 2 system */
	private RelativeLayout[] items = new RelativeLayout[3];
	/** 3 means no item has been highlighted yet. */
	private int position = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photomanage_activity);
		mback = (Button) findViewById(R.id.manage_photo_Back);
		mback.setOnClickListener(this);
		items[0] = (RelativeLayout) findViewById(R.id.manage_photo_showAlarm);
		items[1] = (RelativeLayout) findViewById(R.id.manage_photo_device);
		items[2] = (RelativeLayout) findViewById(R.id.manage_photo_system);
		for (int i = 0; i < items.length; i++) {
			items[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_photo_Back:
			finish();
			break;
		case R.id.manage_photo_showAlarm: {
			changeItemBg(0);
			Intent intent = new Intent(this, AlarmInquires.class);
			intent.putExtra("param", 1);
			intent.putExtra("isVedio", false);
			startActivity(intent);
			break;
		}
		case R.id.manage_photo_device: {
			changeItemBg(1);
			Intent intent = new Intent(this, PhotoDeviceActivity.class);
			intent.putExtra("where", 3);
			startActivity(intent);
			break;
		}
		case R.id.manage_photo_system:
			changeItemBg(2);
			startActivity(new Intent(this, SystemActivity.class));
			break;
		default:
			break;
		}
	}

	private void changeItemBg(int i) {
		// Tapping the highlighted row again changes nothing. For example, going from 0 to 2 puts
		// row 0 back to manage_bg and gives row 2 manage_press.
		if (position != i) {
			if (position != 3) {
				items[position].setBackgroundResource(R.drawable.manage_bg);
			}
			items[i].setBackgroundResource(R.drawable.manage_press);
			position = i;
		}
	}
}
