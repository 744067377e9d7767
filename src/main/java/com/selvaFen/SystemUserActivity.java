/*
 * Lets the user switch auto-login on or off and change the login password. Both edits are held in
 * one OptionInfo that is read when the screen is created and written only when the user saves. A
 * sliding cursor image marks the chosen side of the switch. moveCursor animates it and records the
 * side in position, and onClick checks that value so a tap on the side already chosen does not
 * replay the slide.
 */
package com.selvaFen;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * User screen: the auto-login switch (Option autoLoad, read by AcRegister and the device screens)
 * and the login password (Option Password, checked by AcRegister and AcLogin). The switch works
 * like the ones of SystemSetActivity. modifyPassw shows the password fields; a password change
 * needs the old password and a new one typed twice. Only suser_Save writes the options.
 */
public class SystemUserActivity extends Activity implements View.OnClickListener
{
	private Button backBtn;
	private Button saveBtn;
	private Button modifyBtn;
	private TextView userYes;
	private TextView userNo;
	private ImageView cursor;
	private View passwTable;
	private EditText originPassw;
	private EditText newPassw;
	private EditText confirmPassw;

	/**
	 * Read once in onCreate. Clicks change it only in memory, so leaving with the back button
	 * drops every change made on this screen.
	 */
	private OptionInfo info;
	/** 1: cursor on user_yes (its layout place), 0: moved bmpW to the right, on user_no. */
	private int position = 1;
	/**
	 * Width of the iv_bg_little bitmap, in pixels, which is the distance between the cursor's two
	 * places.
	 */
	private int bmpW;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemuser_activity);
		info = Option.Read(this);

		// The bitmap is decoded only to take its width, so the slide distance follows the size of
		// that drawable.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.iv_bg_little).getWidth();
		backBtn = (Button) findViewById(R.id.suser_Back);
		saveBtn = (Button) findViewById(R.id.suser_Save);
		modifyBtn = (Button) findViewById(R.id.modifyPassw);
		userYes = (TextView) findViewById(R.id.user_yes);
		userNo = (TextView) findViewById(R.id.user_no);
		cursor = (ImageView) findViewById(R.id.user_imageView1);
		passwTable = findViewById(R.id.tableLayout);
		originPassw = (EditText) findViewById(R.id.origin_passw);
		newPassw = (EditText) findViewById(R.id.new_passw);
		confirmPassw = (EditText) findViewById(R.id.confirm_passw);

		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
		userYes.setOnClickListener(this);
		userNo.setOnClickListener(this);

		// The layout starts the cursor on user_yes. With auto-login off it slides at once from 0
		// to bmpW onto user_no, and position becomes 0.
		if (!info.autoLoad)
			moveCursor(0, bmpW, userYes, userNo, 0);
	}

	private void moveCursor(int from, int to, TextView other, TextView chosen, int pos)
	{
		// Offsets are relative to the cursor's layout place, so 0 always means user_yes and bmpW
		// means user_no. setFillAfter keeps the image at the end offset after the 300 ms slide,
		// because the view itself never moves.
		Animation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
		other.setTextColor(Color.BLACK);
		chosen.setTextColor(getResources().getColor(R.color.texLittle));
		position = pos;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.suser_Back:
			finish();
			break;
		case R.id.user_yes:
			// The flag is set on every tap, but the slide runs only when the cursor is on the
			// other side. A second tap on user_yes finds position 1 and changes nothing on screen.
			info.autoLoad = true;
			if (position == 0)
				moveCursor(bmpW, 0, userNo, userYes, 1);
			break;
		case R.id.user_no:
			info.autoLoad = false;
			if (position == 1)
				moveCursor(0, bmpW, userYes, userNo, 0);
			break;
		case R.id.modifyPassw:
			// Toggles between VISIBLE and GONE. This visibility also decides whether suser_Save
			// checks and changes the password.
			passwTable.setVisibility(passwTable.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.suser_Save:
			// With the fields hidden, only the auto-login flag is saved, and any text typed in the
			// fields is ignored.
			if (passwTable.getVisibility() == View.VISIBLE)
			{
				// A wrong old password clears that field and returns before Option.Save, so a
				// pending auto-login change is not saved either.
				if (!originPassw.getText().toString().equals(info.Password))
				{
					originPassw.setText("");
					Toast.makeText(this, R.string.originPasswErro, Toast.LENGTH_SHORT).show();
					return;
				}
				String passw = newPassw.getText().toString();
				// On a mismatch only the confirm field is cleared, so the new password stays typed
				// for another try.
				if (!passw.equals(confirmPassw.getText().toString()))
				{
					confirmPassw.setText("");
					Toast.makeText(this, R.string.password_consistence, Toast.LENGTH_SHORT).show();
					return;
				}
				info.Password = passw;
			}
			// Writes the whole OptionInfo, auto-login flag and password together, and then closes
			// the screen.
			Option.Save(info, this);
			Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
}
