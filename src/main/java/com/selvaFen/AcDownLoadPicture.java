/*
 * Shows a picture passed in by the starting intent and can save it to disk. The picture arrives as
 * a byte array under "bitmap" and its name under "bmpname". The decoded Bitmap is kept in a field
 * and used by both buttons. Saving writes a JPEG named after the picture into Config.UserImageDir
 * and then asks the media scanner to index it. Back, whether the button or the hardware key,
 * recycles the bitmap before finishing, so it must not be drawn again afterwards.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AcDownLoadPicture extends Activity implements OnClickListener {
	private byte[] bitmapBytes;
	private ImageView Vimageview;
	private Button btn_save;
	private Button btn_back;
	private Bitmap bmp = null;
	private String picturename = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_downloadpicture);
		initView();
		bitmapBytes = (byte[]) getIntent().getSerializableExtra("bitmap");
		picturename = getIntent().getStringExtra("bmpname");
		// The "bitmap" extra must be present: a missing array makes the length read throw, and
		// bytes that do not decode leave bmp null.
		bmp = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
		Vimageview.setImageBitmap(bmp);
	}

	private void initView() {
		Vimageview = (ImageView) findViewById(R.id.Vimageview);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.options);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Recycling frees the pixel memory straight away rather than waiting for garbage
			// collection; finish follows because the ImageView can no longer draw it.
			bmp.recycle();
			finish();
			break;
		case R.id.options:
			// 保存图片方法
			if (saveMyBitmap(picturename, bmp)) {
				Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public boolean saveMyBitmap(String bitName, Bitmap mBitmap) {
		// A name of "cat" becomes UserImageDir/cat.jpeg. createNewFile's result is ignored, so an
		// existing file of that name is truncated and overwritten by the stream.
		File f = new File(Config.UserImageDir + "/" + bitName + ".jpeg");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// Quality 100 is the highest JPEG setting, so a re-save loses as little as the format
			// allows.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			// 通知图库更新
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(f));
			sendBroadcast(intent);
			return true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the back key is handled here; every key, back included, is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			bmp.recycle();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
