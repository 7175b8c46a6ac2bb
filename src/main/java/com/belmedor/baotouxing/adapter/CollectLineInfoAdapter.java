/*
 * Adapts a list of favourite lines to a ListView, one row per entry showing the line name. The
 * list is kept by reference, not copied, so a caller that changes it must call
 * notifyDataSetChanged to redraw.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.CollectLineInfo;

import java.util.List;

/**
 * 线路收藏列表，每行显示线路名。点击与长按删除由CollectInfoActivity处理。
 */
public class CollectLineInfoAdapter extends BaseAdapter {
	private List<CollectLineInfo> list;
	private LayoutInflater inflater;

	public CollectLineInfoAdapter(List<CollectLineInfo> list, Context context) {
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
		// The id is only the position, so it says nothing about which stored line the row holds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and the name is set on every call so a reused row
		// never shows an earlier line.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_collectinfo, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_content)).setText(list.get(position).getLineName());
		return convertView;
	}
}
