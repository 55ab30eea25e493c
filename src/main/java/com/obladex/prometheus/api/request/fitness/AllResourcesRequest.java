/*
 * Builds the fitness batch_get request and holds its result as one list per resource kind, each
 * bound by Gson annotations to a JSON key such as activity_list or heart_rate_list. The static
 * builder sends no JSON body, only the caller's Properties as GET parameters. buildResult takes a
 * parsed object of this same class and copies every list onto the request the listener receives.
 */
package com.obladex.prometheus.api.request.fitness;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.DriveDay;
import com.obladex.prometheus.model.FoodDay;
import com.obladex.prometheus.model.GraphDay;
import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.TimelineDay;
import com.obladex.prometheus.model.WeightDay;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class AllResourcesRequest extends PrometheusJsonObjectRequest<AllResourcesRequest> {

    @Expose
    @SerializedName("activity_list")
    public List<ActivityDay> activityDays;

    @Expose
    @SerializedName("graph_list")
    public List<GraphDay> graphDays;

    @Expose
    @SerializedName("sleep_list")
    public List<SleepDay> sleepDays;
    
    @Expose
    @SerializedName("timeline_list")
    public List<TimelineDay> timelineDays;
    
    @Expose
    @SerializedName("food_list")
    public List<FoodDay> foodDays;
    
    @Expose
    @SerializedName("weight_list")
    public List<WeightDay> weightDays;
    
    @Expose
    @SerializedName("drive_list")
    public List<DriveDay> driveDays;
    
    @Expose
    @SerializedName("heart_rate_list")
    public List<HeartRateDay> heartRateDays;

    public AllResourcesRequest(JSONObject jsonRequest, String urlPhrase, Properties parametersForGet, RequestListener<AllResourcesRequest> listener) {
        super(jsonRequest, urlPhrase, parametersForGet, listener);
    }

    public static AllResourcesRequest buildBatchGetAllResourcesRequest(Properties para, RequestListener<AllResourcesRequest> listener) {
        // Same path as FoodDayRequest.buildBatchGetRequest; here the null body leaves para as the
        // only input.
        return new AllResourcesRequest(null, "fitness/resource/batch_get", para, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // o must be an AllResourcesRequest: another type throws ClassCastException here, and null
        // throws NullPointerException. Each list is taken by reference, not copied element by
        // element.
        activityDays = ((AllResourcesRequest) o).activityDays;
        graphDays = ((AllResourcesRequest) o).graphDays;
        sleepDays = ((AllResourcesRequest) o).sleepDays;
        timelineDays = ((AllResourcesRequest) o).timelineDays;
        foodDays = ((AllResourcesRequest) o).foodDays;
        weightDays = ((AllResourcesRequest) o).weightDays;
        driveDays = ((AllResourcesRequest) o).driveDays;
        heartRateDays = ((AllResourcesRequest) o).heartRateDays;
    }

}
