/*
 * Builds requests on the device_licenses path. One reads licences using GET properties. The other
 * sends a JSON body naming a serial number and a feature type. Response fields map the items array
 * and single-licence keys through Gson annotations, and buildResult carries the items list over
 * from the parsed object.
 */
package com.obladex.prometheus.api.request.lapcounting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusV1JsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.FeatureLicense;

import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLicenseRequest extends PrometheusV1JsonObjectRequest<GetLicenseRequest> {

    @Expose
    @SerializedName("items")
    public List<FeatureLicense> features;

    @Expose
    @SerializedName("itemId")
    public String itemId;

    @Expose
    @SerializedName("itemType")
    public int itemType;

    @Expose
    @SerializedName("license")
    public String license;

    @Expose
    @SerializedName("state")
    public int state;

    public GetLicenseRequest(JSONObject jsonRequest, String urlPhrase, Properties parametersForGet, RequestListener<GetLicenseRequest> listener) {
        super(jsonRequest, urlPhrase, parametersForGet, listener);
    }

    public static GetLicenseRequest buildGetLicenseRequest(Properties para, RequestListener<GetLicenseRequest> listener) {
        return new GetLicenseRequest(null, "device_licenses", para, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // Copies the items list; the other response fields are not assigned in this method.
        features = ((GetLicenseRequest) o).features;
    }

    public static GetLicenseRequest buildGenerateLicenseForSpeedoShine2Request(String serialNumber, int licensableFeatureType,
                                                                               RequestListener<GetLicenseRequest> listener) {
        JSONObject jsonObject = new JSONObject();
        // The keys are literals, so put has no null key to reject; if it did throw, the trace is
        // printed and the request is still built with whatever was added.
        try {
            jsonObject.put("itemId", serialNumber);
            jsonObject.put("itemType", licensableFeatureType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same path as buildGetLicenseRequest, but with a body and no GET properties.
        return new GetLicenseRequest(jsonObject, "device_licenses", null, listener);
    }
}
