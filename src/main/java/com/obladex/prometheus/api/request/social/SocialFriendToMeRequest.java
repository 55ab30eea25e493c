/*
 * Requests the incoming friend requests with no body and no parameters. buildResult copies the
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
 * GET of the users who have asked the signed-in user to be friends (status 2).
 */
public class SocialFriendToMeRequest extends PrometheusJsonObjectRequest<SocialFriendToMeRequest> {

    /**
     * Gson fills this from the "users" key, so the JSON name differs from the field name.
     */
    @Expose
    @SerializedName("users")
    public List<Friend> friends;

    /**
     * Private, so every instance comes from buildRequest with its fixed path.
     */
    private SocialFriendToMeRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SocialFriendToMeRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static SocialFriendToMeRequest buildRequest(RequestListener<SocialFriendToMeRequest> listener) {
        return new SocialFriendToMeRequest(null, "social/friendships/get_requests_to_me", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // The argument must be a SocialFriendToMeRequest. Its list is taken over as it is, null
        // included.
        friends = ((SocialFriendToMeRequest) o).friends;
    }
}
