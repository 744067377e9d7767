/*
 * Shows a settings screen of seven two-choice switches. It loads their values from Option.Read
 * into an OptionInfo, lets the user flip them, and writes them back with Option.Save. onCreate
 * must call initComponent before initInformation, because initInformation needs the views, cursors
 * and bmpW that initComponent sets up. Each switch has a cursor image that a TranslateAnimation
 * slides by bmpW pixels, and the matching position entry records which side it rests on. The back
 * button, the save button and both choices of the back-key dialog reset the same StreamData static
 * fields before finishing.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SystemSetActivity extends Activity implements View.OnClickListener
{
	private Button backBtn;
	private Button saveBtn;
   	private RelativeLayout setRelativeLayout;
	
   	private TextView autoYes;
   	private TextView autoNo;
   	private TextView oneYes;
   	private TextView oneNo;
   	private TextView fluenceYes;
   	private TextView fluenceNo;
   	private TextView codeHost;
   	private TextView codeGuest;
   	private TextView scaleYes;
   	private TextView scaleNo;
   	private TextView wifiYes;
   	private TextView wifiNo;
   	private TextView audioYes;
   	private TextView audioNo;
   	
	/**
	 * Holds the working copy of the settings; onClick edits it directly, and nothing is stored
	 * until Option.Save is called.
	 */
	private OptionInfo info;
	
	/**
	 * One sliding cursor per switch, in the order auto, one, fluence, code, scale, wifi, audio;
	 * position uses the same index for each switch.
	 */
	private ImageView[] cursor=new ImageView[7];
	/**
	 * 1 means the cursor is at offset 0 and 0 means it has slid bmpW pixels to the right. Every
	 * entry starts at 1, which matches the cursor's layout position before any animation has run.
	 */
	private int[] position={1,1,1,1,1,1,1};
	/**
	 * Slide distance in pixels, taken from the width of the decoded iv_bg_little drawable.
	 */
	private int bmpW;
	/**
	 * Shared by every slide; each new TranslateAnimation replaces the reference to the previous
	 * one.
	 */
	private Animation animation=null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systemset_activity);
        // info is read before the views are set up so that initInformation can mirror the stored
        // values.
        info=Option.Read(this);

        initComponent();
        initInformation();
    }
	
	/**
	 * Moves the cursors to match the loaded settings. It only touches switches whose value maps to
	 * position 0: autoLoad false, multichannel true, play_style 0, MediaStreamType 0,
	 * IsScaleFitCenter false, onlyWifi false and IsAudio false. Every other switch keeps the
	 * colours and cursor placement defined in the layout.
	 */
	public void initInformation()
	{
		if(!info.autoLoad)
		{
			autoYes.setTextColor(Color.BLACK);
		 	// Slides from 0 to bmpW over 300 ms. setFillAfter keeps the cursor drawn at the end
		 	// offset, because a view animation does not move the view itself.
		 	animation=new TranslateAnimation(0, bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor[0].startAnimation(animation);
			autoNo.setTextColor(getResources().getColor(R.color.texLittle));
			position[0]=0;
		}
		
		// Works the other way round from the neighbouring switches: true selects the slid side,
		// which matches onClick, where one_no sets multichannel to true.
		if(info.multichannel)
		{
			oneYes.setTextColor(Color.BLACK);
		 	animation=new TranslateAnimation(0, bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor[1].startAnimation(animation);
			oneNo.setTextColor(getResources().getColor(R.color.texLittle));
			position[1]=0;
		}
		
		// play_style 0 is the slid side, and fluence_no in onClick stores 0.
		if(info.play_style==0)
		{
			fluenceYes.setTextColor(Color.BLACK);
		 	animation=new TranslateAnimation(0, bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor[2].startAnimation(animation);
			fluenceNo.setTextColor(getResources().getColor(R.color.texLittle));
			position[2]=0;
		}
		
		if(info.MediaStreamType==0)
		{
			codeHost.setTextColor(Color.BLACK);
		 	animation=new TranslateAnimation(0, bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor[3].startAnimation(animation);
			codeGuest.setTextColor(getResources().getColor(R.color.texLittle));
			position[3]=0;
		}
		
		if(!info.IsScaleFitCenter)
		{
			scaleYes.setTextColor(Color.BLACK);
		 	animation=new TranslateAnimation(0, bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor[4].startAnimation(animation);
			scaleNo.setTextColor(getResources().getColor(R.color.texLittle));
			position[4]=0;
		}
		
		if(!info.onlyWifi)
		{
			wifiYes.setTextColor(Color.BLACK);
		 	animation=new TranslateAnimation(0, bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor[5].startAnimation(animation);
			wifiNo.setTextColor(getResources().getColor(R.color.texLittle));
			position[5]=0;
		}
		
		if(!info.IsAudio)
		{
			audioYes.setTextColor(Color.BLACK);
		 	animation=new TranslateAnimation(0, bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor[6].startAnimation(animation);
			audioNo.setTextColor(getResources().getColor(R.color.texLittle));
			position[6]=0;
		}
	}

	public void initComponent()
    {
		// decodeResource scales the bitmap for the screen density, so bmpW is in device pixels,
		// the same unit TranslateAnimation uses.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.iv_bg_little).getWidth();
		System.out.println(bmpW+"gaodu");
		
		backBtn=(Button)findViewById(R.id.sset_Back);
		saveBtn=(Button)findViewById(R.id.sset_Save);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		
		setRelativeLayout=(RelativeLayout)findViewById(R.id.setrelate);
		// An alpha of 120 out of 255 makes the panel background partly see-through.
		setRelativeLayout.getBackground().setAlpha(120);
		
		autoYes=(TextView)findViewById(R.id.auto_yes);
		autoNo=(TextView)findViewById(R.id.auto_no);
		oneYes=(TextView)findViewById(R.id.one_yes);
		oneNo=(TextView)findViewById(R.id.one_no);
		fluenceYes=(TextView)findViewById(R.id.fluence_yes);
		fluenceNo=(TextView)findViewById(R.id.fluence_no);
		codeHost=(TextView)findViewById(R.id.code_yes);
		codeGuest=(TextView)findViewById(R.id.code_no);
		scaleYes=(TextView)findViewById(R.id.scale_yes);
		scaleNo=(TextView)findViewById(R.id.scale_no);
		wifiYes=(TextView)findViewById(R.id.wifi_yes);
		wifiNo=(TextView)findViewById(R.id.wifi_no);
		audioYes=(TextView)findViewById(R.id.audio_yes);
		audioNo=(TextView)findViewById(R.id.audio_no);
		
		autoYes.setOnClickListener(this);
		autoNo.setOnClickListener(this);
		oneYes.setOnClickListener(this);
		oneNo.setOnClickListener(this);
		fluenceYes.setOnClickListener(this);
		fluenceNo.setOnClickListener(this);
		codeHost.setOnClickListener(this);
		codeGuest.setOnClickListener(this);
		scaleYes.setOnClickListener(this);
		scaleNo.setOnClickListener(this);
		wifiYes.setOnClickListener(this);
		wifiNo.setOnClickListener(this);
		audioYes.setOnClickListener(this);
		audioNo.setOnClickListener(this);
		
		// The order of these indexes must match the indexes that initInformation and onClick use
		// for position and cursor.
		cursor[0]=(ImageView)findViewById(R.id.auto_imageView1);
		cursor[1]=(ImageView)findViewById(R.id.one_imageView1);
		cursor[2]=(ImageView)findViewById(R.id.fluence_imageView1);
		cursor[3]=(ImageView)findViewById(R.id.code_imageView1);
		cursor[4]=(ImageView)findViewById(R.id.scale_imageView1);
		cursor[5]=(ImageView)findViewById(R.id.wifi_imageView1);
		cursor[6]=(ImageView)findViewById(R.id.audio_imageView1);
    }

	@Override
	public void onClick(View v)
	{
		// Each pair of switch cases writes the chosen value into info right away, even when the
		// cursor is already on that side. It animates only when position shows the cursor on the
		// other side, so a repeated tap changes nothing visible.
		switch(v.getId())
		{
		// Leaves without saving, so changes to info are dropped. StreamData.MediaStreamType,
		// however, may already have been changed by the code switch.
		case R.id.sset_Back:               
			// Resets the shared connection fields to empty strings, port "0" and MaxChannel "16".
			StreamData.ADDRESS="";
			StreamData.PORT="0";
			StreamData.MaxChannel="16";
			StreamData.USERID="";
			StreamData.SERIAL="";
			StreamData.PASSWORD="";
			StreamData.SHOWNAME="";
			this.finish();
			break;
		case R.id.sset_Save:
			// Writes info before the toast and the reset, so the stored settings are in place when
			// the screen finishes.
			Option.Save(info, this);
			
       		// A custom TextView replaces the default toast layout so the message shows on the
       		// toasts background at alpha 100.
       		TextView tView2 = new TextView(this);
       		tView2.setTextSize(18);
       		tView2.setBackgroundResource(R.drawable.toasts);
       		tView2.getBackground().setAlpha(100);
       		tView2.setText(R.string.save_success);
       		Toast toast = new Toast(this);
       		toast.setDuration(500);
       		toast.setGravity(Gravity.CENTER, 0, 0);
       		toast.setView(tView2);
       		toast.show();
       		
       		StreamData.ADDRESS="";
			StreamData.PORT="0";
			StreamData.MaxChannel="16";
			StreamData.USERID="";
			StreamData.SERIAL="";
			StreamData.PASSWORD="";
			StreamData.SHOWNAME="";
			
       		this.finish();
       		break;
		case R.id.auto_yes:
			info.autoLoad=true;
			if(position[0]==0)
			{
				autoNo.setTextColor(Color.BLACK);
			 	// Reverse slide from bmpW back to 0, undoing the move made when position became 0.
			 	// The colours swap so that the no text turns black and the yes text is dimmed.
			 	animation=new TranslateAnimation(bmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[0].startAnimation(animation);
				autoYes.setTextColor(getResources().getColor(R.color.texLittle));
				position[0]=1;
			}
			break;
		case R.id.auto_no:
			info.autoLoad=false;
			if(position[0]==1)
			{
				autoYes.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(0, bmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[0].startAnimation(animation);
				autoNo.setTextColor(getResources().getColor(R.color.texLittle));
				position[0]=0;
			}
			break;
		case R.id.one_yes:
			// one_yes clears multichannel, so for this switch false belongs to position 1.
			info.multichannel=false;
			if(position[1]==0)
			{
				oneNo.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(bmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[1].startAnimation(animation);
				oneYes.setTextColor(getResources().getColor(R.color.texLittle));
				position[1]=1;
			}
			break;
		case R.id.one_no:
			info.multichannel=true;
			if(position[1]==1)
			{
				oneYes.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(0, bmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[1].startAnimation(animation);
				oneNo.setTextColor(getResources().getColor(R.color.texLittle));
				position[1]=0;
			}
			break;
		case R.id.fluence_yes:
			// fluence_yes stores 1 and moves the cursor back to offset 0.
			info.play_style=1;
			if(position[2]==0)
			{
				fluenceNo.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(bmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[2].startAnimation(animation);
				fluenceYes.setTextColor(getResources().getColor(R.color.texLittle));
				position[2]=1;
			}
			break;
		case R.id.fluence_no:
			info.play_style=0;
			if(position[2]==1)
			{
				fluenceYes.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(0, bmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[2].startAnimation(animation);
				fluenceNo.setTextColor(getResources().getColor(R.color.texLittle));
				position[2]=0;
			}
			break;
		case R.id.code_yes:
			// Besides info, this also sets the static StreamData.MediaStreamType and puts
			// getChannel at -1 straight away. Both take effect before any save and stay changed
			// even if the user later leaves without saving.
			StreamData.MediaStreamType=1;
			info.MediaStreamType=1;
			StreamData.getChannel=-1;
			if(position[3]==0)
			{
				codeGuest.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(bmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[3].startAnimation(animation);
				codeHost.setTextColor(getResources().getColor(R.color.texLittle));
				position[3]=1;
			}
			break;
		case R.id.code_no:
			// Mirror of code_yes: type 0, getChannel again reset to -1.
			StreamData.MediaStreamType=0;
			info.MediaStreamType=0;
			StreamData.getChannel=-1;
			if(position[3]==1)
			{
				codeHost.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(0, bmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[3].startAnimation(animation);
				codeGuest.setTextColor(getResources().getColor(R.color.texLittle));
				position[3]=0;
			}
			break;
		case R.id.scale_yes:
			// Unlike the start-up mapping, yes here sets the flag to true, and true belongs to
			// position 1.
			info.IsScaleFitCenter=true;
			if(position[4]==0)
			{
				scaleNo.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(bmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[4].startAnimation(animation);
				scaleYes.setTextColor(getResources().getColor(R.color.texLittle));
				position[4]=1;
			}
			break;
		case R.id.scale_no:
			info.IsScaleFitCenter=false;
			if(position[4]==1)
			{
				scaleYes.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(0, bmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[4].startAnimation(animation);
				scaleNo.setTextColor(getResources().getColor(R.color.texLittle));
				position[4]=0;
			}
			break;
		case R.id.wifi_yes:
			// Only the flag is stored here; nothing in this screen acts on it beyond saving.
			info.onlyWifi=true;
			if(position[5]==0)
			{
				wifiNo.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(bmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[5].startAnimation(animation);
				wifiYes.setTextColor(getResources().getColor(R.color.texLittle));
				position[5]=1;
			}
			break;
		case R.id.wifi_no:
			info.onlyWifi=false;
			if(position[5]==1)
			{
				wifiYes.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(0, bmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[5].startAnimation(animation);
				wifiNo.setTextColor(getResources().getColor(R.color.texLittle));
				position[5]=0;
			}
			break;
		case R.id.audio_yes:
			// Same pattern as the other switches: true sits at offset 0 and false at bmpW.
			info.IsAudio=true;
			if(position[6]==0)
			{
				audioNo.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(bmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[6].startAnimation(animation);
				audioYes.setTextColor(getResources().getColor(R.color.texLittle));
				position[6]=1;
			}
			break;
		case R.id.audio_no:
			info.IsAudio=false;
			if(position[6]==1)
			{
				audioYes.setTextColor(Color.BLACK);
			 	animation=new TranslateAnimation(0, bmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor[6].startAnimation(animation);
				audioNo.setTextColor(getResources().getColor(R.color.texLittle));
				position[6]=0;
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a back press opens the dialog; repeats from a held key go to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			  new AlertDialog.Builder(this)
			  .setTitle(R.string.message)
			  .setMessage(R.string.saveMessage)
			  .setPositiveButton(R.string.Okao,
					  new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int whichButton) 
						  { 
							  // Saves the same way as the save button but shows no toast.
							  Option.Save(info, SystemSetActivity.this);

							  StreamData.ADDRESS="";
							  StreamData.PORT="0";
							  StreamData.MaxChannel="16";
							  StreamData.USERID="";
							  StreamData.SERIAL="";
							  StreamData.PASSWORD="";
							  StreamData.SHOWNAME="";
							  SystemSetActivity.this.finish();
						  } 
					  })
			  .setNegativeButton(R.string.cancel,
					  new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int whichButton) 
						  {  
							  // Cancel leaves without saving info, but still clears the StreamData
							  // fields.
							  StreamData.ADDRESS="";
							  StreamData.PORT="0";
							  StreamData.MaxChannel="16";
							  StreamData.USERID="";
							  StreamData.SERIAL="";
							  StreamData.PASSWORD="";
							  StreamData.SHOWNAME="";
							  SystemSetActivity.this.finish();
						  } 
					  })
					  .show();
			  // Consumes the key so the default back handling does not close the activity before
			  // the user picks a choice.
			  return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
}
