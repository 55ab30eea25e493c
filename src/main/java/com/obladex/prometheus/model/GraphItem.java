package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The activity value of one 15-minute bucket of the day graph, starting at timestamp.
 */
public class GraphItem {
    @Expose
    @SerializedName("timestamp")
    private int timestamp;

    @Expose
    @SerializedName("value")
    private double value;

    public GraphItem(int timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public double getValue() {
        return value;
    }
}
