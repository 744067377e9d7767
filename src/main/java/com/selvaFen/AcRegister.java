/*
 * Entry screen where the user picks video mode or picture mode. The saved options from Option.Read
 * decide the flow. With autoLoad set, it jumps straight to the device screen for the saved
 * loginMode and finishes. Otherwise a click goes to AcLogin when a password is saved, or straight
 * to the device screen, recording the mode in StreamData.istoVideo and in the saved options. The
 * options are read again when a launched screen returns.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 注册页面
 * <p>包括选择视频模式登录和选择图像模式登录
 */
public class AcRegister extends Activity implements View.OnClickListener{
	/**游标iamgeview*/
	private ImageView cursor;
	/**游标iamgeview平移像素*/
	private int bmpW = 0;
	/**选中的位置*/
	private int position=0;
	/**动画*/
	private Animation animation = null;

	private RelativeLayout register_user;
	private RelativeLayout register_picture;
	private Button btnback;
	private SharedPreferences sharedPreferences;
	private OptionInfo info ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.acregister);
		info = Option.Read(this);
		initComponent();
		// This runs even after initComponent has called finish, since finish does not end
		// onCreate; a stored server value replaces StreamData.PUSH_SERVER, and the current value
		// is the default.
		sharedPreferences = getSharedPreferences(AcRegister.class.getName(), MODE_PRIVATE);	
		StreamData.PUSH_SERVER=sharedPreferences.getString("server", StreamData.PUSH_SERVER);
	}

	public void initComponent(){
		register_user=(RelativeLayout) findViewById(R.id.register_user);
		register_picture=(RelativeLayout) findViewById(R.id.register_picture);
		btnback=(Button) findViewById(R.id.btnback);
		// loginMode 1 means picture mode and any other value means video mode; the mode is saved
		// before the device screen starts, and finish removes this screen.
		if(info.autoLoad)
		{
			if(info.loginMode==1)
			{
				Intent intent = new Intent(AcRegister.this, PhotoDeviceActivity.class);
				intent.putExtra("where", 1);
				StreamData.istoVideo=false;
				Option.Save(info, this);
				startActivity(intent);
				finish();
			}else
			{
				Intent intent = new Intent(AcRegister.this, AcMyDevicesActivity.class);
				intent.putExtra("where", 1);
				StreamData.istoVideo=true;
				Option.Save(info, this);
				startActivity(intent);
				finish();
			}
		}
		register_user.setOnClickListener(this);
		register_picture.setOnClickListener(this);
		btnback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.register_user:
			position = 0;
			// position 0 tells AcLogin that video mode was chosen; a non-empty saved password
			// sends the user to the login screen first.
			if(!"".equals(info.Password))
			{
				Intent intent = new Intent(this, AcLogin.class);
				intent.putExtra("where", position);
				startActivityForResult(intent, 0);
			}else
			{
				Intent itdevice = new Intent(AcRegister.this, AcMyDevicesActivity.class);
				itdevice.putExtra("where", 1);
				StreamData.istoVideo=true;
				info.loginMode=0;
				Option.Save(info, this);
				startActivityForResult(itdevice, 0);
			}
			break;
		case R.id.register_picture:
			position = 1;
			if(!"".equals(info.Password))
			{
				Intent intent = new Intent(this, AcLogin.class);
				intent.putExtra("where", position);
				startActivityForResult(intent, 0);
			}else
			{
				Intent itphoto = new Intent(AcRegister.this, PhotoDeviceActivity.class);
				itphoto.putExtra("where", 1);
				StreamData.istoVideo=false;
				info.loginMode=1;
				Option.Save(info, this);
				System.out.println();
				startActivityForResult(itphoto, 0);
			}
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the options after a launched screen returns, so later clicks see a password or
		// mode it saved.
		info = Option.Read(this);	
	}

}
