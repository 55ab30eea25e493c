/*
 * Turns an advertisement push into a system notification. handle picks the tap target and builds
 * the notification with the icon and default title from PushDataHandler. It then posts the
 * notification under the id it was given, so a later push with the same id replaces the earlier
 * one.
 */
package com.obladex.prometheus.common.pushnotification.handler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusIntent;
import com.obladex.prometheus.common.pushnotification.NotificationModel;

/**
 * Posts an advertisement; tapping it opens the advertised page, or the app when there is none.
 */
public class AdHandler extends PushDataHandler {

    public AdHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(NotificationModel notificationModel, int notificationId) {
        // A null or empty url falls back to launching the app; otherwise the url opens in whatever
        // app handles ACTION_VIEW for it.
        Intent intent = TextUtils.isEmpty(notificationModel.getUrl())
                ? PrometheusIntent.getLaunchAppIntent(mContext)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(notificationModel.getUrl()));
        // The title falls back to the default when missing, but the message is used as it is, null
        // included.
        String title = TextUtils.isEmpty(notificationModel.getTitle()) ? getDefaultTitle() : notificationModel.getTitle();
        // Using notificationId as the PendingIntent request code keeps each notification's tap
        // intent apart. FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent
        // with the same id and intent, and FLAG_IMMUTABLE stops the receiving side from changing
        // it. No sound or vibration defaults are set here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setLargeIcon(getRightSizeLargeIcon(getDefaultLargeIcon()))
                .setSmallIcon(R.drawable.ic_system_notification_evlaria)
                .setContentTitle(title)
                .setContentText(notificationModel.getMessage())
                .setTicker(notificationModel.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationModel.getMessage()))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown updates that notification instead of adding a
        // new one.
        manager.notify(notificationId, builder.build());
    }
}
