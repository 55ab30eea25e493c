/*
 * Turns a friend-request push into a system notification with Accept and Ignore actions. Without
 * an avatar, it posts at once, using the launcher icon and the app name as title. With an avatar,
 * it first fetches the image on a background AsyncTask and posts from onPostExecute, using the
 * handle as title. If the fetch yields nothing, it falls back to the default icon. In both paths
 * the body is the message with the handle removed, and the full message is the ticker.
 */
package com.obladex.prometheus.common.pushnotification.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusIntent;
import com.obladex.prometheus.common.pushnotification.NotificationModel;
import com.obladex.prometheus.common.utils.PrometheusUtils;

public class FriendRequestHandler extends PushDataHandler {

    public FriendRequestHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(NotificationModel notificationModel, int notificationId) {
        if(TextUtils.isEmpty(notificationModel.getAvatar())){
            // Example: message "h1 sent you a request" with handle "h1" gives the body " sent you
            // a request"; the leading space is kept.
            postFriendRequestNotification(getDefaultLargeIcon(),
                                        getDefaultTitle(),
                                        notificationModel.getMessage().replace(notificationModel.getHandle(), ""),
                                        notificationModel.getMessage(),
                                        notificationModel.getUid(),
                                        notificationId);
        }else{
            new DownloadImageTask(notificationModel, notificationId).execute();
        }
    }

    /**
     * Posts under notificationId, so a later post with the same id replaces this one. All three
     * PendingIntents use that id as request code. The two broadcasts stay distinct because their
     * actions differ. FLAG_UPDATE_CURRENT refreshes the extras of any matching earlier intent.
     */
    void postFriendRequestNotification(Bitmap largeIcon, String title, String message, String ticker, String friendUid, int notificationId){
        //scale largeIcon to the system notification large icon size
        largeIcon = getRightSizeLargeIcon(largeIcon);

        //Intent to pass when clicking on the whole notification
        Intent resuletIntent = PrometheusIntent.getLaunchAppIntent(mContext);
        // Extra asks the launched app to open tab index 3.
        resuletIntent.putExtra("prometheus.intent.extra.TAB", 3);
        //Intent to pass when clicking the Accept actionBtn
        Intent acceptIntent = new Intent("com.evlaria.swarovski.intent.action.ACCEPT_FRIEND");
        // The Accept and Ignore broadcasts carry the same two extras: the friend uid and the id of
        // the notification they came from.
        acceptIntent.putExtra("prometheus.intent.extra.FRIEND_UID", friendUid);
        acceptIntent.putExtra("prometheus.intent.extra.NOTIFICATION_ID", notificationId);
        //Intent to pass when clicking the Ignore actionBtn
        Intent ignoreIntent = new Intent("com.evlaria.swarovski.intent.action.IGNORE_FRIEND");
        ignoreIntent.putExtra("prometheus.intent.extra.FRIEND_UID", friendUid);
        ignoreIntent.putExtra("prometheus.intent.extra.NOTIFICATION_ID", notificationId);
        
        // DEFAULT_ALL gives default sound, vibration and lights. Auto-cancel removes the
        // notification when its body is tapped.
        Notification notification = new NotificationCompat.Builder(mContext)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.ic_action_sync)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                .addAction(R.drawable.shine_btn_cardfold_sleep, mContext.getString(R.string.accept),
                        PendingIntent.getBroadcast(mContext, notificationId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.shine_btn_closecard_sleep, mContext.getString(R.string.ignore),
                        PendingIntent.getBroadcast(mContext, notificationId, ignoreIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentIntent(PendingIntent.getActivity(mContext, notificationId, resuletIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
    
    /**
     * Fetches the avatar off the main thread; onPostExecute then posts the notification on the
     * main thread.
     */
    private class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private NotificationModel mNotificationModel;
        private int mNotificationId;

        public DownloadImageTask(NotificationModel notificationModel, int notificationId) {
            mNotificationModel = notificationModel;
            mNotificationId = notificationId;
        }
        
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bm = null;
            // If the helper returns null, the launcher icon takes its place, so onPostExecute
            // always gets a bitmap to scale.
            if(mNotificationModel.getAvatar() != null){
                bm = PrometheusUtils.getBitmapFromURL(mNotificationModel.getAvatar());
            }
            if(bm == null){
                bm = getDefaultLargeIcon();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            String ticker = mNotificationModel.getMessage();
            String message = ticker.replace(mNotificationModel.getHandle(), "");
            // Title here is the handle, whereas the no-avatar path uses the app name.
            postFriendRequestNotification(result, mNotificationModel.getHandle(), message,ticker, mNotificationModel.getUid(), mNotificationId);
        }
    }
}
