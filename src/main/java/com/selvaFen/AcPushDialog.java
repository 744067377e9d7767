/*
 * Shows one push message, passed as the Serializable extra "msg", in a dialog that the user cannot
 * cancel. onCreate inflates the pushdialog layout before calling ShowDialog, which fills that
 * layout's text views, so layout must be set first. Close finishes this activity; launch opens
 * AcWelcome with CLEAR_TOP and NEW_TASK and then finishes.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selvaFen.Device.PushRecordAdapter;

import org.melvirex.core.entity.MessageInfo;

public class AcPushDialog extends Activity {

	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		// No content view has been set yet, so findViewById returns null, and the layout is
		// inflated without a parent, ready to hand to setView.
		layout = inflater.inflate(R.layout.pushdialog,(ViewGroup) findViewById(R.id.pushdialog));
		// A missing extra gives null here, and ShowDialog would then fail on its first getter.
		MessageInfo info = (MessageInfo)getIntent().getSerializableExtra("msg");
		ShowDialog(info);
	}
	
	public void ShowDialog(MessageInfo info){
		TextView tvmessage = (TextView)layout.findViewById(R.id.tvmessage);
		TextView tvplarform = (TextView)layout.findViewById(R.id.tvplarform);
		TextView tvchannel = (TextView)layout.findViewById(R.id.tvchannel);
		TextView tvtype = (TextView)layout.findViewById(R.id.tvtype);
		TextView tvtime = (TextView)layout.findViewById(R.id.tvtime);
		tvmessage.setText(info.getMessage());
		tvplarform.setText(info.getBoxid());
		tvchannel.setText(getString(R.string.channel_show)+" "+info.getChannel());
		tvtype.setText(""+info.getType());
		// Uses the static time formatter from PushRecordAdapter.
		tvtime.setText(PushRecordAdapter.getFormTime(info.getTime()));
		// setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
		// the user leaves only through the two buttons, and both finish the activity.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.pushrecord))
		.setView(layout)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
		.setNegativeButton(getString(R.string.launch), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(AcPushDialog.this,AcWelcome.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				finish();
			}
		})
		.show();
	}
}
