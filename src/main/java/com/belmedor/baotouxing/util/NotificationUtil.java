/*
 * Posts and clears the app's alarm notifications: addNotificaction builds one on a high-importance
 * "alarm" channel and posts it, and cancel removes every notification this app has shown.
 */
package com.belmedor.baotouxing.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.belmedor.baotouxing.R;

import java.util.Random;

public class NotificationUtil {

	/**
	 * 发送通知信息
	 * @param context
	 * @param titile
	 * @param content
	 */
	public static void addNotificaction(Context context,String titile,String content) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建一个Notification通知对象
		Notification notification = new Notification();
		// 設置顯示在手機最上邊狀態欄的圖標
		notification.icon = R.drawable.icon;
		// 當當前的notification被放到狀態欄上的時候，提示內容
		notification.tickerText = "闹铃提醒";
		// 手機震動提示
		long[] vir = { 0, 100, 200, 300 };
		// Android reads this array as alternating wait/vibrate times in milliseconds: no delay,
		// vibrate 100, pause 200, vibrate 300.
		notification.vibrate = vir;
		// 提示音
		notification.sound=Uri.parse("android.resource://" + context.getPackageName() + "/"
				+ R.raw.alarm);
		// The "alarm" channel has to exist before notify is called; registering the same id again
		// on later calls keeps one channel rather than adding another.
		manager.createNotificationChannel(new android.app.NotificationChannel("alarm", "闹铃提醒", NotificationManager.IMPORTANCE_HIGH));
		// The first Notification only holds the values set above; this builder reads them back and
		// its result replaces it.
		notification = new Notification.Builder(context, "alarm").setSmallIcon(notification.icon).setTicker(notification.tickerText)
				.setVibrate(notification.vibrate).setSound(notification.sound).setContentTitle(titile).setContentText(content).build();
		// A fresh random id per call means each alarm usually appears as its own entry; an id that
		// happens to repeat replaces the earlier entry instead.
		manager.notify(new Random().nextInt(), notification);
	}

	public static void cancel(Context context){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);    
	     notificationManager.cancelAll();
	     
	}
	
}
