/*
 * Requests the current friend list with no body and no parameters. buildResult copies the "users"
 * list of the parsed response object onto this request.
 */
package com.obladex.prometheus.api.request.social;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Friend;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of the signed-in user's friends (status 3).
 */
public class SocialFriendsRequest extends PrometheusJsonObjectRequest<SocialFriendsRequest> {

    /**
     * Gson fills this from the "users" key, not from a key named friends.
     */
    @Expose
    @SerializedName("users")
    public List<Friend> friends;

    /**
     * Private, so every instance comes from buildRequest with its fixed path.
     */
    private SocialFriendsRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SocialFriendsRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static SocialFriendsRequest buildRequest(RequestListener<SocialFriendsRequest> listener) {
        return new SocialFriendsRequest(null, "social/friendships/get_friends", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // The argument must be a SocialFriendsRequest. Its list is taken over as it is, null
        // included.
        friends = ((SocialFriendsRequest) o).friends;
    }
}
