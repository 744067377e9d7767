/*
 * Binds a list of search results to list-view rows, each showing a fixed icon, the result's time
 * text and one user name shared by every row. The constructor keeps the caller's list itself, so
 * later changes to that list show up in getCount and getItem. getView inflates a new row or reuses
 * an old one, has setView fill its cached child views, then shades the row background with an
 * alpha that alternates by position.
 */
package com.selvaFen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SearchSource.FileInfoSearchRet;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context mContext;
	private List<FileInfoSearchRet> recordVideoArray = new ArrayList<FileInfoSearchRet>();
	/**
	 * The same name is shown on every row, whatever the item.
	 */
	private String username;
	
	public SearchAdapter(Activity context, List<FileInfoSearchRet> list, String userName) {
		recordVideoArray = list;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		username = userName;
	}

	public int getCount() 
	{
		return recordVideoArray.size();
	}

	public Object getItem(int position) 
	{
		return recordVideoArray.get(position);
	}

	public long getItemId(int position) 
	{
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A row is inflated only when there is none to recycle; its child views are looked up once
		// and kept as the tag, so reused rows skip findViewById.
		if(null == convertView)
		{	
			convertView = inflater.inflate(R.layout.search_item, parent,false);
			ViewHolder holder = new ViewHolder();
			holder.imgClock = (ImageView) convertView.findViewById(R.id.imgClock);
			holder.tvRange = (TextView) convertView.findViewById(R.id.tvRange);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			setView(position, holder); 
			convertView.setTag(holder);
		}
		else 
		{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			setView(position, holder);
		}
		// Even rows get alpha 150 and odd rows 80 out of 255; the layout must give the row a
		// background, or getBackground has nothing to set.
		if (position%2 == 0) 
		{
			convertView.getBackground().setAlpha(150);
		}
		else 
		{
			convertView.getBackground().setAlpha(80);
		}
		return convertView;
	}

	void setView(int position, ViewHolder holder)
	{
		FileInfoSearchRet recordVideo = (FileInfoSearchRet)getItem(position); 
		if (recordVideo == null) 
		{
			System.out.println(position);
		}
		holder.imgClock.setImageResource(R.drawable.channel);
		holder.tvRange.setText(recordVideo.getTime());
		holder.tvUsername.setText(username);
		// Only a selected value of exactly 1 uses the selector colour; the white colour is set in
		// every other case because a recycled row may still carry the selector colour.
		if(recordVideo.getSelected()==1)
		{
			holder.tvRange.setTextColor(mContext.getResources().getColor(R.color.selector));
			holder.tvUsername.setTextColor(mContext.getResources().getColor(R.color.selector));
		}
		else
		{
			holder.tvRange.setTextColor(mContext.getResources().getColor(R.color.whiteTxt));
			holder.tvUsername.setTextColor(mContext.getResources().getColor(R.color.whiteTxt));
		}
	}
	
	class ViewHolder
	{
		ImageView imgClock; 
		TextView tvRange;
		TextView tvUsername;
	}
}
