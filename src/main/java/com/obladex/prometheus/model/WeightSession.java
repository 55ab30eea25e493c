/*
 * Models one weight reading stored in weight_session and parsed from JSON, with a foreign key to
 * the WeightDay it belongs to. These rows are what WeightDay's foreign collection gathers.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "weight_session")
public class WeightSession extends com.obladex.prometheus.database.Requestable {
    /**
     * Public, so code outside the class can name the foreign-key column that the weightDay field
     * maps to.
     */
    public static final String WEIGHT_DAY_ID_FIELD_NAME = "weight_day_id";

    private static final long serialVersionUID = -9011685478374723438L;

    @Expose
    @SerializedName("timestamp")
    @DatabaseField
    private int timestamp;

    @Expose
    @SerializedName("weight")
    @DatabaseField
    private double weight;

    @Expose
    @SerializedName("source")
    @DatabaseField
    private int source;

    @DatabaseField(columnName = WEIGHT_DAY_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private WeightDay weightDay;

    public WeightDay getWeightDay() {
        return weightDay;
    }

    public void setWeightDay(WeightDay weightDay) {
        this.weightDay = weightDay;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

}
