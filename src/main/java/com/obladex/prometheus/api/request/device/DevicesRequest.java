/*
 * Lists the account's pedometers or sets the current one. Both builders expect the same answer, a
 * "pedometers" list that buildResult copies into devices. The list request has no body and no
 * parameters, and the set-current request posts only the chosen pedometer's server id.
 */
package com.obladex.prometheus.api.request.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Pedometer;

import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers with all the account's pedometers, whether it lists them or changes the current one.
 */
public class DevicesRequest extends PrometheusJsonObjectRequest<DevicesRequest> {

    @Expose
    @SerializedName("pedometers")
    public List<Pedometer> devices;

    private DevicesRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<DevicesRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static DevicesRequest buildListRequest(RequestListener<DevicesRequest> listener) {
        return new DevicesRequest(null, "pedometers", null, listener);
    }

    /**
     * Makes the given pedometer the account's only current one.
     */
    public static DevicesRequest buildSetCurrentRequest(Pedometer pedometer, RequestListener<DevicesRequest> listener) throws JSONException {
        // Only the server id is sent, under the key "serverId", and the rest of the pedometer
        // stays local. Any JSONException from put passes to the caller, as the throws clause
        // declares.
        JSONObject body = new JSONObject();
        body.put("serverId", pedometer.getServerId());
        return new DevicesRequest(body, "pedometers/set_current", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        devices = ((DevicesRequest) o).devices;
    }
}
