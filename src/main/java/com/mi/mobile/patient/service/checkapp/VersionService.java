/*
 * A started service that can't be bound and only keeps an ongoing notification up. onStartCommand
 * posts it under NOTIFY_ID, and onDestroy cancels the same id.
 */
package com.mi.mobile.patient.service.checkapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * 后台下载更新：CheckUpdate 的下载线程继续下载安装包，本服务在下载期间显示常驻通知，停止时移除。
 */
public class VersionService extends Service {

	/**
	 * Reusing one id makes repeated starts replace the notification instead of adding more.
	 */
	private static final int NOTIFY_ID = 1001;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle("病友帮")
				.setContentText("正在后台下载新版本")
				.setOngoing(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
		// The system does not recreate the service after killing its process.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
