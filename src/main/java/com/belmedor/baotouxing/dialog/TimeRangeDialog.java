/*
 * Builds a dialog with two 24-hour time pickers for a start and an end time. The confirm button
 * compares both as minutes since midnight and, if the start is not earlier, shows a toast and
 * leaves the dialog open. Otherwise it formats each time as zero-padded "HH:mm", passes both to
 * the listener if one is set, and dismisses. setValues preloads the pickers from "H:mm" strings,
 * and the two static timeChange helpers convert between a minute count and that text form.
 */
package com.belmedor.baotouxing.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseDialog;

public class TimeRangeDialog extends BaseDialog{
	
	private TimePicker timePicker1;
	private TimePicker timePicker2;
	private OnConfirmListener onConfirmListener;
	private Context appcontext;
	
	public TimeRangeDialog(Context context) {
		super(context);
		this.appcontext = context;
		View view=LayoutInflater.from(context).inflate(R.layout.timerview, null);
		this.timePicker1=(TimePicker) view.findViewById(R.id.timePicker1);
		this.timePicker2=(TimePicker) view.findViewById(R.id.timePicker2);
		this.timePicker1.setIs24HourView(true);
		this.timePicker2.setIs24HourView(true);
		this.setDialogContentView(view);
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Equal times are rejected too: 08:30 against 08:30 gives 510 >= 510.
				if(timePicker1.getCurrentHour()*60+timePicker1.getCurrentMinute()>=timePicker2.getCurrentHour()*60+timePicker2.getCurrentMinute()){
					Toast.makeText(appcontext, "起始时间需小于结束时间", Toast.LENGTH_SHORT).show();
				}else{
					if(onConfirmListener!=null){
						String startHour=timePicker1.getCurrentHour()+"";
						// Pads single digits so the output is always two digits, for example hour
						// 7 becomes "07".
						if(startHour.length()==1)startHour="0"+startHour;
						String startMinute=timePicker1.getCurrentMinute()+"";
						if(startMinute.length()==1)startMinute="0"+startMinute;
						
						String endHour=timePicker2.getCurrentHour()+"";
						if(endHour.length()==1)endHour="0"+endHour;
						String endMinute=timePicker2.getCurrentMinute()+"";
						if(endMinute.length()==1)endMinute="0"+endMinute;
						
						// Receives values such as "07:05" and "18:30".
						onConfirmListener.onnConfirmClick(startHour+":"+startMinute,endHour+":"+endMinute);
					}
					// A valid range closes the dialog even when no listener has been set.
					dismiss();
				}
			}
		});
		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}
	/**
	 * 数据初始化
	 * @param minValue
	 * @param maxValue
	 */
	public void setValues(String minValue,String maxValue){
		// Expects at least two colon-separated numeric parts; fewer parts throw
		// ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
		String[] start=minValue.split(":");
		timePicker1.setCurrentHour(Integer.parseInt(start[0]));
		timePicker1.setCurrentMinute(Integer.parseInt(start[1]));
		
		String[] end=maxValue.split(":");
		timePicker2.setCurrentHour(Integer.parseInt(end[0]));
		timePicker2.setCurrentMinute(Integer.parseInt(end[1]));
	}
	public void setOnConfirmListener(OnConfirmListener onConfirmListener){
		this.onConfirmListener=onConfirmListener;
	}
	
	public interface OnConfirmListener{
		public void onnConfirmClick(String startTime,String endTime);
	}
	
	/**
	 * Example: 545 gives "09" and "05", so "09:05"; values of 1440 or more are not wrapped, so
	 * 1500 gives "25:00".
	 */
	public static String timeChange(int m){
		String hour=(m/60)+"";
		if(hour.length()<2)hour="0"+hour;
		String minute=(m%60)+"";
		if(minute.length()<2)minute="0"+minute;
		return hour+":"+minute;
	}
	
	/**
	 * Inverse of the int version: "09:05" gives 9*60+5 = 545.
	 */
	public static int timeChange(String time){
		String[] str=time.split(":");
		return Integer.parseInt(str[0])*60+Integer.parseInt(str[1]);
	}
}
