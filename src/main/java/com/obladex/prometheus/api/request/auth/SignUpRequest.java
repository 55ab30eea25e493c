/*
 * Creates an account at auth/sign_up and keeps the new account's token. buildCredentials builds
 * the email and password body that SignInRequest also sends; it is package-private so
 * SignInRequest, in the same package, can call it. buildResult copies auth_token from the parsed
 * answer into this request.
 */
package com.obladex.prometheus.api.request.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {"email":…, "password":…}. The new account's token comes back as auth_token; a taken email
 * fails with error status 409.
 */
public class SignUpRequest extends PrometheusJsonObjectRequest<SignUpRequest> {

    @Expose
    @SerializedName("auth_token")
    public String authToken;

    private SignUpRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SignUpRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static SignUpRequest buildRequest(String email, String password, RequestListener<SignUpRequest> listener) {
        return new SignUpRequest(buildCredentials(email, password), "auth/sign_up", null, listener);
    }

    /**
     * Returns a new object each call, and that object becomes the request body. A null email or
     * password leaves that key out of the body, because org.json's put removes the mapping for a
     * null value rather than storing JSON null.
     */
    static JSONObject buildCredentials(String email, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected void buildResult(Object o) {
        authToken = ((SignUpRequest) o).authToken;
    }
}
