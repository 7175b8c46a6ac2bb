package com.belmedor.baotouxing.service;

import android.content.Context;

/**
 * 上车闹铃: holds the one AlarmGetonManager of the application. It is made on first use, which
 * the screens do on the main thread, so its handlers poll on the main looper.
 */
public class AlarmGetonService {

	private static AlarmGetonManager alarmManager;

	public static synchronized AlarmGetonManager getAlarmManager(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (alarmManager == null) {
			alarmManager = new AlarmGetonManager(app);
		}
		return alarmManager;
	}
}
