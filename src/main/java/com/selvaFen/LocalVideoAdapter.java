/*
 * List adapter over a list of file path strings, showing each entry's file name with a delete
 * button per row. Rows are recycled through a ViewHolder stored as the view tag, and each bind
 * attaches a new DeleteClickListener that carries that row's position. Confirming the dialog
 * deletes the file on disk, removes the path from the list passed to the constructor and refreshes
 * the rows.
 */
package com.selvaFen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored by reference, so deletions here also change it.
	 */
	private List<String> files;
	private LayoutInflater inflater;
	private Context context;

	public LocalVideoAdapter(Context con, List<String> files) {
		this.files = files;
		this.inflater = LayoutInflater.from(con);
		this.context = con;
	}

	@Override
	public int getCount() {
		return this.files.size();
	}

	@Override
	public Object getItem(int position) {
		return this.files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.selfvideolistitem, parent,
					false);
			holder = new ViewHolder();
			holder.imgClock = (ImageView) convertview
					.findViewById(R.id.imageView1);
			holder.tvname = (TextView) convertview.findViewById(R.id.textName);
			holder.btndelete = (Button) convertview
					.findViewById(R.id.itemsDelete);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		String fileName = files.get(position);
		// Keeps only the text after the last slash: "/videos/a.mp4" shows "a.mp4", and a path with
		// no slash shows whole because lastIndexOf gives -1.
		String name = fileName.substring(fileName.lastIndexOf("/") + 1);
		holder.tvname.setText(name);
		// A new listener is set on every bind, so a recycled row's button deletes the position it
		// now shows, not the one it was first made for.
		holder.btndelete.setOnClickListener(new DeleteClickListener(position));
		return convertview;
	}

	class ViewHolder {
		ImageView imgClock;
		TextView tvname;
		Button btndelete;

	}

	class DeleteClickListener implements View.OnClickListener {
		int position;

		public DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(context)
					.setTitle("你是要删除该选项？")
					.setPositiveButton(R.string.Okao, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println(files.get(position));
									File file = new File(files.get(position));
									file.delete();
									files.remove(position);
									// notifyDataSetChanged rebinds the rows, so the rows after the
									// removed one get listeners with their shifted positions.
									notifyDataSetChanged();
								}
							})
					.setNegativeButton(R.string.cancel, null).show();

		}
	}
}
