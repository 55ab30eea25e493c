/*
 * Carries a meal name and its consumed energy for the timeline. buildServerRequestModel returns
 * the object itself, so the request holds this same instance with whatever values it has when
 * sent.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimelineFoodData implements IServerRequestModel {
    @Expose
    @SerializedName("mealName")
    private String mealName;
    @Expose
    @SerializedName("energyConsumed")
    private float energyConsumed;

    public float getEnergyConsumed() {
        return energyConsumed;
    }

    public void setEnergyConsumed(float energyConsumed) {
        this.energyConsumed = energyConsumed;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    @Override
    public Object buildServerRequestModel() {
        return this;
    }
}
