/*
 * Posts one status-bar entry for new chat messages while the app is in the background. It always
 * reuses the same id, so each message updates that entry. init must run first to set the context
 * and NotificationManager, or sendNotification returns without posting. notifyNum counts messages
 * since the last reset. An optional provider can supply the text and the launch intent.
 */
package com.mi.mobile.patient.hxbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.mi.mobile.patient.hxutils.CommonUtils;

/**
 * 新消息通知：应用在后台时，在通知栏显示新消息；回到前台（reset）时清除
 */
public class HXNotifier {
	/**
	 * The same id serves for notify, for cancel and as the PendingIntent request code, so each new
	 * notification replaces the previous one.
	 */
	protected static final int NOTIFY_ID = 341;
	protected Context appContext;
	protected NotificationManager notificationManager;
	protected HXNotificationInfoProvider notificationInfoProvider;
	protected int notifyNum = 0;	// 未查看的通知消息数

	public void init(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
		notificationInfoProvider = provider;
	}

	/**
	 * 清除通知及计数
	 */
	public void reset() {
		notifyNum = 0;
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID);
		}
	}

	/**
	 * 收到新消息，由子类决定是否发通知
	 */
	public synchronized void onNewMsg(EMMessage message) {
		// This base version always passes false for foreground, so once init has run, every
		// message is posted.
		sendNotification(message, false);
	}

	/**
	 * 应用在前台时不发通知；在后台时显示 "发送者昵称(alia): 消息摘要"，点击打开应用
	 */
	protected void sendNotification(EMMessage message, boolean isForeground) {
		if (isForeground || appContext == null) {
			return;
		}
		notifyNum++;
		// Text from the provider takes priority. When there is none, the text is the "alia"
		// attribute (or the sender id if it is missing), a colon, and the message digest.
		String text = notificationInfoProvider != null ? notificationInfoProvider.getDisplayedText(message) : null;
		if (text == null) {
			text = message.getStringAttribute("alia", message.getFrom()) + ": "
					+ CommonUtils.getMessageDigest(message, appContext);
		}
		Intent intent = notificationInfoProvider != null ? notificationInfoProvider.getLaunchIntent(message) : null;
		if (intent == null) {
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}
		// FLAG_UPDATE_CURRENT swaps in this message's intent extras, so a tap opens the newest
		// target.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		mBuilder.setTicker(text);
		mBuilder.setContentTitle(title);
		// A single pending message shows its own text. For example, with notifyNum at 3 the
		// content becomes "收到3条新消息", while the ticker still shows the latest message.
		mBuilder.setContentText(notifyNum > 1 ? "收到" + notifyNum + "条新消息" : text);
		mBuilder.setContentIntent(pendingIntent);
		Notification notification = mBuilder.build();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * 由外界提供通知栏显示的内容，方法返回 null 时使用默认内容
	 */
	public interface HXNotificationInfoProvider {
		String getDisplayedText(EMMessage message);

		Intent getLaunchIntent(EMMessage message);
	}
}
