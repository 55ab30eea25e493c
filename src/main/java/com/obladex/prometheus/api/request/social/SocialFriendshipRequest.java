package com.obladex.prometheus.api.request.social;

import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {"uid":…} changing the friendship with that user. customData carries the uid back to the
 * listener, on success and on error.
 */
public class SocialFriendshipRequest extends PrometheusJsonObjectRequest<SocialFriendshipRequest> {

    private SocialFriendshipRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SocialFriendshipRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    /**
     * @param action create, cancel (my request), accept, ignore (a request to me) or remove
     */
    public static SocialFriendshipRequest buildRequest(String action, String uid, RequestListener<SocialFriendshipRequest> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocialFriendshipRequest request = new SocialFriendshipRequest(body, "social/friendships/" + action, null, listener);
        request.customData = uid;
        return request;
    }
}
