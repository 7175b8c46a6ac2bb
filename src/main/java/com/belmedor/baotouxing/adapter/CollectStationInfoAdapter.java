/*
 * Adapts a list of favourite stops to a ListView, showing one stop name per row in the shared
 * adapter_collectinfo layout. The adapter holds the caller's list itself, so any change the caller
 * makes to it appears after notifyDataSetChanged.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.CollectStationInfo;

import java.util.List;

/**
 * 站点收藏列表，每行显示站点名。点击与长按删除由CollectInfoActivity处理。
 */
public class CollectStationInfoAdapter extends BaseAdapter {
	private List<CollectStationInfo> list;
	private LayoutInflater inflater;

	public CollectStationInfoAdapter(List<CollectStationInfo> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// The position doubles as the id and is not tied to the stored stop.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated against the parent but not attached to it. Recycled rows keep
		// their view, and only their text is replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_collectinfo, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_content)).setText(list.get(position).getStationName());
		return convertView;
	}
}
