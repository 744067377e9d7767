/*
 * Full-screen viewer for the media items in AcMediaList.data, starting at the "position" extra of
 * the launching Intent. Images are loaded and scaled into the bitmap field, either on a worker
 * thread or in the paging methods, and then shown by sending MESSAGE to the handler. The handler
 * sets the image, attaches a new Imagedeal for touch handling and updates the page counter. A
 * static drawable set through setDrawable is shown at once instead of loading. lastPhoto and
 * nextPhoto wrap around the list, and deletePhtos removes the file and the item after
 * confirmation.
 */
package com.selvaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SearchSource.LocalFile;

import java.util.List;

public class ImageViewerActivity extends Activity implements View.OnTouchListener 
{
	private TextView pageNumber;
	private ImageView img;
	private float screenWidth, screenHeigh;
	private List<MediaListItem> data;
	private int position;
	private Bitmap bitmap;
	private Toast toast;
	/**
	 * Static, so it can be set before the activity starts and outlives any one instance; onDestroy
	 * clears it.
	 */
	private static Drawable drawable;
	/**
	 * Receives touch events on the image once it has content; replaced each time a new bitmap is
	 * shown.
	 */
	private Imagedeal deal;
	
	/**
	 * Shows bitmap, builds a new Imagedeal for the image and updates the one-based counter: position
	 * 0 of 5 shows "1/5".
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.what == ImageViewerActivity.MESSAGE) 
			{
				img.setImageBitmap(bitmap);	
				deal = Imagedeal.getdeal(ImageViewerActivity.this, img);	
				pageNumber.setText((position+1)+"/"+data.size());
			}
		};
	};
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);		
		data = AcMediaList.data;
		position = getIntent().getIntExtra("position", 0);
		img = (ImageView) findViewById(R.id.img);  
		img.setOnTouchListener(this);
		pageNumber = (TextView)findViewById(R.id.number_photos);
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;;
		screenHeigh = dm.heightPixels;
		// One toast instance is reused as the loading notice and again whenever the image is
		// touched before it has content.
		toast = Toast.makeText(this, this.getResources().getString(R.string.wait_list), Toast.LENGTH_SHORT);
		// A preset drawable skips the background load, so bitmap stays null and onDestroy has
		// nothing to recycle.
		if(drawable != null)
		{
			img.setImageDrawable(drawable);	
			deal = Imagedeal.getdeal(this, img);
		}
		else
		{
			toast.show();
			new Thread() 
			{
				public void run() 
				{
					bitmap = data.get(position).getBigBmp();
					// Scales to screen width while keeping the aspect ratio: a 1000x500 image on a
					// 720-pixel-wide screen becomes 720x360.
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)((screenWidth/bitmap.getWidth())*bitmap.getHeight()),false);
					Log.i("map", bitmap.getWidth() + ";" + bitmap.getHeight());
					try {
						Thread.sleep(500);
						// Views are updated only from the handler, which was created on the main
						// thread, and not from this worker thread.
						handler.sendEmptyMessage(MESSAGE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean onTouch(View v, MotionEvent event) 
	{
		// Before any image is shown, a touch-down only re-shows the loading toast; cancelling
		// first restarts its display time.
		if(img.getDrawable() == null)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(toast != null)
				{
					toast.cancel();
				}
				toast.show();
			}
		}
		else
		{
			if(v.getId() == R.id.img)
			{
				deal.onTouch(v, event);	
			}
		}
		// Always consumes the event, so the later events of the same gesture keep coming to this
		// listener.
		return true;
	}
	
	
	public static Drawable getDrawable() 
	{
		return ImageViewerActivity.drawable;
	}
	
	public static void setDrawable(Drawable drawable) 
	{
		ImageViewerActivity.drawable = drawable;
	}
	
	protected void onPause() {
		super.onPause();		
	}
	
	protected void onDestroy() 
	{
		// Clears the static drawable so the next opening loads from the list again. The image is
		// detached from the view before the bitmap is recycled so the view no longer draws it.
		drawable = null;
		if(deal != null)
		{
			deal.stop();
		}
		img.setImageDrawable(null);
		if(bitmap != null)
		{
			bitmap.recycle();
		}
		super.onDestroy();
	}
	public void onStop() {
		super.onStop();
	}
	public void save(){}
	
	/**
	 * The what value of every message the handler acts on.
	 */
	private static int MESSAGE = 0;
	
	//返回上一张
	public void lastPhoto() 
	{
		// Wraps from the first item to the last: with 5 items, position 0 becomes 4. The bitmap is
		// loaded and scaled on the calling thread, unlike the first load in onCreate.
		if(position != 0)
		{
			position --;
		}
		else
		{
			position = data.size() - 1;
		}
		bitmap = data.get(position).getBigBmp();
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)((screenWidth/bitmap.getWidth())*bitmap.getHeight()),false);
		handler.sendEmptyMessage(MESSAGE);
	}
			
	//下一张
	public void nextPhoto() 
	{
		// Wraps from the last item to the first: with 5 items, position 4 becomes 0.
		if(position != data.size()-1)
		{
			position ++;
		}
		else
		{
			position = 0;
		}
		bitmap = data.get(position).getBigBmp();
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)((screenWidth/bitmap.getWidth())*bitmap.getHeight()),false);
		handler.sendEmptyMessage(MESSAGE);
	}
	
	//删除
	public void deletePhtos() 
	{
		if(data.size() > 0)
		{
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.delete))
			.setMessage(data.get(position).getFileName())
			.setPositiveButton(getResources().getString(R.string.Okao),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The item is removed from the list only when LocalFile reports that the file
					// was deleted; otherwise nothing changes.
					if(LocalFile.deleteFile(data.get(position).getFileName()))
					{
						// Deleting the only remaining item closes the viewer instead of leaving an
						// empty screen.
						if(data.size() == 1)
						{
							Toast.makeText(ImageViewerActivity.this, R.string.none_files, Toast.LENGTH_SHORT).show();
							data.remove(position);
							bitmap = null;
							finish();
							return;
						}
						else
						{
							data.remove(position);
							// After a removal at index 0 the next item slides into index 0, so
							// position stays put. Anywhere else the previous item is shown:
							// deleting index 3 shows the new index 2.
							if(position == 0)
							{
								bitmap = data.get(0).getBigBmp();
								bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)((screenWidth/bitmap.getWidth())*bitmap.getHeight()),false);
							}
							else
							{
								position --;
								bitmap = data.get(position).getBigBmp();
								bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)((screenWidth/bitmap.getWidth())*bitmap.getHeight()),false);
							}
						}
						handler.sendEmptyMessage(MESSAGE);
					}					
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel),null)
			.show();
		}		
	}
}
