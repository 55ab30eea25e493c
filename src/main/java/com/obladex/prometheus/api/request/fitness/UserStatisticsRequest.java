/*
 * Fetches fitness/statistics with neither body nor query parameters, and buildResult copies the
 * parsed "statistics" object into this request for the listener. Each buildRequest call returns a
 * fresh request that differs only in its listener.
 */
package com.obladex.prometheus.api.request.fitness;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Statistics;

import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of the signed-in user's lifetime statistics.
 */
public class UserStatisticsRequest extends PrometheusJsonObjectRequest<UserStatisticsRequest> {

    /**
     * Stays null until buildResult runs, and stays null if the answer has no "statistics" key.
     */
    @Expose
    @SerializedName("statistics")
    public Statistics statistics;

    private UserStatisticsRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<UserStatisticsRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static UserStatisticsRequest buildRequest(RequestListener<UserStatisticsRequest> listener) {
        return new UserStatisticsRequest(null, "fitness/statistics", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        statistics = ((UserStatisticsRequest) o).statistics;
    }
}
