/*
 * Lists the saved boarding alarms that AlarmGetonService returns and lets each row be edited in
 * place. Each row shows the station, the line and its direction, and an on/off switch that resumes
 * or stops that alarm through the service. Each row also has a picker for how many stations ahead
 * to alert, a start–end time range, and a delete button that asks for confirmation first. The list
 * object fetched in the constructor is read on every redraw, and edits change those AlarmGetonInfo
 * objects directly before notifyDataSetChanged rebuilds the rows. After a delete leaves no rows,
 * the adapter calls back into the hosting AlarmGetonActivity.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.AlarmGetonActivity;
import com.belmedor.baotouxing.base.BaseDialog;
import com.belmedor.baotouxing.dialog.SimpleListDialog;
import com.belmedor.baotouxing.dialog.TimeRangeDialog;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.service.AlarmGetonService;
import com.belmedor.baotouxing.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AlarmGetonAdapter extends BaseAdapter {
	/**
	 * This single holder field is shared by every getView call; each call assigns it before using
	 * it.
	 */
	ViewHolder holder = null;
	List<AlarmGetonInfo> data;
	LayoutInflater inflater;
	Context context;
	List<String> datas;

	public AlarmGetonAdapter(Context context) {
		// The list is fetched only once, here; getCount treats a null result as zero rows.
		data = AlarmGetonService.getAlarmManager(context).getAlarmGetonInfos();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the row index boxed as an Integer, not the AlarmGetonInfo, so callers
		// wanting the record must index data themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_alarmgeton, null);
			holder = new ViewHolder();
			holder.tvOption = (TextView) convertView
					.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) convertView
					.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_stationcount_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_stationcount_select_layout);
			holder.tv_stationcount_select = (TextView) convertView
					.findViewById(R.id.tv_stationcount_select);
			holder.tv_time_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_time_select_layout);
			holder.tv_time_select = (TextView) convertView
					.findViewById(R.id.tv_time_select);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups
			// below.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.tvOption.setText(data.get(position).getStationName());
		holder.tv_distance.setText(data.get(position).getLineName() + "  开往:"
				+ data.get(position).getOrientationInfo());
		// The switch is set to the stored state before this position's listener is attached, and
		// the listener is replaced on every bind so it acts on the current position.
		if (data.get(position).getAlarmSwitch())
			holder.btnSwitch.setCheck(true);
		else
			holder.btnSwitch.setCheck(false);
		holder.btnSwitch
				.SetOnChangedListener(new SwitchButton.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						// The record is updated before the service call, so resumeAlarm and
						// stopAlarm receive the new switch value.
						data.get(position).setAlarmSwitch(CheckState);
						if (CheckState)
							AlarmGetonService
									.getAlarmManager(context)
									.resumeAlarm(data.get(position));
						else
							AlarmGetonService
									.getAlarmManager(context)
									.stopAlarm(data.get(position));
						Toast.makeText(context,
								(CheckState ? "开启闹铃" : "关闭闹铃"),
								Toast.LENGTH_SHORT).show();
					}
				});
		// Five choices are rebuilt on each bind; each is a number followed by 站 so it can be
		// parsed back into a station count.
		datas = new ArrayList<String>();
		datas.add("1站");
		datas.add("2站");
		datas.add("3站");
		datas.add("4站");
		datas.add("5站");
		holder.tv_stationcount_select.setText("提前提醒:"
				+ data.get(position).getStationCount() + "站");
		holder.tv_stationcount_select_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SimpleListDialog mDialog = new SimpleListDialog(context);
						mDialog.setTitle("设定提前提醒");
						mDialog.setTitleLineVisibility(View.GONE);
						mDialog.setAdapter(new SimpleListDialogAdapter(context,
								datas));
						mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
							public void onItemClick(int p) {
								AlarmGetonInfo alarmInfo = data.get(position);
								
								// Stripping 站 turns the chosen text back into an int, e.g. p = 2
								// gives "3站", which becomes 3; only the in-memory record is
								// changed before the redraw.
								alarmInfo.setStationCount(Integer.parseInt(datas
										.get(p).replace("站", "")));
								notifyDataSetChanged();
							}
						});
						mDialog.show();

					}
				});
		// The row shows the stored times joined by a hyphen, start first.
		holder.tv_time_select.setText(data.get(position).getStartTime() + "-"
				+ data.get(position).getEndTime());
		holder.tv_time_select_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeRangeDialog mDialog = new TimeRangeDialog(context);
				mDialog.setTitle("设置时间段");
				// The dialog opens on the current range, and confirming writes both bounds to the
				// record with no service call.
				mDialog.setValues(data.get(position).getStartTime(), data.get(
						position).getEndTime());
				mDialog.setOnConfirmListener(new TimeRangeDialog.OnConfirmListener() {

					@Override
					public void onnConfirmClick(String minValue, String maxValue) {
						data.get(position).setStartTime(minValue);
						data.get(position).setEndTime(maxValue);

						notifyDataSetChanged();
					}
				});
				mDialog.show();
			}
		});

		holder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseDialog dialog = BaseDialog.getDialog(context, "提示",
						"是否删除此闹铃?", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The alarm is removed through the service, and then the rows are
								// redrawn from data.
								AlarmGetonService.getAlarmManager(context).removeAlarm(data.get(position));
								notifyDataSetChanged();
								// The cast requires this adapter to have been created with an
								// AlarmGetonActivity as its context.
								if(data.size()<1)
									((AlarmGetonActivity)context).updateUI();
							}
						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				dialog.show();
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so they are looked up only when the row is first inflated.
	 */
	class ViewHolder {
		TextView tvOption;
		SwitchButton btnSwitch;// 闹铃开关
		TextView tv_distance;// 线路及方向
		LinearLayout tv_stationcount_select_layout;// 站点数选择布局
		TextView tv_stationcount_select;// 站点数
		LinearLayout tv_time_select_layout;//时间选择布局
		TextView tv_time_select;// 时间段选择
		TextView tv_delete;// 删除
		
	}
}
