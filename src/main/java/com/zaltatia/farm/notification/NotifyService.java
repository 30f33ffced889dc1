/*
 * Runs only as a started service, since binding returns null. For change_notification it walks the
 * stored rows in time order. It posts and deletes each row whose time has passed, and at the first
 * future row it sets a wakeup alarm that starts this service again with the same action.
 * stop_notification cancels that alarm, removes every posted notification and stops the service.
 */
package com.zaltatia.farm.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * change_notification posts what is due and sets an alarm for the next one; stop_notification
 * cancels the alarm and the posted notifications.
 */
public class NotifyService extends Service {
	static final String CHANNEL = "notify";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent change = new Intent(this, NotifyService.class).setAction("change_notification");
		// Both actions build the same intent and request code, so the cancel in stop_notification
		// matches the alarm set here. A new alarm on this pending intent also replaces the earlier
		// one instead of adding another.
		PendingIntent next = PendingIntent.getService(this, 0, change, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String action = intent == null ? null : intent.getAction();
		if ("change_notification".equals(action)) {
			NotifyAdapter adapter = new NotifyAdapter(this).open();
			for (NotifyItem item : adapter.getAllNotification()) {
				if (item.getLong("_time") > System.currentTimeMillis()) {
					// The break leaves the remaining rows stored; the alarm brings them back on a
					// later run.
					alarms.set(AlarmManager.RTC_WAKEUP, item.getLong("_time"), next);
					break;
				}
				notifications.notify(item.getInt("_id"), build(notifications, item));
				adapter.deleteNotification(item);
			}
			adapter.close();
		} else if ("stop_notification".equals(action)) {
			alarms.cancel(next);
			notifications.cancelAll();
			stopSelf();
		}
		// Not sticky: once the process dies, only the alarm starts the service again.
		return START_NOT_STICKY;
	}

	private Notification build(NotificationManager notifications, NotifyItem item) {
		CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notifications.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
		return builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title)
				.setContentText(item.getContentText()).setAutoCancel(true).build();
	}
}
