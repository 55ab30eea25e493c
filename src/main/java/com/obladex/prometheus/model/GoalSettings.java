/*
 * Holds one goal setting: a value, a unit string, a start time in appliedFrom and a free-form
 * others payload. Gson reads and writes it, and it also supports Java serialization.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoalSettings implements Serializable {

    private static final long serialVersionUID = -5513684814003709508L;

    @Expose
    @SerializedName("goalValue")
    private float goalValue;

    @Expose
    @SerializedName("goalUnit")
    private String goalUnit;

    @Expose
    @SerializedName("appliedFrom")
    private long appliedFrom;

    /**
     * Typed Object, so Gson fills it from JSON with generic maps, lists, strings, numbers or
     * booleans rather than a specific class.
     */
    @Expose
    @SerializedName("others")
    private Object others;

    public float getGoalValue() {
        return goalValue;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }

    public String getGoalUnit() {
        return goalUnit;
    }

    public void setGoalUnit(String goalUnit) {
        this.goalUnit = goalUnit;
    }

    public Object getOthers() {
        return others;
    }

    public void setOthers(Object others) {
        this.others = others;
    }

    public long getAppliedFrom() {
        return appliedFrom;
    }

    public void setAppliedFrom(long appliedFrom) {
        this.appliedFrom = appliedFrom;
    }

    /**
     * Returns a new instance with value 480 in unit "mins"; appliedFrom stays 0 and others stays
     * null.
     */
    public static GoalSettings defaultGoalSettings() {
        GoalSettings goalSettings = new GoalSettings();
        goalSettings.setGoalUnit("mins");
        goalSettings.setGoalValue(480);

        return goalSettings;
    }
}
