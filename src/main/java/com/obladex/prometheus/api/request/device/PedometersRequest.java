/*
 * Posts an empty JSON object to pedometers/unset_current, and the static buildUnsetCurrentRequest
 * is the only way to make one. There is no buildResult and no answer field, so the listener learns
 * only whether the call succeeded.
 */
package com.obladex.prometheus.api.request.device;

import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONObject;

/**
 * POST leaving the account with no current pedometer (standalone mode). Only meta is read back.
 */
public class PedometersRequest extends PrometheusJsonObjectRequest<PedometersRequest> {

    private PedometersRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<PedometersRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    public static PedometersRequest buildUnsetCurrentRequest(RequestListener<PedometersRequest> listener) {
        return new PedometersRequest(new JSONObject(), "pedometers/unset_current", null, listener);
    }
}
