/*
 * This filter replaces ArrayAdapter's own, so typed text never shrinks or reorders the items. They
 * stay exactly the list passed in, shared by reference.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * 下拉提示用的ArrayAdapter。提示内容已由服务器按输入筛好，
 * 所以过滤器不再按输入过滤，给定的每一项都显示。
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

	private List<T> objects;
	private Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// For any constraint, null or empty included, the result is the full list.
			// publishResults ignores it and only asks the view to redraw.
			results.values = objects;
			results.count = objects.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			notifyDataSetChanged();
		}
	};

	public MyArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.objects = objects;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
