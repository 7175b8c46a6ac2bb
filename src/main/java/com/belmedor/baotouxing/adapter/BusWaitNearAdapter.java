/*
 * Shows the bus lines near the user as a read-only list, with one row per NearLineInfo. Each row
 * shows the line name, its destination, the nearest station and the operating hours. The adapter
 * keeps the given list without copying it and attaches no click handling.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.NearLineInfo;

import java.util.List;

/**
 * 候车适配器
 */
public class BusWaitNearAdapter extends BaseAdapter {
	private List<NearLineInfo> list;
	LayoutInflater inflater;
	private Context context;

	public BusWaitNearAdapter(Context context, List<NearLineInfo> list) {
		// The list is kept as given and must be non-null, because getCount calls size on it
		// directly.
		this.list=list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_buswait_near, null);
			holder = new ViewHolder();

			holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			holder.tv_lineinfo = (TextView) convertView
					.findViewById(R.id.tv_lineinfo);
			holder.tv_orientation = (TextView) convertView
					.findViewById(R.id.tv_orientation);

			// The tag keeps the holder so recycled rows reuse their child views.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.tv_line.setText(list.get(position).getLineName());
		// Only surrounding whitespace is trimmed from the destination; line breaks inside it are
		// kept.
		holder.tv_orientation.setText("(开往:"+list.get(position).getToStation().trim()+")");
		// Line breaks are removed before trimming, so a station name such as "East Gate\n"
		// displays as "East Gate".
		holder.tv_lineinfo.setText("最近站点:" + list.get(position).getStationName().replace("\n","").trim()+ "|"
				+ "运营时间:" + list.get(position).getTimeInfo().replace("\n","").trim());
		return convertView;
	}

	class ViewHolder {
		TextView tv_line;
		TextView tv_lineinfo;
		public TextView tv_orientation;
	}
}
