/*
 * Signs in with email and password at auth/sign_in and keeps the token from the answer.
 * buildRequest reuses SignUpRequest.buildCredentials, so both requests send bodies of the same
 * shape, and a change to that helper changes both. buildResult copies auth_token from the parsed
 * answer into this request.
 */
package com.obladex.prometheus.api.request.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Same body as SignUpRequest. A wrong email or password fails with error status 4011.
 */
public class SignInRequest extends PrometheusJsonObjectRequest<SignInRequest> {

    /**
     * Stays null until buildResult has run, and stays null when the answer lacks auth_token.
     */
    @Expose
    @SerializedName("auth_token")
    public String authToken;

    private SignInRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SignInRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static SignInRequest buildRequest(String email, String password, RequestListener<SignInRequest> listener) {
        return new SignInRequest(SignUpRequest.buildCredentials(email, password), "auth/sign_in", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        authToken = ((SignInRequest) o).authToken;
    }
}
