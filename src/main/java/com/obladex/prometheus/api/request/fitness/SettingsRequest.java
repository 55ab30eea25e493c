package com.obladex.prometheus.api.request.fitness;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Settings;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The server keeps the settings as a history of timestamped copies. An update adds one copy built
 * from the last one and the changed values; a changes query returns the copies of a time range in
 * time order.
 */
public class SettingsRequest extends PrometheusJsonObjectRequest<SettingsRequest> {

    @Expose
    @SerializedName("settings_changes")
    public List<Settings> settingsChanges;

    /**
     * Start of the queried range in seconds, as asked (not read from the answer).
     */
    public int startQueryTime;

    private SettingsRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<SettingsRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static SettingsRequest buildUpdateRequest(Map<String, Object> changedValues, RequestListener<SettingsRequest> listener) {
        return new SettingsRequest(APIClient.wrap("settings", changedValues), "fitness/settings/update", null, listener);
    }

    public static SettingsRequest buildChangesRequest(int startTime, int endTime, RequestListener<SettingsRequest> listener) {
        Properties params = new Properties();
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        SettingsRequest request = new SettingsRequest(null, "fitness/settings/changes", params, listener);
        request.startQueryTime = startTime;
        return request;
    }

    @Override
    protected void buildResult(Object o) {
        settingsChanges = ((SettingsRequest) o).settingsChanges;
    }
}
