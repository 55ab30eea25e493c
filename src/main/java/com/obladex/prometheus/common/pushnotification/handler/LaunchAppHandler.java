/*
 * Posts a push message as a system notification that opens the app when tapped. handle first drops
 * a null model or one with an empty message. It then builds the notification with
 * PushDataHandler's icon and default title and posts it under the given id.
 */
package com.obladex.prometheus.common.pushnotification.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusIntent;
import com.obladex.prometheus.common.pushnotification.NotificationModel;
import com.obladex.prometheus.common.utils.MLog;

/**
 * Posts any other message; tapping it opens the app. A push without a readable message is dropped.
 */
public class LaunchAppHandler extends PushDataHandler {

    public LaunchAppHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(NotificationModel notificationModel, int notificationId) {
        // A null model, which NotificationParser returns for a missing or non-JSON message, is
        // dropped along with empty text, so no blank notification appears.
        if (notificationModel == null || TextUtils.isEmpty(notificationModel.getMessage())) {
            MLog.w("LaunchAppHandler", "Push without a message dropped");
            return;
        }
        Intent intent = PrometheusIntent.getLaunchAppIntent(mContext);
        // A null or empty title is replaced by the handler's default title.
        String title = TextUtils.isEmpty(notificationModel.getTitle()) ? getDefaultTitle() : notificationModel.getTitle();
        // DEFAULT_ALL turns on the default sound, vibration and lights, which AdHandler leaves
        // off. The notification id doubles as the PendingIntent request code, so notifications
        // under different ids keep separate tap intents.
        Notification notification = new NotificationCompat.Builder(mContext)
                .setLargeIcon(getRightSizeLargeIcon(getDefaultLargeIcon()))
                .setSmallIcon(R.drawable.ic_system_notification_evlaria)
                .setContentTitle(title)
                .setContentText(notificationModel.getMessage())
                .setTicker(notificationModel.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationModel.getMessage()))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing an id replaces the notification already shown under it.
        manager.notify(notificationId, notification);
    }
}
