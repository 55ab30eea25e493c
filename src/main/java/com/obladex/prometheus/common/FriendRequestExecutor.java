/*
 * Implements the accept and ignore actions of the friend request view. Each action first checks
 * for a network; without one it shows a network alert and never calls the callback. With a network
 * it shows a progress dialog and sends the request. On an error it dismisses the dialog, shows an
 * error alert and calls onFailed. On success it updates the local friend table, notifies the
 * callback, posts friend-list and refresh events and logs an analytics event.
 */
package com.obladex.prometheus.common;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.social.SocialFriendshipRequest;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.event.FriendListChangeEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.PullToRefreshEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.common.widget.FriendRequestView;
import com.obladex.prometheus.model.Friend;

public class FriendRequestExecutor implements FriendRequestView.FriendRequestExecutor {

    private static final String TAG = "FriendRequestExecutor";

    @Override
    public void acceptFriend(Friend user, final FriendRequestView.FriendRequestHandleCallback callback) {
        if (PrometheusUtils.isNetworkAvailable()) {
            DialogDisplayer.alertProgress(R.string.loading_message);
            MLog.d(TAG, "fire accept friend request");
            // The listener captures the final callback, so the view's handler stays reachable
            // until the request finishes.
            RequestListener<SocialFriendshipRequest> requestListener = new RequestListener<SocialFriendshipRequest>() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogDisplayer.dismissProgress();
                    DialogDisplayer.alertUnexpectedError();
                    callback.onFailed();
                    MLog.d(TAG, "accept friend request fail");
                }

                @Override
                public void onResponse(SocialFriendshipRequest response) {
                    // 3 marks the friendship as accepted
                    QueryManager.getInstance().changeFriendsStatusByUid(response.customData, 3);
                    callback.onAcceptSuccess();
                    DialogDisplayer.dismissProgress();
                    MLog.d(TAG, "accept friend request success");
                    postFriendListChangeAndPullToRefreshEvent();
                    UserEventManager.sharedInstance().logEvent("m_evlaria_event_friend_accepted");
                }
            };
            APIClient.SocialApi.acceptFriend(user.getUid(), requestListener);
        } else {
            // No progress dialog was shown on this path, so nothing needs dismissing, and the view
            // gets neither success nor failure.
            DialogDisplayer.alertNetworkError();
        }
    }

    @Override
    public void ignoreFriend(Friend user, final FriendRequestView.FriendRequestHandleCallback callback) {
        if (PrometheusUtils.isNetworkAvailable()) {
            DialogDisplayer.alertProgress(R.string.loading_message);
            RequestListener<SocialFriendshipRequest> requestListener = new RequestListener<SocialFriendshipRequest>() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogDisplayer.dismissProgress();
                    DialogDisplayer.alertUnexpectedError();
                    callback.onFailed();
                    MLog.d(TAG, "ignore friend request fail");
                }

                @Override
                public void onResponse(SocialFriendshipRequest response) {
                    // Ignoring deletes the friend rows locally instead of changing a status. Here
                    // the dialog is dismissed before the callback runs.
                    QueryManager.getInstance().deleteFriendsByUid(response.customData);
                    DialogDisplayer.dismissProgress();
                    callback.onIgnoreSuccess();
                    MLog.d(TAG, "ignore friend request success");
                    postFriendListChangeAndPullToRefreshEvent();
                    UserEventManager.sharedInstance().logEvent("m_evlaria_event_friend_ignored");
                }
            };
            APIClient.SocialApi.ignoreFriend(user.getUid(), requestListener);
        } else {
            DialogDisplayer.alertNetworkError();
        }
    }

    /**
     * The friend-list change event is posted before the pull-to-refresh event, so any listener
     * that refreshes sees the list change first.
     */
    private void postFriendListChangeAndPullToRefreshEvent() {
        PrometheusBus.main.post(new FriendListChangeEvent());
        PrometheusBus.main.post(new PullToRefreshEvent());
        MLog.d(TAG, "postFriendListChangeAndPullToRefreshEvent");
    }
}
