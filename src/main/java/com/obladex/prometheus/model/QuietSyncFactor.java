/*
 * Holds seven tuning values for background syncing, each stored as a float and mapped to a JSON
 * key by @SerializedName. Instances come from defaultFactor, which fills in a fixed set of
 * defaults, or from deserialization, after which the setters let callers override single values.
 * toString renders the whole object as JSON through the shared PrometheusUtils Gson instance, so
 * logging shows the same keys that parsing reads.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.common.utils.PrometheusUtils;

public class QuietSyncFactor {

    @SerializedName("backgroundModeMinRSSI")
    @Expose
    private float backgroundModeMinRSSI;

    @SerializedName("backgroundSyncMinimumTimeInterval")
    @Expose
    private float backgroundSyncMinimumTimeInterval;

    @SerializedName("backgroundSyncDisabled")
    @Expose
    private float backgroundSyncDisabled;

    @SerializedName("backgroundSyncMaximumTimesPerDay")
    @Expose
    private float backgroundSyncMaximumTimesPerDay;

    @SerializedName("backgroundSyncMinimumTimeIntervalAfterSyncFailed")
    @Expose
    private float backgroundSyncMinimumTimeIntervalAfterSyncFailed;

    @SerializedName("backgroundModeDoNotSyncAfterHour")
    @Expose
    private float backgroundModeDoNotSyncAfterHour;

    @SerializedName("backgroundModeDoNotSyncBeforeHour")
    @Expose
    private float backgroundModeDoNotSyncBeforeHour;

    /**
     * Builds the fallback factor field by field: min RSSI -85, minimum interval 7200, disabled 0,
     * at most 6 syncs per day, interval after a failed sync 3600, and the quiet window bounds 20
     * for the after-hour and 10 for the before-hour. Each call returns a new object, so changing
     * one caller's copy leaves later defaults untouched.
     */
    public static QuietSyncFactor defaultFactor() {
        QuietSyncFactor qst = new QuietSyncFactor();
        qst.backgroundModeMinRSSI = -85;
        qst.backgroundSyncMinimumTimeInterval = 7200;
        qst.backgroundSyncDisabled = 0;
        qst.backgroundSyncMaximumTimesPerDay = 6;
        qst.backgroundSyncMinimumTimeIntervalAfterSyncFailed = 3600;
        qst.backgroundModeDoNotSyncAfterHour = 20;
        qst.backgroundModeDoNotSyncBeforeHour = 10;
        return qst;
    }

    /**
     * Private, so outside this class new instances come from defaultFactor or through reflection,
     * as Gson uses; every field starts at 0 until set.
     */
    private QuietSyncFactor() {
    }

    public float getBackgroundModeMinRSSI() {
        return backgroundModeMinRSSI;
    }

    public void setBackgroundModeMinRSSI(float backgroundModeMinRSSI) {
        this.backgroundModeMinRSSI = backgroundModeMinRSSI;
    }

    public float getBackgroundSyncMinimumTimeInterval() {
        return backgroundSyncMinimumTimeInterval;
    }

    public void setBackgroundSyncMinimumTimeInterval(float backgroundSyncMinimumTimeInterval) {
        this.backgroundSyncMinimumTimeInterval = backgroundSyncMinimumTimeInterval;
    }

    public float getBackgroundSyncDisabled() {
        return backgroundSyncDisabled;
    }

    public void setBackgroundSyncDisabled(float backgroundSyncDisabled) {
        this.backgroundSyncDisabled = backgroundSyncDisabled;
    }

    public float getBackgroundSyncMaximumTimesPerDay() {
        return backgroundSyncMaximumTimesPerDay;
    }

    public void setBackgroundSyncMaximumTimesPerDay(float backgroundSyncMaximumTimesPerDay) {
        this.backgroundSyncMaximumTimesPerDay = backgroundSyncMaximumTimesPerDay;
    }

    public float getBackgroundSyncMinimumTimeIntervalAfterSyncFailed() {
        return backgroundSyncMinimumTimeIntervalAfterSyncFailed;
    }

    public void setBackgroundSyncMinimumTimeIntervalAfterSyncFailed(float backgroundSyncMinimumTimeIntervalAfterSyncFailed) {
        this.backgroundSyncMinimumTimeIntervalAfterSyncFailed = backgroundSyncMinimumTimeIntervalAfterSyncFailed;
    }

    public float getBackgroundModeDoNotSyncAfterHour() {
        return backgroundModeDoNotSyncAfterHour;
    }

    public void setBackgroundModeDoNotSyncAfterHour(float backgroundModeDoNotSyncAfterHour) {
        this.backgroundModeDoNotSyncAfterHour = backgroundModeDoNotSyncAfterHour;
    }

    public float getBackgroundModeDoNotSyncBeforeHour() {
        return backgroundModeDoNotSyncBeforeHour;
    }

    public void setBackgroundModeDoNotSyncBeforeHour(float backgroundModeDoNotSyncBeforeHour) {
        this.backgroundModeDoNotSyncBeforeHour = backgroundModeDoNotSyncBeforeHour;
    }

    @Override
    public String toString() {
        // The output depends on how that shared Gson instance is configured, for example whether
        // it writes only @Expose fields.
        return PrometheusUtils.gson.toJson(this);
    }
}
