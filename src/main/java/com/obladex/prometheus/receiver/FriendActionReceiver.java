/*
 * Handles the accept and ignore actions attached to friend-request notifications. Both actions
 * read the friend's uid and the notification id from the intent extras, cancel that notification
 * and send the matching social API call. A successful response logs a user event, and a failed one
 * is dropped without any report. Unknown actions are only logged as warnings.
 */
package com.obladex.prometheus.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.social.SocialFriendshipRequest;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;

public class FriendActionReceiver extends BroadcastReceiver {
    private static final String TAG = FriendActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        MLog.i(TAG, "onReceive: " + action);

        if ("com.evlaria.swarovski.intent.action.ACCEPT_FRIEND".equals(action)) {
            handleFriendRequest(context, intent, true);
        } else if ("com.evlaria.swarovski.intent.action.IGNORE_FRIEND".equals(action)) {
            handleFriendRequest(context, intent, false);
        } else {
            MLog.w(TAG, "Invalid action: " + action);
        }
    }

    public void handleFriendRequest(Context context, Intent intent, boolean isAccept) {
        String uid = intent.getStringExtra("prometheus.intent.extra.FRIEND_UID");
        // -1 is the fallback when the extra is missing, so it also serves as the "no notification
        // id" marker checked below.
        int notificationId = intent.getIntExtra("prometheus.intent.extra.NOTIFICATION_ID", -1);

        // Both values are required. An empty or null uid, or a missing id, skips the cancel and
        // the API call and only logs an error.
        if (!TextUtils.isEmpty(uid) && notificationId != -1) {
            if (MLog.DEBUG) MLog.i(TAG, "handleFriendRequest() uid=" + uid + " isAccept=" + isAccept);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is dismissed before the request is sent, so it is gone even if the
            // server call later fails.
            notificationManager.cancel(notificationId);

            if (isAccept) {
                acceptFriend(uid);
            } else {
                ignoreFriend(uid);
            }

        } else {
            MLog.e(TAG, "Neither friend uid nor notification id be empty!");
        }
    }


    private void acceptFriend(String friendUid) {
        APIClient.SocialApi.acceptFriend(friendUid, new RequestListener<SocialFriendshipRequest>() {
            // Failures are not reported to the user and are not retried.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(SocialFriendshipRequest socialFriendshipRequest) {
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_friend_accepted");
            }
        });
    }

    /**
     * Mirrors acceptFriend and differs only in the API call and the name of the logged event.
     */
    private void ignoreFriend(String friendUid) {
        APIClient.SocialApi.ignoreFriend(friendUid, new RequestListener<SocialFriendshipRequest>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(SocialFriendshipRequest socialFriendshipRequest) {
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_friend_ignored");
            }
        });
    }
}
