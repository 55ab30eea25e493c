/*
 * Unlinks a button by POSTing {"button":{"serial_number":...}} to button/unlink; the reply yields
 * nothing beyond the base meta field.
 */
package com.obladex.prometheus.link.api.request;

import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UnLinkButtonRequest extends BaseLinkRequest<UnLinkButtonRequest> {

    private UnLinkButtonRequest(JSONObject jsonBody, String urlPhrase, Properties parametersForGet, RequestListener<UnLinkButtonRequest> l) {
        super(jsonBody, urlPhrase, parametersForGet, l);
    }

    public static UnLinkButtonRequest buildRequest(String deviceSerialNumber, RequestListener<UnLinkButtonRequest> l) {
        JSONObject requestData = new JSONObject();
        try {
            JSONObject button = new JSONObject();
            button.put("serial_number", deviceSerialNumber);
            requestData.put("button", button);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-null body makes this a POST with no retries.
        return new UnLinkButtonRequest(requestData, "button/unlink", null, l);
    }

    @Override
    protected void buildResult(Object result) {
    }
}
