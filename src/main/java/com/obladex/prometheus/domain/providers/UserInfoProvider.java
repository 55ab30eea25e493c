/*
 * A single shared instance hands the current user's id to a GetListener, either from the locally
 * stored user or after a profile API call whose response is stored before the listener hears of
 * it. The stored path calls the listener before get returns; the network path calls it later from
 * the request callback.
 */
package com.obladex.prometheus.domain.providers;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.UserInfoRequest;
import com.obladex.prometheus.database.SocialProfileService;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.User;

/**
 * The signed-in user's id. Unless forceUpdate, the stored user's id answers at once; otherwise the
 * server's user info is fetched and stored (user id, email and linked third parties).
 */
public class UserInfoProvider {
    /**
     * Created lazily by getInstance; the provider keeps no state of its own, so one instance
     * serves every caller.
     */
    private static UserInfoProvider sInstance;

    /**
     * Value passed to the listener; the id is fixed when it is built.
     */
    public static class UserInfoModel {
        public final String userId;

        UserInfoModel(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Synchronized so two threads calling first at once cannot each create an instance.
     */
    public static synchronized UserInfoProvider getInstance() {
        if (sInstance == null) {
            sInstance = new UserInfoProvider();
        }
        return sInstance;
    }

    public void get(boolean forceUpdate, final GetListener<UserInfoModel> listener) {
        String userId = User.getCurrentUserID();
        // An empty or null stored id falls through to the server even when forceUpdate is false.
        if (!forceUpdate && !TextUtils.isEmpty(userId)) {
            listener.onSuccess(new UserInfoModel(userId));
            return;
        }
        APIClient.ProfileApi.getUserInfo(new RequestListener<UserInfoRequest>() {
            @Override
            public void onResponse(UserInfoRequest request) {
                // Stored first, so the local copy is already updated when the listener is told.
                User.saveUserFromServer(request.userId, request.email);
                SocialProfileService.getDefault().saveThirdParties(request.thirdParties);
                listener.onSuccess(new UserInfoModel(request.userId));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the error's text reaches the listener, and nothing stored changes on
                // failure.
                listener.onFailed(error.toString());
            }
        });
    }
}
