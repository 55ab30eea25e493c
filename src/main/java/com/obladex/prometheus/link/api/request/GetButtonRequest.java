/*
 * Looks up a linked button by serial number with a GET on button/get_by_serial_number and exposes
 * the button the server returns.
 */
package com.obladex.prometheus.link.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.link.model.Button;

import java.util.Properties;

import org.json.JSONObject;

public class GetButtonRequest extends BaseLinkRequest<GetButtonRequest> {

    /**
     * Set from the response's "button" object; null before a response arrives or when the body is
     * empty.
     */
    @Expose
    @SerializedName("button")
    public Button button;

    private GetButtonRequest(JSONObject jsonBody, String urlPhrase, Properties parametersForGet, RequestListener<GetButtonRequest> l) {
        super(jsonBody, urlPhrase, parametersForGet, l);
    }

    public static GetButtonRequest buildRequest(String deviceSerialNumber, RequestListener<GetButtonRequest> l) {
        Properties params = new Properties();
        // Sent as the serial_number query parameter; a null serial number would make
        // Properties.put throw.
        params.put("serial_number", deviceSerialNumber);
        return new GetButtonRequest(null, "button/get_by_serial_number", params, l);
    }

    @Override
    protected void buildResult(Object result) {
        this.button = ((GetButtonRequest)result).button;
    }
}
