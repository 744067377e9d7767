/*
 * Shows the system management menu, where five rows open other screens and a sixth shows or hides
 * a popup for editing the push server address. onCreate builds the row views first, then initeData
 * inflates the popup and fills it with the address saved under the key "server". Confirming the
 * popup trims the typed text, stores it in StreamData.PUSH_SERVER and commits it to the same
 * preferences, so later reads of either see the new value. changeItemBg uses the position field to
 * remember which row is highlighted.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * 系统管理页面
 * 
 */

public class SystemActivity extends Activity implements OnClickListener {
	private Button mback;
	private Button btnback;
	private RelativeLayout[] items = new RelativeLayout[6];
	private RelativeLayout register_user, register_picture;
	/**
	 * 5 means no row is highlighted yet; it never collides with a row, because changeItemBg is
	 * only called with indexes 0 to 4.
	 */
	private int position = 5;
	View viewLayoutView;
	private PopupWindow pw;
	private Button viewSure, viewCancel,sureButton;
	private EditText txtAddress;
	private SharedPreferences sharedPreferences;
	private OptionInfo optionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_activity);
		initComponent();
		initeData();
		optionInfo = Option.Read(this);
	}

	public void initComponent() {
		mback = (Button) findViewById(R.id.s_Back);
		viewLayoutView=findViewById(R.id.layout_settings);
		mback.setOnClickListener(this);
		items[0] = (RelativeLayout) findViewById(R.id.system);
		items[1] = (RelativeLayout) findViewById(R.id.system_userM);
		items[2] = (RelativeLayout) findViewById(R.id.system_help);
		items[3] = (RelativeLayout) findViewById(R.id.system_pull);
		items[4] = (RelativeLayout) findViewById(R.id.system_about);
		items[5] = (RelativeLayout) findViewById(R.id.server_setting);
		items[5].setOnClickListener(this);
		items[0].setOnClickListener(this);
		items[1].setOnClickListener(this);
		items[2].setOnClickListener(this);
		items[3].setOnClickListener(this);
		items[4].setOnClickListener(this);
		
	}

	public void initeData() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup, null);    
        view.setBackgroundResource(R.drawable.popup_bg);
		viewSure =  (Button) view.findViewById(R.id.button1_sure);
		viewCancel = (Button) view.findViewById(R.id.button2_cancel);
		txtAddress = (EditText) view.findViewById(R.id.server_id);
		viewSure.setOnClickListener(this);
		viewCancel.setOnClickListener(this);
		//设置弹出框
        pw=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,false); 
        // The empty BitmapDrawable set below replaces this background; a non-null background
        // together with focusable and outside-touchable lets a tap outside the popup dismiss it.
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));  
        // 设置点击窗口外边窗口消失   
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
		// The preferences file is named after AcRegister's class, so it is the same file that any
		// code opening that name reads and writes.
		sharedPreferences = getSharedPreferences(AcRegister.class.getName(), MODE_PRIVATE);
		// With no saved "server" entry, the current StreamData value is kept as the fallback.
		StreamData.PUSH_SERVER=sharedPreferences.getString("server", StreamData.PUSH_SERVER);
		txtAddress.setText(StreamData.PUSH_SERVER);
	}
	// 单击事件
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.s_Back:
				finish();
				break;
			case R.id.system:
				changeItemBg(0);
				Intent intent6 = new Intent(this, SystemSetActivity.class);
				startActivity(intent6);
				break;
			case R.id.system_userM:
				changeItemBg(1);
				Intent intent = new Intent(this, SystemUserActivity.class);
				startActivity(intent);
				break;
			case R.id.system_pull:
				changeItemBg(3);
				Intent intent5 = new Intent(this, AcPushSettings.class);
				startActivity(intent5);
				break;
			//设置推送服务器地址
			case R.id.server_setting:
				// Tapping the row a second time hides the popup instead of showing it again.
				if (pw.isShowing()) {
					pw.dismiss();
				} else {
						pw.showAtLocation(viewLayoutView, Gravity.CENTER, 0, 0);
					}
				break;
			case R.id.button2_cancel:
				pw.dismiss();
				break;
			case R.id.button1_sure:
				// Only surrounding spaces are removed; whatever remains, an empty string included,
				// becomes the address, and commit writes it synchronously.
				StreamData.PUSH_SERVER=txtAddress.getText().toString().trim();
				Editor editor=sharedPreferences.edit();
				editor.putString("server", StreamData.PUSH_SERVER);
				editor.commit();
				pw.dismiss();
				break;
			// Help and about both open the About screen; they differ only in which row gets
			// highlighted.
			case R.id.system_help:
				changeItemBg(2);
				Intent intent3 = new Intent(this, About.class);
				startActivity(intent3);
				break;
			case R.id.system_about:
				changeItemBg(4);
				Intent intent2 = new Intent(this, About.class);
				startActivity(intent2);
				break;
			}

		}

		/**
		 * Trace: position 5, tap user row, items[1] is pressed and position becomes 1; tap system
		 * row, items[1] goes back to manage_bg, items[0] is pressed and position becomes 0;
		 * tapping row 0 again changes nothing.
		 */
		public void changeItemBg(int tag) {
			if (position != 5) {
				if (position != tag) {
					items[position].setBackgroundResource(R.drawable.manage_bg);
					items[tag].setBackgroundResource(R.drawable.manage_press);
					position = tag;
				}
			} else {
				items[tag].setBackgroundResource(R.drawable.manage_press);
				position = tag;
			}

		}
}
