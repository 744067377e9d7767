/*
 * Lists saved media in one of two modes, chosen by the launching intent. In picture mode onCreate
 * rebuilds the static data list from the image folder, and PictureAdapter draws it. A tap hands
 * the row's position to ImageViewerActivity, which works on the same static list, and onResume
 * redraws because that list may have shrunk. In video mode the paths go to LocalVideoAdapter and
 * data is left as it was.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The phone's own media: with extra isImage the pictures in Config.UserImageDir (a tap opens
 * ImageViewerActivity), otherwise the videos in Config.UserVideoDir (rows with delete). Newest first.
 */
public class AcMediaList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** The pictures of the list on screen; ImageViewerActivity shows them and deletes from it. */
	public static List<MediaListItem> data = new ArrayList<MediaListItem>();
	private boolean isImage;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_media_list);
		isImage = getIntent().getBooleanExtra("isImage", false);
		((TextView) findViewById(R.id.tvTitle)).setText(isImage ? R.string.savedphotos : R.string.localVideo);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.list);
		// When the adapter is empty, tvCaption is shown instead of the list.
		list.setEmptyView(findViewById(R.id.tvCaption));
		if (isImage) {
			data = new ArrayList<MediaListItem>();
			for (String path : listFiles(Config.UserImageDir, true)) {
				data.add(new MediaListItem(path));
			}
			adapter = new PictureAdapter();
			list.setOnItemClickListener(this);
		} else {
			adapter = new LocalVideoAdapter(this, listFiles(Config.UserVideoDir, false));
		}
		list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the viewer may have deleted pictures from data
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImageViewerActivity.class);
		// The position indexes data, so data must still hold the same order when the viewer
		// starts.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/** The files of dir, newest first; pictures only when images is true. */
	static List<String> listFiles(String dir, boolean images) {
		List<String> paths = new ArrayList<String>();
		// listFiles returns null when dir does not exist or is not a folder, and the method then
		// gives an empty list.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return paths;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				// Newest first: for a at time 100 and b at 200 the result is positive, so b sorts
				// before a.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Names are compared in lower case, so "A.JPG" counts as a picture; folders are left
			// out in both modes.
			if (f.isFile() && (!images || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				paths.add(f.getPath());
			}
		}
		return paths;
	}

	/** Rows of media_list_item: a small copy of the picture, its name and its time. */
	class PictureAdapter extends BaseAdapter {
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row comes with its old contents, so every field below is set again for
			// each position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.media_list_item, parent, false);
			}
			File file = new File(data.get(position).getFileName());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes every eighth pixel in each direction, so a 4000 by 3000 photo is held as 500
			// by 375. A file that cannot be decoded gives null and an empty image.
			opts.inSampleSize = 8;
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(file.getPath(), opts));
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(file.getName());
			((TextView) convertView.findViewById(R.id.tvTime))
					.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified())));
			return convertView;
		}
	}
}
