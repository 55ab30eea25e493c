/*
 * Sends a whole alarm to alarms/update, wrapped under the "alarm" key by the static buildRequest;
 * the constructor is private, so buildRequest is the only way to make one. The class declares no
 * answer fields, so a success carries no data beyond the request itself.
 */
package com.obladex.prometheus.api.request.alarms;

import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Alarm;

import java.util.Properties;

import org.json.JSONObject;

/**
 * POST {"alarm":{…}} replacing the alarm with the same server id. Only meta is read back.
 */
public class EditAlarmRequest extends PrometheusJsonObjectRequest<EditAlarmRequest> {

    private EditAlarmRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<EditAlarmRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static EditAlarmRequest buildRequest(Alarm alarm, RequestListener<EditAlarmRequest> listener) {
        return new EditAlarmRequest(APIClient.wrap("alarm", alarm), "alarms/update", null, listener);
    }
}
