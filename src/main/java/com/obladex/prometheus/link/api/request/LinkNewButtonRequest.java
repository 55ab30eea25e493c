/*
 * Links a button by POSTing its serial number and mode to button/link, wrapped as {"button":
 * {...}}, and keeps the button the server returns.
 */
package com.obladex.prometheus.link.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.link.model.Button;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkNewButtonRequest extends BaseLinkRequest<LinkNewButtonRequest> {

    @Expose
    @SerializedName("button")
    public Button button;

    private LinkNewButtonRequest(JSONObject jsonBody, String urlPhrase, Properties parametersForGet, RequestListener<LinkNewButtonRequest> l) {
        super(jsonBody, urlPhrase, parametersForGet, l);
    }

    public static LinkNewButtonRequest buildRequest(String deviceSerialNumber, int buttonMode, RequestListener<LinkNewButtonRequest> l) {
        JSONObject requestData = new JSONObject();
        try {
            JSONObject button = new JSONObject();
            button.put("serial_number", deviceSerialNumber);
            // For example, serial "S1" and mode 2 give the body
            // {"button":{"serial_number":"S1","mode":2}}.
            button.put("mode", buttonMode);
            requestData.put("button", button);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-null body makes this a POST, so it gets the longer timeout and no retries.
        return new LinkNewButtonRequest(requestData, "button/link", null, l);
    }

    @Override
    protected void buildResult(Object result) {
        // result is the instance of this class that Gson parsed from the response, so its button
        // comes from the reply's "button" object.
        this.button = ((LinkNewButtonRequest)result).button;
    }
}
