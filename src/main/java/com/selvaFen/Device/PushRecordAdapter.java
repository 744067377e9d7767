/*
 * Shows a list of MessageInfo that the adapter shares with its caller, so delete removes entries
 * from that same list. The edit state and the selection live on each MessageInfo (isShowDelete,
 * isSelected), not in the views, so they survive row recycling and scrolling. ShowEditState and
 * ShowFinishState redraw at once; the select and delete methods leave redrawing to the caller.
 */
package com.selvaFen.Device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selvaFen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.melvirex.core.entity.MessageInfo;

/**
 * Rows of the push record: device, channel, message and time. In the edit state each row shows a
 * check box that marks the message for delete().
 */
public class PushRecordAdapter extends BaseAdapter {
	private final List<MessageInfo> list;
	private final LayoutInflater inflater;
	private final Context context;

	public PushRecordAdapter(Context context, List<MessageInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/** Same form as the notification: UTC, "yyyy-MM-dd HH:mm:ss". */
	public static String getFormTime(long time) {
		// Shown in UTC whatever the phone's zone, so time 0 reads "1970-01-01 00:00:00".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(new Date(time));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.pushrecord_item, parent, false);
		final MessageInfo info = list.get(position);
		CheckBox check = (CheckBox) view.findViewById(R.id.check_delete);
		// The old listener goes first: on a recycled row it belongs to another MessageInfo, and
		// setChecked below would otherwise write this row's state into that one.
		check.setOnCheckedChangeListener(null);
		check.setVisibility(info.isShowDelete ? View.VISIBLE : View.GONE);
		check.setChecked(info.isSelected);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				info.isSelected = isChecked;
			}
		});
		((TextView) view.findViewById(R.id.tvDevicename)).setText(info.getBoxid());
		((TextView) view.findViewById(R.id.tvChannelNum)).setText(context.getString(R.string.channel_show) + " " + info.getChannel());
		((TextView) view.findViewById(R.id.tvType)).setText(info.getMessage());
		((TextView) view.findViewById(R.id.tvTime)).setText(getFormTime(info.getTime()));
		return view;
	}

	public void SelectedAll() {
		// Changes only the flags; call notifyDataSetChanged to update the visible check boxes.
		for (MessageInfo info : list) {
			info.isSelected = true;
		}
	}

	public void notSelectedAll() {
		for (MessageInfo info : list) {
			info.isSelected = false;
		}
	}

	/** Shows the check boxes. */
	public void ShowEditState() {
		for (MessageInfo info : list) {
			info.isShowDelete = true;
		}
		notifyDataSetChanged();
	}

	/** Hides the check boxes. */
	public void ShowFinishState() {
		for (MessageInfo info : list) {
			info.isShowDelete = false;
		}
		notifyDataSetChanged();
	}

	/** Removes the selected messages from the list (the shared history). */
	public void delete() {
		// Removing through the iterator avoids ConcurrentModificationException. The adapter is not
		// notified, so the caller must redraw.
		for (Iterator<MessageInfo> it = list.iterator(); it.hasNext();) {
			if (it.next().isSelected) {
				it.remove();
			}
		}
	}
}
