/*
 * Runs the two steps of buying a feature. buildCreateRequest posts the item to orders, and the
 * answer's orderId identifies the order. buildUpdateRequest then posts that orderId with the store
 * receipt to orders/update, so the create call must succeed first. Both steps share this one
 * class, so buildResult copies all three answer fields every time, whichever step produced the
 * answer.
 */
package com.obladex.prometheus.api.request.lapcounting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusV1JsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase order for a licensable feature, on the V1 base like GetLicenseRequest. Creating one
 * gives its orderId; updating it with the store's receipt gives the license once paymentState is
 * 2 (paid).
 */
public class OrderRequest extends PrometheusV1JsonObjectRequest<OrderRequest> {

    @Expose
    @SerializedName("orderId")
    public String orderId;

    @Expose
    @SerializedName("license")
    public String license;

    /**
     * Stays 0 if the answer leaves it out.
     */
    @Expose
    @SerializedName("paymentState")
    public int paymentState;

    private OrderRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<OrderRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    /**
     * The device serial number is the ordered item, sent as itemId, and licensableFeatureType is
     * sent as itemType. A null serialNumber makes org.json drop the itemId key instead of failing.
     */
    public static OrderRequest buildCreateRequest(String serialNumber, int licensableFeatureType, RequestListener<OrderRequest> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("itemId", serialNumber);
            body.put("itemType", licensableFeatureType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new OrderRequest(body, "orders", null, listener);
    }

    public static OrderRequest buildUpdateRequest(String orderId, String receipt, RequestListener<OrderRequest> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", orderId);
            body.put("receipt", receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new OrderRequest(body, "orders/update", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        orderId = ((OrderRequest) o).orderId;
        license = ((OrderRequest) o).license;
        paymentState = ((OrderRequest) o).paymentState;
    }
}
