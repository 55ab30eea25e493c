/*
 * Posts and cancels the app's status-bar notification, which opens HomeStoryActivity when tapped.
 * Both send methods build it in sendNotification and post it under the single NOTIFICATION_ID. A
 * new notification therefore replaces the one already shown, and cancelNotification removes
 * exactly that one.
 */
package com.obladex.prometheus.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.HomeStoryActivity;

public class NotificationHelper {
	
	/**
	 * The one id shared by every post and by cancelNotification.
	 */
	private static final int NOTIFICATION_ID = 32524;//Use the arbitrary unique number
	
	private static void sendNotification(Context context,String title,String content,boolean autoCancel,boolean sticky) {
		Intent intent = new Intent(context, HomeStoryActivity.class);
		// FLAG_CANCEL_CURRENT with request code 0 cancels the PendingIntent from an earlier post
		// and creates a fresh one.
		PendingIntent pendingIntent =  PendingIntent.getActivity(
	            context, 
	            0, 
	            intent, 
	            PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
	                R.drawable.ic_launcher))
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setTicker(content)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setPriority(Notification.PRIORITY_HIGH)
				.setAutoCancel(autoCancel)
				.build();
		// Sticky adds the no-clear and ongoing flags, so the notification can't be swiped away or
		// removed with clear-all. autoCancel can still remove it on tap.
		if(sticky){
			notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		}
		
		NotificationManager notificationManager = getNotificationManager(context);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	public static void sendStickyNotification(Context context,String title,String content,boolean autoCancel){
		sendNotification(context, title, content, autoCancel, true);
	}
	
	public static void sendNormalNotification(Context context,String title,String content,boolean autoCancel){
		sendNotification(context, title, content, autoCancel, false);
	}
	
	public static void cancelNotification(Context context){
		NotificationManager notificationManager = getNotificationManager(context);
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	public static void cancelAllNotification(Context context){
		NotificationManager notificationManager = getNotificationManager(context);
		// Removes every notification posted by the app, not just NOTIFICATION_ID.
		notificationManager.cancelAll();
	}
	
	private static NotificationManager getNotificationManager(Context context){
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
