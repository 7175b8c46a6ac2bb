/*
 * Lists the stations of one line and saves a bus-wait entry for the tapped station. The new
 * BusWaitInfo takes its direction from lineInfo, its line name from the constructor, its 1-based
 * stop number from the row, and its end station from the line's last stop. Saving is refused at
 * ten or more stored entries, or when the same line, station and end station are already stored.
 * After saving, a broadcast asks busWaitFragment to refresh, and the activity closes.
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
import com.belmedor.baotouxing.info.BusWaitInfo;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.util.Constants;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class BusWaitAddAdapter extends BaseAdapter {
	private LineInfo lineInfo;
	LayoutInflater inflater;
	Activity context;
	private String linename;

	public BusWaitAddAdapter(LineInfo lineInfo,String linename,Activity context) {
		this.linename=linename;
		this.context = context;
		this.lineInfo=lineInfo;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Swaps in another line's stations, for example the other direction, and redraws the list.
	 */
	public void setLineInfo(LineInfo lineInfo) {
		this.lineInfo=lineInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// lineInfo and its station list must be non-null, since they are read here without a
		// check.
		return lineInfo.getStations().size();
	}

	@Override
	public Object getItem(int position) {
		return lineInfo.getStations().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if( convertView==null ){
			convertView=inflater.inflate(R.layout.adapter_buswait_add, null);
			holder=new ViewHolder();
			
			holder.tvTitle=(TextView) convertView.findViewById(R.id.textView);//站点名称
			
			convertView.setTag(holder);
		} else
			holder=(ViewHolder) convertView.getTag();
		
		holder.tvTitle.setText(lineInfo.getStations().get(position).getStationName());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusWaitInfo busWaitInfo=new BusWaitInfo();
				busWaitInfo.setIsUpDown(lineInfo.getIsUpDown());
				busWaitInfo.setLinename(linename);
				busWaitInfo.setStationName(lineInfo.getStations().get(position).getStationName());
				// Stop numbers are 1-based, so the first row (position 0) is saved as stop 1.
				busWaitInfo.setStationNum(position+1);
				// The end station is always the last entry of the current station list.
				busWaitInfo.setEndStationName(lineInfo.getStations().get(lineInfo.getStations().size()-1).getStationName());
				if(FinalDb.create(context).findAll(BusWaitInfo.class).size() >= 10)
					Toast.makeText(context, "候车不能超过10个", android.widget.Toast.LENGTH_LONG).show();
				else if(isSaved(busWaitInfo))
					Toast.makeText(context, "已添加", android.widget.Toast.LENGTH_SHORT).show();
				else {
					FinalDb.create(context).save(busWaitInfo);
					Toast.makeText(context, "添加站点成功", Toast.LENGTH_SHORT).show();
					
					// The fragmenttag extra names which fragment receivers of this broadcast
					// should update.
					Intent intent=new Intent(Constants.updateBroadcast);
					intent.putExtra("fragmenttag", "busWaitFragment");
					context.sendBroadcast(intent);
					
					// finish is posted to the main thread and runs 100 ms after the toast and the
					// broadcast.
					new Handler().postDelayed(new Runnable(){
						   public void run() {
						        context.finish();
						    }
					 }, 100);
				}
			}

		});
		return convertView;
	}
	
	private boolean isSaved(BusWaitInfo busWaitInfo) {
		// Any stored entry with the same line name, station name and end station counts as already
		// added, whatever its direction or stop number.
		List<BusWaitInfo> list=FinalDb.create(context).findAllByWhere(BusWaitInfo.class, "linename ='"+escapeSql(busWaitInfo.getLinename())+"'"+" and stationName='"+escapeSql(busWaitInfo.getStationName())+"' and endStationName='"+escapeSql(busWaitInfo.getEndStationName())+"'");
		if(list.size()>0)
			return true;
		return false;
	}

	// 转义单引号，防止拼接的查询条件被破坏
	private static String escapeSql(String value) {
		// Each single quote is doubled, e.g. O'Hare becomes O''Hare; a null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	class ViewHolder{
		TextView tvTitle;
	}

}
