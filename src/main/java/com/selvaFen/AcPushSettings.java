/*
 * Shows a list of push settings that PushAdapter builds from either the video or the picture
 * history list, chosen by StreamData.istoVideo, together with the application's mPushAsid; the
 * back button closes the screen.
 */
package com.selvaFen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.app.MainApp;
import com.selvaFen.Device.PushAdapter;

public class AcPushSettings extends Activity {
	private Button btnback;
	private ListView pushlistview;
	private PushAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pushsettings);
		MainApp app = (MainApp) getApplication();
		btnback = (Button) this.findViewById(R.id.back);
		pushlistview = (ListView) this.findViewById(R.id.pushlist);
		pushlistview.setClickable(false);
		// The same istoVideo flag is passed to the adapter along with the list it selected.
		adapter = new PushAdapter(this, StreamData.istoVideo ? 
				StreamData.myHistoryRecList : StreamData.myPictureHistoryRecList, app.mPushAsid, StreamData.istoVideo);
		pushlistview.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AcPushSettings.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
