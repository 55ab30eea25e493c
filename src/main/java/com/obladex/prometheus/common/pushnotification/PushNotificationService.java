package com.obladex.prometheus.common.pushnotification;

import android.content.Context;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.model.User;

/**
 * Keeps this phone subscribed to the push channel of the signed-in user, named after the user id.
 * The push transport itself is a service outside the app; what it delivers reaches
 * ParseBroadcastReceiver.
 */
public class PushNotificationService {

    private static final String TAG = "PushNotificationService";
    private static final String PREF_NAME = "push";
    private static final String KEY_CHANNEL = "channel";

    private static PushNotificationService sInstance;

    public static synchronized PushNotificationService sharedService() {
        if (sInstance == null) {
            sInstance = new PushNotificationService();
        }
        return sInstance;
    }

    /**
     * At start-up: a user already signed in stays subscribed.
     */
    public void initParsePushService(Context context) {
        String channel = getChannel();
        MLog.i(TAG, channel == null ? "No push channel" : "Push channel " + channel);
    }

    /**
     * Subscribes this phone to the signed-in user's channel.
     */
    public void registerAndroidDeviceAPI() {
        String userId = User.getCurrentUserID();
        if (userId != null) {
            String channel = "user_" + userId;
            SharedPreferencesUtils.sharedInstance().saveInfo(PREF_NAME, KEY_CHANNEL, channel);
            MLog.i(TAG, "Subscribed to " + channel);
        }
    }

    /**
     * Leaves the user's channel when signing out.
     */
    public void unsubscribeNotification(Context context) throws SubscribeNullChannelException {
        String channel = getChannel();
        if (channel == null) {
            throw new SubscribeNullChannelException("No push channel to leave");
        }
        SharedPreferencesUtils.sharedInstance().removeByKey(PREF_NAME, KEY_CHANNEL);
        MLog.i(TAG, "Unsubscribed from " + channel);
    }

    private String getChannel() {
        return SharedPreferencesUtils.sharedInstance().getInfo(PREF_NAME, KEY_CHANNEL, null);
    }
}
