/*
 * Reads profile/user_info with no body or parameters and keeps the answer's uid, email and
 * third_parties. buildResult copies all three from the parsed answer into this request, so the
 * listener reads them from the request it gets back.
 */
package com.obladex.prometheus.api.request.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.ThirdPartyUser;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of the signed-in account: its user id, email and linked third-party accounts.
 */
public class UserInfoRequest extends PrometheusJsonObjectRequest<UserInfoRequest> {

    @Expose
    @SerializedName("uid")
    public String userId;

    @Expose
    @SerializedName("email")
    public String email;

    /**
     * Null rather than empty when the answer has no third_parties key. buildResult assigns the
     * parsed list itself, so this field holds that same list.
     */
    @Expose
    @SerializedName("third_parties")
    public List<ThirdPartyUser> thirdParties;

    private UserInfoRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<UserInfoRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static UserInfoRequest buildRequest(RequestListener<UserInfoRequest> listener) {
        return new UserInfoRequest(null, "profile/user_info", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        userId = ((UserInfoRequest) o).userId;
        email = ((UserInfoRequest) o).email;
        thirdParties = ((UserInfoRequest) o).thirdParties;
    }
}
