/*
 * Supplies a list of strings to a dialog's ListView, one text row per string. A ViewHolder kept in
 * the row tag caches the text view and the icon. The icon is hidden on every row, so the layout's
 * icon slot never shows.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;

import java.util.List;

/**
 * SimpleListDialog的列表适配器，每行一个文字选项
 */
public class SimpleListDialogAdapter extends BaseAdapter {
	private List<String> datas;
	private LayoutInflater inflater;

	public SimpleListDialogAdapter(Context context, List<String> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent for layout parameters but not attached to it, as an
			// AdapterView requires.
			convertView = inflater.inflate(R.layout.listitem_dialog, parent, false);
			holder = new ViewHolder();
			holder.tvText = (TextView) convertView.findViewById(R.id.listitem_dialog_text);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.listitem_dialog_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is reset on every call because rows are recycled across positions.
		holder.tvText.setText(datas.get(position));
		// 选项只有文字，没有图标
		holder.ivIcon.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Caches the row's text and icon views, found once when the row is inflated.
	 */
	class ViewHolder {
		TextView tvText;
		ImageView ivIcon;
	}
}
