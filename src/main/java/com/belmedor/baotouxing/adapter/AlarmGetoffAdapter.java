/*
 * Binds the stored get-off alarms to rows showing the station name, its distance from the current
 * position, an on/off switch, a reminder-distance picker and a delete action. Each change is
 * written through FinalDb and then AlarmGetoffService is started again. The list passed in is the
 * one edited here, so a deletion also shrinks the activity's data. Distances are measured against
 * AppContext.geoPoint after the stored coordinates are converted.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.AlarmGetoffActivity;
import com.belmedor.baotouxing.base.BaseDialog;
import com.belmedor.baotouxing.dialog.SimpleListDialog;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffAdapter extends BaseAdapter {

	List<AlarmGetoffInfo> data;
	AlarmGetoffActivity context;
	FinalDb fd;
	LayoutInflater inflater;
	LocationManager locManager;
	NetworkInfo netCheck;
	LocationListener locationListener;
	/**
	 * Holds the holder of the row bound most recently, since getView assigns it on every call.
	 */
	ViewHolder holder = null;
	List<String> datas;
	class ViewHolder {
		TextView tvOption;
		TextView tv_distance;
		TextView tv_distance_select;
		TextView tv_delete;
		SwitchButton btnSwitch;
		LinearLayout tv_distance_select_layout;
	}

	public AlarmGetoffAdapter(List<AlarmGetoffInfo> AlarmInfolist, AlarmGetoffActivity alarmSettingActivity) {
		data = AlarmInfolist;
		context = alarmSettingActivity;
		fd = FinalDb.create(alarmSettingActivity);

		inflater = (LayoutInflater) alarmSettingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		locManager = (LocationManager) alarmSettingActivity.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_alarmgetoff, null);
			holder = new ViewHolder();
			holder.tvOption = (TextView) view.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) view.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			holder.tv_distance_select_layout = (LinearLayout) view.findViewById(R.id.tv_distance_select_layout);
			holder.tv_distance_select = (TextView) view.findViewById(R.id.tv_distance_select);
			holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvOption.setText(data.get(position).getStationName());
		// Stored coordinates are decimal-degree strings, and a non-numeric one throws
		// NumberFormatException here. GeoPoint takes integer microdegrees, so 40.654321 becomes
		// 40654321. The point is then converted from WGS-84 to Baidu coordinates before it is
		// measured against AppContext.geoPoint.
		double d_lng = Double.parseDouble(data.get(position).getLng());
		double d_lat = Double.parseDouble(data.get(position).getLat());
		GeoPoint g = new GeoPoint((int) (d_lat * 1E6), (int) (d_lng * 1E6));
		GeoPoint g_b = CoordinateConvert.fromWgs84ToBaidu(g);
		// A null AppContext.geoPoint means there is no current position, so a failure text is
		// shown instead of a distance.
		if (AppContext.geoPoint != null) {
			String distance = DistanceUtil.getDistance(g_b, AppContext.geoPoint) + "";
			// The metre value is cut at the decimal point, not rounded, so 1234.87 shows as 1234.
			distance = distance.substring(0, distance.indexOf("."));
			holder.tv_distance.setText("距离:"+(distance + "米"));
		} else {
			holder.tv_distance.setText("距离:获取失败");
		}
		// 设置按钮
		if (data.get(position).getAlarmSwitch().equals("true")) {
			holder.btnSwitch.setCheck(true);
		} else {
			holder.btnSwitch.setCheck(false);
		}
		// The listener is replaced on every bind, so it writes to the alarm at the row's current
		// position.
		holder.btnSwitch.SetOnChangedListener(new SwitchButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					data.get(position).setAlarmSwitch(true + "");
					fd.update(data.get(position));
				} else {
					data.get(position).setAlarmSwitch(false + "");
					fd.update(data.get(position));
				}
				context.startService(new Intent(context, AlarmGetoffService.class));
				Toast.makeText(context, CheckState ? "开启闹铃" : "关闭闹铃", Toast.LENGTH_SHORT).show();
			}
		});

		// 设置距离下拉菜单
		datas = new ArrayList<String>();
		datas.add("500米");
		datas.add("1000米");
		datas.add("1500米");
		datas.add("2000米");
		datas.add("2500米");

		holder.tv_distance_select.setText("提醒距离: " + data.get(position).getDistance() + "米");
		holder.tv_distance_select_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final SimpleListDialog mDialog = new SimpleListDialog(context);
				mDialog.setTitle("设定提醒距离");
				mDialog.setTitleLineVisibility(View.GONE);
				mDialog.setAdapter(new SimpleListDialogAdapter(context, datas));
				mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
					@Override
					public void onItemClick(int index) {
						holder.tv_distance_select.setText("提醒距离: " + datas.get(index));
						AlarmGetoffInfo alarmGetoffInfo = data.get(position);
						alarmGetoffInfo.setDistance(datas.get(index).replace("米", ""));
						fd.update(alarmGetoffInfo);
						// Rebinding the rows makes every label read the stored distance again.
						notifyDataSetChanged();
						context.startService(new Intent(context, AlarmGetoffService.class));
					}
				});
				mDialog.show();
			}
		});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BaseDialog dialog = BaseDialog.getDialog(context, "提示", "是否删除此闹铃?", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The database record is deleted before the list entry is removed, because
						// the delete needs the object that is still at this position.
						fd.delete(data.get(position));
						data.remove(position);
						notifyDataSetChanged();
						context.startService(new Intent(context, AlarmGetoffService.class));
						// After the last alarm is removed, the activity is asked to refresh
						// through updateUI.
						if (data.size() < 1) {
							context.updateUI();
						}
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		return view;
	}

}
