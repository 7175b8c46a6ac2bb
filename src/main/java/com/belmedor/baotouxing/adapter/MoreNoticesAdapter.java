/*
 * Lists news items, one row each with title and date. The list is held by reference. A ViewHolder
 * stored in each row's tag caches the two text views, so recycled rows skip the findViewById
 * lookups.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.News;

import java.util.List;

/**
 * 更多公告列表：每行标题和日期
 */
public class MoreNoticesAdapter extends BaseAdapter {
	private List<News> list;
	private LayoutInflater inflater;

	public MoreNoticesAdapter(Context context, List<News> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets a holder stored as its tag. A recycled row from this adapter brings its
		// holder back through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_morenotice, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set for every position, so a recycled row never keeps the previous item's
		// title or date.
		News news = list.get(position);
		holder.tvContent.setText(news.getTitle());
		holder.tvTime.setText(news.getDate());
		return convertView;
	}

	/**
	 * Holds the row's two text views, which are looked up once when the row is inflated.
	 */
	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
	}
}
