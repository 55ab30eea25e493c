package com.obladex.prometheus.api.request.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {"service":…, "token":…}, a third party's name and the token it gave. The user that token
 * is linked to is signed in; a token linked to nobody makes a new account linked to it
 * (is_new_user). The account's token comes back as auth_token.
 */
public class ThirdPartySignInRequest extends PrometheusJsonObjectRequest<ThirdPartySignInRequest> {

    @Expose
    @SerializedName("auth_token")
    public String authToken;

    @Expose
    @SerializedName("is_new_user")
    public boolean isNewUser;

    private ThirdPartySignInRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<ThirdPartySignInRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static ThirdPartySignInRequest buildRequest(String serviceName, String token, RequestListener<ThirdPartySignInRequest> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("service", serviceName);
            body.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ThirdPartySignInRequest(body, "auth/third_parties/sign_in", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        authToken = ((ThirdPartySignInRequest) o).authToken;
        isNewUser = ((ThirdPartySignInRequest) o).isNewUser;
    }
}
