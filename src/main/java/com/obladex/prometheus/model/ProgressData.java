/*
 * A Serializable value object of activity progress totals, mapped to JSON through Gson
 * annotations. It holds time in seconds, points, steps, distance in miles, and two calorie amounts
 * kept as BigDecimal.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProgressData implements Serializable {
    private static final long serialVersionUID = -5891710806052530257L;

    @Expose
    @SerializedName("seconds")
    private int seconds;

    @Expose
    @SerializedName("points")
    private int points;

    @Expose
    @SerializedName("steps")
    private int steps;

    /**
     * Starts at zero, so an object made by the no-arg constructor reads a number here, while
     * calorie and fullBmrCalorie stay null until set.
     */
    @Expose
    @SerializedName("distanceMiles")
    private BigDecimal distanceMiles = new BigDecimal(0);

    @Expose
    @SerializedName("calorie")
    private BigDecimal calorie;

    /**
     * Has no default value like calorie, so callers need a null check before doing arithmetic on
     * it.
     */
    @Expose
    @SerializedName("fullBmrCalorie")
    private BigDecimal fullBmrCalorie;

    public BigDecimal getFullBmrCalorie() {
        return fullBmrCalorie;
    }

    public void setFullBmrCalorie(BigDecimal fullBmrCalorie) {
        this.fullBmrCalorie = fullBmrCalorie;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public BigDecimal getDistanceMiles() {
        return distanceMiles;
    }

    public void setDistanceMiles(BigDecimal distanceMiles) {
        this.distanceMiles = distanceMiles;
    }

    public BigDecimal getCalorie() {
        return calorie;
    }

    public void setCalorie(BigDecimal calorie) {
        this.calorie = calorie;
    }
}
