/*
 * Background service that watches stored get-off alarms and notifies the user when the current
 * location comes near a station. onStart reloads the alarms whose switch is the text 'true' and
 * starts a poll loop on the handler. Each pass measures the distance from AppContext.geoPoint to
 * every alarm's point; an alarm within range is notified, switched off in the database and dropped
 * from the list. The loop re-arms every 5000 ms until onDestroy, or an onStart with no switched-on
 * alarms, cancels it.
 */
package com.belmedor.baotouxing.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.util.NotificationUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffService extends Service {

	private List<AlarmGetoffInfo> list;
	private Handler handler;
	private FinalDb finalDb;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		finalDb = FinalDb.create(this);
		
		initHander();

	}
	private void initHander() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				for (int i = 0; i < list.size(); i++) {
					AlarmGetoffInfo alarmInfo = list.get(i);

					// Stored degree strings become micro-degrees for GeoPoint, e.g. "40.5" becomes
					// 40500000, then are converted from WGS84 to Baidu coordinates before
					// measuring.
					GeoPoint geoPoint = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int)(Double.parseDouble(alarmInfo.getLat()) * 1E6), (int)(Double.parseDouble(alarmInfo.getLng()) * 1E6)));

					if (AppContext.geoPoint != null) {
						String distance =( DistanceUtil.getDistance(geoPoint, AppContext.geoPoint)+"");
						if (distance == null) {
							distance = "0";
						}
						// With no distance set on the alarm, the threshold is 1000.
						if (Double.parseDouble(distance) < Double.parseDouble(alarmInfo.getDistance() == null?"1000":alarmInfo.getDistance())) {
							NotificationUtil.addNotificaction(AlarmGetoffService.this, "到站提醒", alarmInfo.getStationName()+"到了");
							
							alarmInfo.setAlarmSwitch("false");		//关掉闹铃
							finalDb.update(alarmInfo);
							// Stepping i back keeps the next alarm, which shifts into slot i, from
							// being skipped.
							list.remove(i--);
						}
					}
				}
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
		};
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
	}

	@Override
	public void onStart(Intent intent, int startId) {

		list = finalDb.findAllByWhere(AlarmGetoffInfo.class, "alarmSwitch = 'true'");
		if (handler == null) {
			initHander();
		}
		if (list.size() > 0) {
			handler.sendEmptyMessageDelayed(0, 5000);
		}else {
			handler.removeMessages(0);
		}
		
	}
	private int getTime(double i) {
		
        if (i >= 30000) {
            return 3000;
        } else if (i >= 20000 && i < 30000) {
            return 1800;
        } else if (i >= 10000 && i < 20000) {
            return 600;
        } else if (i >= 5000 && i < 10000) {
            return 300;
        } else if (i >= 2000 && i < 5000) {
            return 120;
        }else{
        	return -1;
        }
	}
}
