/*
 * Lists the stations a boarding alarm can be set for, and adds an alarm when a row is tapped.
 * Before adding, it reads the stored AlarmGetonInfo records through FinalDb and refuses when five
 * are already saved or when the station is already saved on the same line. Otherwise it hands the
 * record to AlarmGetonService, shows a toast and closes the hosting activity.
 */
package com.belmedor.baotouxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.service.AlarmGetonService;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class AlarmGetonInsertAdapter extends BaseAdapter {
	private ArrayList<AlarmGetonInfo> list;
	LayoutInflater inflater;
	Activity context;

	public AlarmGetonInsertAdapter(ArrayList<AlarmGetonInfo> alarmInfos,
			Activity context) {
		this.context = context;
		setList(alarmInfos);
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A null list becomes an empty one, so getCount and getItem never dereference null.
	 */
	private void setList(ArrayList<AlarmGetonInfo> list) {
		if( list!=null )
			this.list=list;
		else
			this.list=new ArrayList<AlarmGetonInfo>();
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
		if( convertView==null ){
			convertView=inflater.inflate(R.layout.adapter_alarm_insert, null);
			holder=new ViewHolder();
			
			holder.tvTitle=(TextView) convertView.findViewById(R.id.textView1);//站点名称
			
			convertView.setTag(holder);
		} else
			holder=(ViewHolder) convertView.getTag();
		
		holder.tvTitle.setText(list.get(position).getStationName());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmGetonInfo alarmInfo = list.get(position);
				// The limit check uses equality, so adding is blocked when exactly five alarms are
				// stored.
				if(FinalDb.create(context).findAll(AlarmGetonInfo.class).size()== 5)
					Toast.makeText(context, "上车提醒不能超过5个", android.widget.Toast.LENGTH_LONG).show();
				else if(isSaved(alarmInfo))
					Toast.makeText(context, "此站点已添加", android.widget.Toast.LENGTH_LONG).show();
				else {
					AlarmGetonService.getAlarmManager(context).addNewAlarm(alarmInfo);
					Toast.makeText(context, "添加闹铃成功", Toast.LENGTH_LONG).show();
					
					// The Handler is created on the UI thread inside onClick, so finish runs on
					// the main thread 100 ms after the toast is shown.
					new Handler().postDelayed(new Runnable(){
						   public void run() {
						        context.finish();
						    }
					 }, 100);
				}
			}

			private boolean isSaved(AlarmGetonInfo alarmInfo) {
				// A stored alarm counts as a duplicate only when its station id matches and the
				// line names match after 路 is removed from both, e.g. "12路" and "12" are equal.
				AlarmGetonInfo savedAlarm=FinalDb.create(context).findById(alarmInfo.getStationId(), AlarmGetonInfo.class);
				if( savedAlarm!=null ){
					if(savedAlarm.getLineName().replace("路", "").equals(alarmInfo.getLineName().replace("路", "")))
						return true;
				}
				return false;
			}
			
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTitle;
	}

}
