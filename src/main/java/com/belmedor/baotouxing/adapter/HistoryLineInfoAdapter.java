/*
 * Lists saved HistorytLineInfo lines newest first, by reversing the store's order, with one extra
 * clear-all row at the end when any exist. The constructor and update both load from FinalDb and,
 * above five entries, delete the oldest one. Tapping a line opens LineResultActivity with its name
 * and stored result. The delete icon removes that single entry from the store and from the list,
 * and the clear row removes all listed entries, then reloads.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.LineResultActivity;
import com.belmedor.baotouxing.info.HistorytLineInfo;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryLineInfoAdapter extends BaseAdapter {
	private List<HistorytLineInfo> list;
	private Context context;
	LayoutInflater inflater;
	private FinalDb finalDb;

    public HistoryLineInfoAdapter(Context context) {
		this.context = context;
		finalDb = FinalDb.create(context);
		// Loads and trims the same way as update but without notifying, since no views exist yet.
		list = finalDb.findAll(HistorytLineInfo.class);
		Collections.reverse(list);
		if (list.size() > 5) {
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		// One extra row for the clear button: 2 lines give 3 rows, with position 2 as the clear
		// row. An empty history gives none.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (position == list.size()) { //清空按钮
			convertView = inflater.inflate(R.layout.clear_view, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes every listed line from the store, then update reloads whatever
					// remains.
					for(HistorytLineInfo lineInfo : list){
						finalDb.delete(lineInfo);
					}
					update();
				}
			});
		} else {
			ViewHolder holder = null;
			if (holder == null) {
				convertView = inflater.inflate(R.layout.adapter_historyinfo, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.imagDelete = (ImageView) convertView
						.findViewById(R.id.imageView_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvTitle.setText(list.get(position).getLineName()); //线路名称
			holder.tvMessage.setVisibility(View.GONE);
						
			holder.imagDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The entry is deleted from the store and from the list at the same index,
					// keeping the two in step without a reload.
					finalDb.delete(list.get(position));
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					Intent intent = new Intent(context, LineResultActivity.class);

	            	HistorytLineInfo historytLineInfo = list.get(position);
	            	
	            	// Every space is removed from the stored name before it is passed on, so 1 路
	            	// becomes 1路.
	            	intent.putExtra("lineName", historytLineInfo.getLineName().replaceAll(" ", ""));
	            	intent.putExtra("lineResult", historytLineInfo.getLineResult());
	            	
	            	context.startActivity(intent);
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Only the single oldest entry is deleted per call when more than five are stored, so 7 stored
	 * leaves 6 listed.
	 */
	public void update() {
		list = finalDb.findAll(HistorytLineInfo.class);
		Collections.reverse(list);
		if (list.size() > 5) {
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}
		notifyDataSetChanged();
	}


	class ViewHolder {
		TextView tvTitle;
		TextView tvMessage;
		ImageView imagDelete;
	}

}
