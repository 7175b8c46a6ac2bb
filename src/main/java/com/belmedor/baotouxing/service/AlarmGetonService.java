package com.belmedor.baotouxing.service;

import android.content.Context;

/**
 * 上车闹铃: holds the one AlarmGetonManager of the application. It is made on first use, which
 * the screens do on the main thread, so its handlers poll on the main looper. A new Application
 * (a restarted process) gets a new manager.
 */
public class AlarmGetonService {

	private static AlarmGetonManager alarmManager;
	private static Context appContext;

	public static synchronized AlarmGetonManager getAlarmManager(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (alarmManager == null || appContext != app) {
			appContext = app;
			alarmManager = new AlarmGetonManager(app);
		}
		return alarmManager;
	}
}
