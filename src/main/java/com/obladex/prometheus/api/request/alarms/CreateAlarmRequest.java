/*
 * Posts an alarm to alarms/create and keeps the created alarm from the answer. The static
 * buildRequest wraps the given alarm under the "alarm" key. Once the answer is parsed into another
 * instance of this class, buildResult copies that instance's alarm into this request, which the
 * listener then receives.
 */
package com.obladex.prometheus.api.request.alarms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Alarm;

import java.util.Properties;

import org.json.JSONObject;

/**
 * POST {"alarm":{…}}; the created alarm, with its server id, comes back.
 */
public class CreateAlarmRequest extends PrometheusJsonObjectRequest<CreateAlarmRequest> {

    /**
     * This is set only by buildResult, so it stays null until an answer arrives. The alarm passed
     * to buildRequest is never stored here.
     */
    @Expose
    @SerializedName("alarm")
    public Alarm alarm;

    private CreateAlarmRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<CreateAlarmRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static CreateAlarmRequest buildRequest(Alarm alarm, RequestListener<CreateAlarmRequest> listener) {
        return new CreateAlarmRequest(APIClient.wrap("alarm", alarm), "alarms/create", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        alarm = ((CreateAlarmRequest) o).alarm;
    }
}
