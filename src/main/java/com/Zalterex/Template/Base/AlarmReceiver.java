/*
 * Turns an alarm broadcast into a posted notification, with the message and numeric id taken from
 * the intent's extras. A per-id flag in private shared preferences can suppress one delivery. On
 * Android 8.0 and later a default-importance channel is created before the notification is built.
 * Tapping the notification opens LoadActivity through a pending intent keyed by the same id, and
 * auto-cancel dismisses the notification on that tap.
 */
package com.Zalterex.Template.Base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Posts the notification of an alarm that UnityPlayerActivity.sendNotification set, unless
 * cancelNotification has marked its id since.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * Every notification goes to this channel, and AlarmReceiverTest checks the posted channel
	 * against this constant.
	 */
	static final String CHANNEL_ID = "notifications";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String message = intent.getStringExtra("alarm_message");
		// A missing id extra reads as 0, so all such alarms share the preference key "0" and
		// notification id 0.
		int id = intent.getIntExtra("idNotification", 0);
		// A cancelled id posts nothing once, and its mark is cleared so it can be scheduled again.
		SharedPreferences settings = context.getSharedPreferences("notifikacijaCancel",Context.MODE_PRIVATE);
		String key = Integer.toString(id);
		if(settings.getBoolean(key, false))
		{
			// commit() writes synchronously, so the flag is gone before onReceive returns and the
			// next alarm with this id posts normally.
			settings.edit().remove(key).commit();
			return;
		}
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating a channel that already exists only refreshes its name, so calling this on
			// every alarm still leaves one channel.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
			builder = new Notification.Builder(context);
		Intent open = new Intent(context, LoadActivity.class);
		// The id doubles as request code, so each id gets its own pending intent.
		// FLAG_UPDATE_CURRENT refreshes an existing one, and a mutability flag is required when
		// targeting Android 12 or later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle(context.getString(R.string.app_name))
			.setContentText(message)
			.setSmallIcon(R.drawable.app_icon)
			.setContentIntent(contentIntent)
			.setAutoCancel(true);
		// Posting again under the same id replaces any notification still showing for it.
		notificationManager.notify(id, builder.build());
	}
}
