/*
 * Lists saved TrafficInfo places newest first, by reversing the store's order, with one extra
 * clear-all row at the end when any exist. update reloads the list from FinalDb and trims it. The
 * clear row's handler and the constructor both call it. Tapping a place broadcasts it with
 * startOrEnd to busChangeFragment, then finishes TransferChooseActivity 100 ms later. Each row's
 * delete icon removes that single entry from the store and from the list.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.TransferChooseActivity;
import com.belmedor.baotouxing.base.ActivityStackControlUtil;
import com.belmedor.baotouxing.info.TrafficInfo;
import com.belmedor.baotouxing.util.Constants;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HisLocationInfoAdapter extends BaseAdapter {
	private List<TrafficInfo> list;
	private Context context;
	LayoutInflater inflater;
	private FinalDb finalDb;
	
	/**
	 * Opaque flag passed through unchanged in the broadcast as startorend.
	 */
	private int startOrEnd;

    public HisLocationInfoAdapter(Context context, int startOrEnd) {
		this.context = context;
		this.startOrEnd = startOrEnd;
		finalDb = FinalDb.create(context);
		update();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * One extra row for the clear button: 3 places give 4 rows, with positions 0 to 2 as places
	 * and 3 as the clear row. No places gives 0 rows, so there is no clear row.
	 */
	public int getCount() {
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
					// Deletes every listed entry from the store, then update reloads whatever
					// remains.
					for(TrafficInfo trafficInfo : list){
						finalDb.delete(trafficInfo);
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
			
			holder.tvTitle.setText(list.get(position).getName());
			holder.tvMessage.setVisibility(View.GONE);
						
			holder.imagDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The entry is deleted from the store and from the list at the same index, so
					// the list matches the store without a reload.
					finalDb.delete(list.get(position));
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Constants.updateBroadcast);
					intent.putExtra("fragmenttag", "busChangeFragment");
					intent.putExtra("startorend", startOrEnd);
					intent.putExtra("name", list.get(position));
					context.sendBroadcast(intent);
					
					// The Handler is bound to the thread running the click, and it finishes
					// TransferChooseActivity 100 ms after the broadcast is sent.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(TransferChooseActivity.class);
						}
					}, 100);
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Reversing the stored order puts the newest place first. Above ten entries, only the oldest
	 * is deleted per call, so 12 stored leaves 11 listed.
	 */
	public void update() {
		list = finalDb.findAll(TrafficInfo.class);
		Collections.reverse(list);
		if (list.size() > 10) {
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}
		notifyDataSetChanged();
	}


	class ViewHolder {
		public ImageView icon;
		TextView tvTitle;
		TextView tvMessage;
		ImageView imagDelete;
	}

}
