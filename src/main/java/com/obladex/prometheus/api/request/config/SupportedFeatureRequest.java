/*
 * Asks config/supported_features for one feature, named by the "name" query parameter, and keeps
 * the "feature" object of the answer. The request has no body, only the parameters built in
 * buildRequest. buildResult copies the parsed feature into mSupportedFeature for the listener.
 */
package com.obladex.prometheus.api.request.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.SupportedFeature;

import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of one named feature flag of the server's configuration.
 */
public class SupportedFeatureRequest extends PrometheusJsonObjectRequest<SupportedFeatureRequest> {

    @Expose
    @SerializedName("feature")
    public SupportedFeature mSupportedFeature;

    private SupportedFeatureRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SupportedFeatureRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    /**
     * Each call builds its own Properties, so a request carries only its own name. A null
     * featureName makes Properties.put throw NullPointerException, since Hashtable refuses null
     * values.
     */
    public static SupportedFeatureRequest buildRequest(String featureName, RequestListener<SupportedFeatureRequest> listener) {
        Properties params = new Properties();
        params.put("name", featureName);
        return new SupportedFeatureRequest(null, "config/supported_features", params, listener);
    }

    @Override
    protected void buildResult(Object o) {
        mSupportedFeature = ((SupportedFeatureRequest) o).mSupportedFeature;
    }
}
