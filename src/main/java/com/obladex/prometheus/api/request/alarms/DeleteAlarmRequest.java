package com.obladex.prometheus.api.request.alarms;

import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.Alarm;

import java.util.Properties;

import org.json.JSONObject;

/**
 * POST {"alarm":{…}} deleting the alarm with that server id. An alarm the server does not have
 * fails with meta code 1100.
 */
public class DeleteAlarmRequest extends PrometheusJsonObjectRequest<DeleteAlarmRequest> {

    private DeleteAlarmRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<DeleteAlarmRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static DeleteAlarmRequest buildRequest(Alarm alarm, RequestListener<DeleteAlarmRequest> listener) {
        return new DeleteAlarmRequest(APIClient.wrap("alarm", alarm), "alarms/delete", null, listener);
    }
}
