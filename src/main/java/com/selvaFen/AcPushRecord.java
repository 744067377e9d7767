/*
 * Shows the saved push-message history as a list, lets the user open one message in a dialog, and
 * offers a multi-select edit mode for deleting messages. The list object is the static
 * AllPushService.messageList. onCreate loads it from the history file and sorts it. The adapter,
 * the detail dialog and the broadcast receiver all read that same list, and delete and onDestroy
 * write it back to storage. The edit buttons show or hide the checkbox bar and switch the adapter
 * between edit and finished states; the receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvaFen.Device.ComparatorInfo;
import com.selvaFen.Device.PushHistoryXMLparse;
import com.selvaFen.Device.PushRecordAdapter;

import java.util.Collections;

import org.melvirex.broadcast.AllPushService;
import org.melvirex.core.entity.MessageInfo;

/**
 * 显示推送历史记录
 */
public class AcPushRecord extends Activity implements View.OnClickListener{

	/**
	 * Header buttons: recordBack and btnedit show in normal mode, and btnCancel and btndelete
	 * replace them in edit mode.
	 */
	private Button recordBack;
	private Button btnCancel;
	private Button btnedit;
	private Button btndelete;
	private ListView push_record_list;
	/**
	 * The ordering used for every sort of the shared message list, so positions match between the
	 * adapter and the dialog.
	 */
	private ComparatorInfo comparator;
	private PushRecordAdapter pushAdapter;
	private LinearLayout llcheck;
	private CheckBox allcheckbox;
	private PushBroadcast pushBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_push_record);
		// Must run before the receiver is registered, because the receiver uses comparator,
		// pushAdapter and push_record_list, which InitView sets.
		InitView();	
		// Every broadcast with this action re-sorts the shared list and installs a fresh adapter,
		// so the screen picks up messages that arrive while it is open; onDestroy unregisters it.
		IntentFilter intentFilter=new IntentFilter("android.intent.action.PUSH_BROADCAST");
		pushBroadcast=new PushBroadcast();
		registerReceiver(pushBroadcast, intentFilter);
	}
	
	/**
	 * 控件的事件
	 */
	private void InitView(){
		recordBack=(Button) findViewById(R.id.recordBack);
		
		btnCancel=(Button) findViewById(R.id.btnCancel);
		btnedit=(Button) findViewById(R.id.btnedit);
		btndelete=(Button) findViewById(R.id.btndelete);	
		comparator=new ComparatorInfo();
		// The saved history, so a screen opened before the push service ran neither shows nor saves an empty list.
		AllPushService.messageList = PushHistoryXMLparse.readList(getFilesDir() + "/" + StreamData.pushRecord_1);
		// The list is sorted before the adapter is built, so the adapter's row order and the
		// messageList indices agree; ShowDialog relies on this.
		Collections.sort(AllPushService.messageList,comparator);
		push_record_list=(ListView) findViewById(R.id.push_record_list);	
		pushAdapter=new PushRecordAdapter(this, AllPushService.messageList);

		push_record_list.setAdapter(pushAdapter);
		llcheck=(LinearLayout) findViewById(R.id.llcheck);
		allcheckbox=(CheckBox) findViewById(R.id.allcheckbox);
		allcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Selecting or clearing all rows changes only adapter state, so
				// notifyDataSetChanged is needed to redraw the checkboxes.
				if(isChecked){
					pushAdapter.SelectedAll();
					pushAdapter.notifyDataSetChanged();
				}else{
					pushAdapter.notSelectedAll();
					pushAdapter.notifyDataSetChanged();
				}
			}
		});
	
		push_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ShowDialog(position);
			}
		});
	}
	
	/**
	 * 弹出对话框
	 * @param position
	 */
	public void ShowDialog(int position){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.pushdialog,  
				(ViewGroup) findViewById(R.id.pushdialog));  

		TextView tvmessage=(TextView) layout.findViewById(R.id.tvmessage);
		TextView tvplarform=(TextView) layout.findViewById(R.id.tvplarform);
		TextView tvchannel=(TextView) layout.findViewById(R.id.tvchannel);
		TextView tvtype=(TextView) layout.findViewById(R.id.tvtype);
		TextView tvtime=(TextView) layout.findViewById(R.id.tvtime);
		
		// position comes from the list view and indexes messageList directly, which holds because
		// the adapter was built from that same sorted list.
		MessageInfo info=AllPushService.messageList.get(position);
		tvmessage.setText(info.getMessage());
		tvplarform.setText(info.getBoxid());
		tvchannel.setText(getString(R.string.channel_show)+" "+info.getChannel());
		// The type is concatenated onto an empty string to turn it into text for setText.
		tvtype.setText(""+info.getType());
		tvtime.setText(PushRecordAdapter.getFormTime(info.getTime()));
		 
        // The OK button only closes the dialog, and the dialog passes nothing back to the
        // activity.
        new AlertDialog.Builder(this).setTitle(getString(R.string.pushrecord)).setView(  
                layout).setPositiveButton(getString(R.string.Okao),  
                new DialogInterface.OnClickListener() {  
  
                    public void onClick(DialogInterface dialog, int which) {  
      
                    }  
                }).show();  	
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		// Click handlers are set on every resume, and setting them again simply replaces the
		// previous listener.
		recordBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnedit.setOnClickListener(this);
		btndelete.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// Cancel only acts while in edit mode.
			if(llcheck.getVisibility()==View.VISIBLE){
				recordBack.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.GONE);	
				llcheck.setVisibility(View.GONE);
				btndelete.setVisibility(View.GONE);
				btnedit.setVisibility(View.VISIBLE);
				
				// Leaving edit mode also clears every selection, so a later edit session starts
				// with nothing checked.
				pushAdapter.ShowFinishState();
				pushAdapter.notSelectedAll();
				pushAdapter.notifyDataSetChanged();
				
			}
			
			break;
		case R.id.recordBack:
			finish();
			break;
		case R.id.btnedit:
			
			// Edit mode is entered only from normal mode, when the checkbox bar is hidden.
			if(llcheck.getVisibility()==View.GONE){
				recordBack.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);	
				llcheck.setVisibility(View.VISIBLE);
				btndelete.setVisibility(View.VISIBLE);
				btnedit.setVisibility(View.GONE);

				// Switches the adapter's rows into their selectable edit state while the
				// select-all bar is shown.
				pushAdapter.ShowEditState();

			}
			break;
		case R.id.btndelete:
			
			// The list is refreshed right after delete so the removed rows disappear at once. It is
			// saved too, as the push service reloads the saved list on each new message.
			pushAdapter.delete();
			pushAdapter.notifyDataSetChanged();
			PushHistoryXMLparse.serialize(AllPushService.messageList, this);
			
			//多选删除后 再次恢复到没勾选的状态
			allcheckbox.setChecked(false);
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(pushBroadcast);
		// Saves the shared list on exit, covering changes made while the screen was open.
		PushHistoryXMLparse.serialize(AllPushService.messageList, this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled =true;
		// When the event's action equals 4, the activity finishes and the key counts as handled;
		// any other event gets the default handling.
		if (event.getAction() == 4) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Rebuilds the list view when a push broadcast arrives. The shared list is re-sorted and a new
	 * adapter replaces pushAdapter, so later select, cancel and delete calls act on the new
	 * adapter.
	 */
	class PushBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("接收广播 更新了没有");
			Collections.sort(AllPushService.messageList,comparator);
			pushAdapter=new PushRecordAdapter(context, AllPushService.messageList);
			push_record_list.setAdapter(pushAdapter);
		}	
	}
}
