/*
 * Feeds an expandable list in which each group row shows a device's serial and address and each
 * child row shows a channel label. The group count and getGroup use the list passed in. Row text,
 * child counts and child labels come from the shared StreamData.myHistoryRecList, copied into
 * arrays once in the constructor. Both lists are read by the same index, so they need the same
 * order, and the static list needs at least as many entries.
 */
package com.selvaFen.Device;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvaFen.R;
import com.selvaFen.StreamData;

import java.util.List;

public class MyDeviceChangeAdapter extends BaseExpandableListAdapter
{
	private String[] groups;
	private String[][] children;
	private int[] childrenCount;
	private LayoutInflater inflater;
	private List<Record> records;
	
	 private Context context;
	
	public MyDeviceChangeAdapter(Activity activity,List<Record> list)
	{
		 System.out.println("list:"+list.size());
		this.context = activity;
		inflater = LayoutInflater.from(activity);
		records = list;
		// All arrays are sized from the static list at construction; later changes to it or to
		// records do not reach them.
		groups = new String[StreamData.myHistoryRecList.size()];
		childrenCount = new int[StreamData.myHistoryRecList.size()];
		// Each group holds at most 64 child labels; an MC value above 64 throws
		// ArrayIndexOutOfBoundsException at the assignment below.
		children=new String[StreamData.myHistoryRecList.size()][64];
		for (int i = 0; i < StreamData.myHistoryRecList.size(); i++) {
			String name = StreamData.myHistoryRecList.get(i).getSn();
			if(name!=null){
				groups[i] = StreamData.myHistoryRecList.get(i).getSn();	
			}else{
				groups[i] = StreamData.myHistoryRecList.get(i).getAd();	
			}
			// MC must be a decimal string, otherwise Integer.parseInt throws NumberFormatException
			// out of the constructor.
			childrenCount[i] = Integer.parseInt(StreamData.myHistoryRecList.get(i)
					.getMC());

			for (int j = 0; j < Integer.parseInt(StreamData.myHistoryRecList.get(i)
					.getMC()); j++) {
				// The default label is the channel string plus a 1-based number, replaced by a
				// stored channel name where one exists: with MC 4 and two names, the labels are
				// the two names, then the default labels for 3 and 4.
				children[i][j] = activity.getResources().getString(R.string.channel)+(j + 1);
				if (StreamData.myHistoryRecList.get(i).getChannels() != null
						&& (StreamData.myHistoryRecList.get(i).getChannels()
								.size() > j))
					children[i][j] = StreamData.myHistoryRecList.get(i)
							.getChannels().get(j);
			}
			}
	}
	
	/**
	 * Refills the list given to the constructor in place, so the caller's original list changes
	 * too; the child arrays are not rebuilt.
	 */
	public void setRecords(List<Record> records){
		this.records.clear();
		for(Record record:records){
			this.records.add(record);
		}
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return children[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return childrenCount[groupPosition];
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Inflates a new row on every call instead of reusing convertView.
		View view = inflater.inflate(R.layout.childlistitem, null);//布局文件
		view.setBackgroundDrawable(null);
		TextView mTextView = (TextView) view.findViewById(R.id.cTextView);//布局文件中的相关组件的id
		mTextView.setText(getChild(groupPosition, childPosition).toString());
		mTextView.setTextColor(context.getResources().getColor(R.color.changeDeviceColor));
		
		
		return view;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return records.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return records.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.device_list_item, null);//布局文件
		view.setBackgroundDrawable(null);
		TextView itemtitle = (TextView) view.findViewById(R.id.device_name);
		TextView itemaddress = (TextView) view.findViewById(R.id.device_address);
		itemtitle.setTextColor(context.getResources().getColor(R.color.changeDeviceColor));;
		itemaddress.setTextColor(context.getResources().getColor(R.color.changeDeviceColor));;
		
		
		// Text comes from the static list at this index, not from the records entry that getGroup
		// returns.
		Record record = StreamData.myHistoryRecList.get(groupPosition);
		itemtitle.setText(record.getSn());
		itemaddress.setText(record.getAd());
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}
}
