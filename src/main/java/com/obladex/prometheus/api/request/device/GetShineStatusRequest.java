/*
 * Looks up a device by serial number and keeps the answer's serial_number, result and duplicated.
 * The serial number is sent as the serial_number query parameter of pedometers/status, with no
 * body. buildResult copies those three fields from the parsed answer into this request for the
 * listener.
 */
package com.obladex.prometheus.api.request.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of a scanned device's ownership: result is its linking status and duplicated is 1 when the
 * serial number is known twice.
 */
public class GetShineStatusRequest extends PrometheusJsonObjectRequest<GetShineStatusRequest> {

    @Expose
    @SerializedName("serial_number")
    public String serialNumber;

    /**
     * This is an int, so it reads 0 when the answer omits result. A real 0 therefore cannot be
     * told apart from a missing value here.
     */
    @Expose
    @SerializedName("result")
    public int result;

    @Expose
    @SerializedName("duplicated")
    public int duplicated;

    private GetShineStatusRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<GetShineStatusRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    /**
     * A null serialNumber makes Properties.put throw NullPointerException before any request
     * exists.
     */
    public static GetShineStatusRequest buildRequest(String serialNumber, RequestListener<GetShineStatusRequest> listener) {
        Properties params = new Properties();
        params.put("serial_number", serialNumber);
        return new GetShineStatusRequest(null, "pedometers/status", params, listener);
    }

    @Override
    protected void buildResult(Object o) {
        serialNumber = ((GetShineStatusRequest) o).serialNumber;
        result = ((GetShineStatusRequest) o).result;
        duplicated = ((GetShineStatusRequest) o).duplicated;
    }
}
