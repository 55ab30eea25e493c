/*
 * Wraps two fitness calls around one food_list result: a batch read built from GET properties and
 * an insert built from a JSON body. Both report through the same listener type, and buildResult
 * copies the parsed list.
 */
package com.obladex.prometheus.api.request.fitness;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.FoodDay;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class FoodDayRequest extends PrometheusJsonObjectRequest<FoodDayRequest> {
    
    @Expose
    @SerializedName("food_list")
    public List<FoodDay> foodDays;

    public FoodDayRequest(JSONObject jsonRequest, String urlPhrase, Properties parametersForGet, RequestListener<FoodDayRequest> listener) {
        super(jsonRequest, urlPhrase, parametersForGet, listener);
    }

    public static FoodDayRequest buildBatchGetRequest(Properties para, RequestListener<FoodDayRequest> listener) {
        return new FoodDayRequest(null, "fitness/resource/batch_get", para, listener);
    }
    
    public static FoodDayRequest buildBatchInsertRequest(JSONObject jsonObject, RequestListener<FoodDayRequest> listener) {
        // Sends the caller's JSONObject as the body with no GET properties, the reverse of
        // buildBatchGetRequest.
        return new FoodDayRequest(jsonObject, "fitness/food/insert", null, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // Keeps the parsed object's list reference; o must be a FoodDayRequest or the cast throws.
        foodDays = ((FoodDayRequest) o).foodDays;
    }

}
