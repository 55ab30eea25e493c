/*
 * Asks the social friendships endpoint for suggested friends, with no body and no parameters.
 * buildResult copies the parsed users list into friends for the listener.
 */
package com.obladex.prometheus.api.request.social;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Friend;

import java.util.List;

public class SocialSearchFriendOnShineRequest extends PrometheusJsonObjectRequest<SocialSearchFriendOnShineRequest> {

    @Expose
    @SerializedName("users")
    public List<Friend> friends;

    public SocialSearchFriendOnShineRequest(RequestListener<SocialSearchFriendOnShineRequest> listener) {

        super(null, "social/friendships/get_suggested_friends", null, listener);

    }

    @Override
    protected void buildResult(Object o) {
        // o must be of this class, or the cast throws.
        friends = ((SocialSearchFriendOnShineRequest) o).friends;
    }
}
