package com.obladex.prometheus.api.request.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Pedometer;

import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Sends {"pedometer":{…}} and reads back the server's copy. On create-or-update, meta code 1001
 * means the server kept a newer copy than the one sent, and that copy comes back.
 */
public class PedometerRequest extends PrometheusJsonObjectRequest<PedometerRequest> {

    @Expose
    @SerializedName("pedometer")
    public Pedometer pedometer;

    private PedometerRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<PedometerRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    /**
     * Matched on the server by serial number.
     */
    public static PedometerRequest buildCreateOrUpdateRequest(Pedometer pedometer, RequestListener<PedometerRequest> listener) {
        return new PedometerRequest(APIClient.wrap("pedometer", pedometer.buildServerRequestModel()), "pedometers/create_or_update", null, listener);
    }

    /**
     * changedValues holds the pedometer's JSON keys, serverId among them.
     */
    public static PedometerRequest buildUpdateRequest(Map<String, Object> changedValues, RequestListener<PedometerRequest> listener) {
        return new PedometerRequest(APIClient.wrap("pedometer", changedValues), "pedometers/update", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        pedometer = ((PedometerRequest) o).pedometer;
    }
}
