/*
 * Builds a user search that sends the keyword as a query parameter. buildResult copies the "users"
 * list of the parsed response object onto this request, in the same shape as the friend lists.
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
 * GET of the users whose handle or name holds the keyword, each with its friend status.
 */
public class SocialSearchUsersRequest extends PrometheusJsonObjectRequest<SocialSearchUsersRequest> {

    /**
     * Gson fills this from the "users" key, so search results and friend lists share the Friend
     * model.
     */
    @Expose
    @SerializedName("users")
    public List<Friend> friends;

    private SocialSearchUsersRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SocialSearchUsersRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static SocialSearchUsersRequest buildRequest(String keyword, RequestListener<SocialSearchUsersRequest> listener) {
        Properties params = new Properties();
        // Properties is a Hashtable, so a null keyword throws NullPointerException here, before
        // any request exists.
        params.put("keyword", keyword);
        return new SocialSearchUsersRequest(null, "social/users/search", params, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // The argument must be a SocialSearchUsersRequest. Its list, possibly null, is taken over
        // as it is.
        friends = ((SocialSearchUsersRequest) o).friends;
    }
}
