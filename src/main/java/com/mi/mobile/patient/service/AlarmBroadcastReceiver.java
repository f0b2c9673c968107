/*
 * Handles the Action.Alarm broadcast by showing a toast and posting a notification. The
 * notification opens SuccessfulCaseDetailActivity and passes on the case_id and room_id extras
 * from the alarm intent. Other actions are ignored.
 */
package com.mi.mobile.patient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("Action.Alarm".equals(intent.getAction())){
			Toast.makeText(context, "病友帮提醒：您有新的通知消息！", Toast.LENGTH_LONG).show();
			
			NotificationManager notificationManager = (NotificationManager) 
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = 
					new NotificationCompat.Builder(context)  
					.setSmallIcon(context.getApplicationInfo().icon)  
					.setWhen(System.currentTimeMillis())  
					.setAutoCancel(true);
			mBuilder.setTicker("病友帮视频直播秀提醒");
			mBuilder.setContentTitle("病友帮视频直播秀提醒");
			mBuilder.setContentText("病友帮视频直播秀提醒");
			
			Intent intentAct = new Intent(context, SuccessfulCaseDetailActivity.class);
			// The activity is started from a receiver context, which has no task of its own, so it
			// needs a new task.
			intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentAct.putExtra("case_id", intent.getStringExtra("case_id"));
			intentAct.putExtra("room_id", intent.getStringExtra("room_id"));
			// Request code 100 with FLAG_UPDATE_CURRENT means a later alarm replaces the extras of
			// any pending intent still outstanding. FLAG_ONE_SHOT lets it be used once.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intentAct,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.build();
			
			// The fixed id 100 means a later alarm replaces the earlier notification instead of
			// adding a second one.
			notificationManager.notify(100, notification);
		}
	}

}
