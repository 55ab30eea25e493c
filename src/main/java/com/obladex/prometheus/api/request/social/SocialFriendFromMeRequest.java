/*
 * Requests the outgoing friend requests with no body and no parameters. buildResult copies the
 * "users" list of the parsed response object onto this request.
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
 * GET of the users the signed-in user has asked to be friends (status 1).
 */
public class SocialFriendFromMeRequest extends PrometheusJsonObjectRequest<SocialFriendFromMeRequest> {

    /**
     * Gson fills this from the "users" key, so the JSON name differs from the field name.
     */
    @Expose
    @SerializedName("users")
    public List<Friend> friends;

    /**
     * Private, so every instance comes from buildRequest with its fixed path.
     */
    private SocialFriendFromMeRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SocialFriendFromMeRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static SocialFriendFromMeRequest buildRequest(RequestListener<SocialFriendFromMeRequest> listener) {
        return new SocialFriendFromMeRequest(null, "social/friendships/get_requests_from_me", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // The argument must be a SocialFriendFromMeRequest. Its list is taken over as it is, null
        // included.
        friends = ((SocialFriendFromMeRequest) o).friends;
    }
}
