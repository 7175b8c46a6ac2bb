/*
 * Lists candidate stations for a get-off alarm. Tapping one stores it through FinalDb, unless five
 * alarms are already stored or one with the same station name exists. After a save it starts
 * AlarmGetoffService and closes the activity shortly after.
 */
package com.belmedor.baotouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.service.AlarmGetoffService;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffInsertAdapter extends BaseAdapter {
	Activity context;
	LayoutInflater inflater;
	private ArrayList<AlarmGetoffInfo> list;


	public AlarmGetoffInsertAdapter(ArrayList<AlarmGetoffInfo> list, Activity context){
		this.context = context;
		setList(list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * A null list becomes an empty one, so the adapter shows zero rows instead of failing.
	 */
	private void setList(ArrayList<AlarmGetoffInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<AlarmGetoffInfo>();
		}
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_alarm_insert, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.tvTitle.setText(list.get(position).getStationName());
        
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlarmGetoffInfo alarmInfo = list.get(position);
				// All stored alarms are counted, and the add is refused when exactly five are
				// stored, matching the limit the toast states.
				List<AlarmGetoffInfo> alarmInfos = FinalDb.create(context).findAll(AlarmGetoffInfo.class);
				if(alarmInfos.size() == 5){
					Toast.makeText(context, "下车提醒不能超过5个",Toast.LENGTH_LONG).show();
					return;
				}
				// Duplicates are matched by station name only, so a station with the same name at
				// other coordinates is also refused.
				if(isSaved(alarmInfo.getStationName())){
					Toast.makeText(context, "此站点已添加",Toast.LENGTH_LONG).show();
				}else{
					FinalDb.create(context).save(alarmInfo);
					context.startService(new Intent(context, AlarmGetoffService.class));
					
					Toast.makeText(context, "添加闹铃成功",Toast.LENGTH_LONG).show();
					// The activity finishes 100 ms after the save, through a Handler created on
					// the UI thread.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							context.finish();
						}
					}, 100);
				}
			}

			private boolean isSaved(String stationName) {
				// single quotes are doubled so the name stays a literal inside the where clause
				String escapedName = String.valueOf(stationName).replace("'", "''");
				List<AlarmGetoffInfo> alarmInfos = FinalDb.create(context).findAllByWhere(AlarmGetoffInfo.class, "stationName= '" + escapedName + "'");
				// Any number of matching rows, one or more, counts as already saved.
				if(alarmInfos.size()>0){
					return true;
				}else{
					return false;
				}
			}
		});
		return view;
	}
	class ViewHolder {
		TextView tvTitle;
	}
}
