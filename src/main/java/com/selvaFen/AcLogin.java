/*
 * Shows a password gate in front of two device screens. The "where" extra picks the target: 0
 * opens AcMyDevicesActivity with loginMode 0, and 1 opens PhotoDeviceActivity with loginMode 1.
 * The mode is saved through Option before starting the target, and the gate then finishes. The
 * settings button opens a popup with two steps, a service number and then a server address. Its
 * buttons post messages 1, 2 or 3 to the handler, and the handler switches the popup's views and
 * the p_step field between those steps.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class AcLogin extends Activity implements OnClickListener {
	private EditText passwEdt;
	private Button loginBtn;
	private Button settingBtn;
	private Button passwd_Back;
	private OptionInfo info;
	/**
	 * Read from the required "where" extra; values other than 0 and 1 mean a correct password
	 * closes this screen without opening anything.
	 */
	private int where;
	private PopupWindow popupWindow;

	private TextView p_title;
	private EditText p_password;
	private EditText p_ip;
	private Button p_sure;
	private Button p_cancel;
	/**
	 * 1 while the popup asks for the service number, 2 while it asks for the server address;
	 * saving or cancelling sets it back to 1.
	 */
	private int p_step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aclogin);

		where = this.getIntent().getExtras().getInt("where");
		info = Option.Read(this);
		initComponent();
	}

	public void initComponent() {

		settingBtn = (Button) findViewById(R.id.login_setting);
		passwd_Back = (Button) findViewById(R.id.passwd_Back);
		loginBtn = (Button) findViewById(R.id.login_sure);
		passwEdt = (EditText) findViewById(R.id.login_passw);

		loginBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		passwd_Back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passwd_Back:
			this.finish();
			break;
		case R.id.login_setting:
			showPopupWindow();
			break;
		case R.id.login_sure:
			// Compared exactly, with no trimming, against the password loaded from Option in
			// onCreate.
			if (passwEdt.getText().toString().equals(info.Password)) {
				if (where == 0) {
					Intent intent = new Intent(AcLogin.this,
							AcMyDevicesActivity.class);
					intent.putExtra("where", 1);
					info.loginMode = 0;
					Option.Save(info, this);
					startActivity(intent);
				} else if (where == 1) {
					Intent intent = new Intent(AcLogin.this,
							PhotoDeviceActivity.class);
					intent.putExtra("where", 1);
					info.loginMode = 1;
					Option.Save(info, this);
					startActivity(intent);
				}
				finish();
			} else {
				// A wrong entry clears the field so the user retypes it from scratch.
				passwEdt.setText("");
				Toast.makeText(this, R.string.usererro, 500)
						.show();
			}
			break;
		}
	}

	// service ip and service number
	public void showPopupWindow() {
		// The popup and its views are built on first use and reused afterwards, so the fields and
		// p_step keep whatever state the last close left.
		if (popupWindow != null) {
			popupWindow.showAtLocation(settingBtn, Gravity.CENTER, 0, 0);
		} else {
			View v = getLayoutInflater()
					.inflate(R.layout.register_pop, null);
			// Alpha 210 of 255 leaves the popup background slightly see-through; the title bar at
			// 150 is more transparent still.
			v.getBackground().setAlpha(210);
			p_title = (TextView) v.findViewById(R.id.pop_title);
			p_title.getBackground().setAlpha(150);
			p_password = (EditText) v.findViewById(R.id.pop_password);
			p_ip = (EditText) v.findViewById(R.id.pop_ip);
			p_sure = (Button) v.findViewById(R.id.pop_sure);
			p_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The current step picks the message: 1 checks the service number, 2 stores
					// the address.
					if (p_step == 1)
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(2);
				}
			});

			p_cancel = (Button) v.findViewById(R.id.pop_cancel);
			p_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					handler.sendEmptyMessage(3);
				}
			});

			popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.register_p_anim_style);
			popupWindow.showAtLocation(settingBtn, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Message 1 checks the service number and moves to the address step, 2 saves a non-blank
	 * address and closes the popup, and 3 cancels and restores step 1.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// the service number unlocks the server address setting
				if ("4000000000".equals(
						p_password.getText().toString().trim())) {
					p_title.setText(R.string.serviceIp);
					p_password.setVisibility(View.GONE);
					p_password.setText("");
					p_ip.setVisibility(View.VISIBLE);
					// The saved address is shown only as a hint, so the field is empty and
					// submitting without typing is rejected by step 2.
					p_ip.setHint(info.serviceIp);
					p_step = 2;
				} else {
					Toast.makeText(AcLogin.this, R.string.password_error, 300)
							.show();
				}
				break;
			case 2:
				// Blank or whitespace-only input is rejected; any other text is stored trimmed,
				// with no check that it forms an address.
				if (!"".equals(p_ip.getText().toString().trim())) {
					info.serviceIp = p_ip.getText().toString().trim();
					Option.Save(info, AcLogin.this);
					p_title.setText(R.string.input_password);
					p_password.setVisibility(View.VISIBLE);
					p_ip.setVisibility(View.GONE);
					p_ip.setText("");
					p_step = 1;
					popupWindow.dismiss();
				} else {
					Toast.makeText(AcLogin.this, R.string.service_ip, 300)
							.show();
				}
				break;
			case 3:
				// Cancelling clears both fields as well as resetting the step, so the next opening
				// starts from an empty service-number prompt.
				popupWindow.dismiss();
				p_title.setText(R.string.input_password);
				p_password.setVisibility(View.VISIBLE);
				p_ip.setVisibility(View.GONE);
				p_ip.setText("");
				p_password.setText("");
				p_step = 1;
				break;
			}
			return false;
		}
	});
}
