/*
 * Describes a single meal entry as Gson reads and writes it, with each field mapped to its JSON
 * key. There are no setters, so the values are filled in only by deserialization.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One logged meal. source 0 is a manual entry; 1000, 1001 and 1003 come from partner apps.
 */
public class FoodItem {
    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    @Expose
    @SerializedName("meal_name")
    private String mealName;

    @Expose
    @SerializedName("energy_consumed")
    private double energeyConsumed;

    @Expose
    @SerializedName("source")
    private int source;

    public long getTimestamp() {
        return timestamp;
    }

    public String getMealName() {
        return mealName;
    }

    public double getEnergeyConsumed() {
        return energeyConsumed;
    }

    public int getSource() {
        return source;
    }
}
