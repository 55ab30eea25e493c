/*
 * Turns push broadcasts with one specific action into notifications. Each matching intent is
 * parsed into a NotificationModel and given a fresh id from a process-wide counter. It is then
 * handed to one of three handlers chosen by category and type: friend request, ad, or, by default,
 * launch app.
 */
package com.obladex.prometheus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obladex.prometheus.common.pushnotification.NotificationModel;
import com.obladex.prometheus.common.pushnotification.NotificationParser;
import com.obladex.prometheus.common.pushnotification.handler.AdHandler;
import com.obladex.prometheus.common.pushnotification.handler.FriendRequestHandler;
import com.obladex.prometheus.common.pushnotification.handler.LaunchAppHandler;

import java.util.concurrent.atomic.AtomicInteger;

public class ParseBroadcastReceiver extends BroadcastReceiver {
    private static final String PRODUCTION_UPDATE_STATUS = "com.evlaria.swarovski.UPDATE_STATUS";

    /**
     * The counter is static, so ids keep rising across receiver instances. It starts at 0 and
     * starts over when the process restarts.
     */
    private static AtomicInteger sNotificationId = new AtomicInteger(0);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (PRODUCTION_UPDATE_STATUS.equals(action)) {
                NotificationModel model = NotificationParser.parseIntent(intent);
                // incrementAndGet adds before it returns, so the first notification gets id 1.
                int id = getNotificationId();

                // Example: category 1 with type 4 goes to FriendRequestHandler. Category 3 goes to
                // AdHandler. Category 1 with type 2, or a null model, falls through to
                // LaunchAppHandler.
                if (isFriendRequestNotification(model)) {
                    new FriendRequestHandler(context).handle(model, id);
                } else if (isAdNotification(model)) {
                    new AdHandler(context).handle(model, id);
                } else {
                    new LaunchAppHandler(context).handle(model, id);
                }
            }
        }
    }

    public boolean isFriendRequestNotification(NotificationModel message) {
        return message != null && message.getCategory() == 1 && message.getType() == 4;
    }


    private boolean isAdNotification(NotificationModel message) {
        return message != null && message.getCategory() == 3;
    }

    private int getNotificationId() {
        return sNotificationId.incrementAndGet();
    }

}
