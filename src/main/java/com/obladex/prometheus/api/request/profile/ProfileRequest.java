package com.obladex.prometheus.api.request.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Statistics;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Creates, updates or reads a profile; the server's copy comes back. Reading another user's
 * profile also brings their statistics and their friend status with the signed-in user. A handle
 * that another user has fails with meta code 2400.
 */
public class ProfileRequest extends PrometheusJsonObjectRequest<ProfileRequest> {

    @Expose
    @SerializedName("profile")
    public Profile profile;

    @Expose
    @SerializedName("statistics")
    public Statistics statistics;

    @Expose
    @SerializedName("friend_status")
    public int friend_status;

    private ProfileRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<ProfileRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static ProfileRequest buildCreateRequest(Profile profile, RequestListener<ProfileRequest> listener) {
        return new ProfileRequest(APIClient.wrap("profile", profile.buildServerRequestModel()), "profile/create", null, listener);
    }

    /**
     * values is a Profile or a map of changed profile keys.
     */
    public static ProfileRequest buildUpdateRequest(Object values, RequestListener<ProfileRequest> listener) {
        return new ProfileRequest(APIClient.wrap("profile", values), "profile/update", null, listener);
    }

    public static ProfileRequest buildGetRequest(String uid, RequestListener<ProfileRequest> listener) {
        Properties params = new Properties();
        params.put("uid", uid);
        return new ProfileRequest(null, "profile/get", params, listener);
    }

    @Override
    protected void buildResult(Object o) {
        profile = ((ProfileRequest) o).profile;
        statistics = ((ProfileRequest) o).statistics;
        friend_status = ((ProfileRequest) o).friend_status;
    }
}
