/*
 * Stores one heart rate reading, linked to a HeartRateDay by heart_rate_day_id, with its ECG
 * samples, time and deleted flag. The samples live in two fields: ecgData for Gson and callers,
 * and ecgDataStr, its JSON text, for the table. setEcgData updates both at once. getEcgData
 * rebuilds the array from the text when only the text was loaded.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.PrometheusUtils;

@DatabaseTable(tableName = "heart_rate_session")
public class HeartRateSession extends com.obladex.prometheus.database.Requestable{

    public static final String HEART_RATE_DAY_ID_FIELD_NAME = "heart_rate_day_id";
    private static final long serialVersionUID = 6148424732449322765L;

    @Expose
    @SerializedName("heart_rate_value")
    @DatabaseField
    private float heartRate;

    @DatabaseField
    private String ecgDataStr;

    @Expose
    @SerializedName("heart_rate_list")
    float[] ecgData;

    /**
     * Has no setter, so only Gson or a database read sets it.
     */
    @Expose(serialize = false)
    @SerializedName("is_deleted")
    @DatabaseField
    private boolean isDeleted;

    @DatabaseField(columnName = HEART_RATE_DAY_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private HeartRateDay heartRateDay;

    @Expose
    @SerializedName("timestamp")
    @DatabaseField
    private long time;

    public HeartRateSession() {
    }

    public HeartRateSession(float heartRate, float[] ecgData, long time) {
        setHeartRate(heartRate);
        setEcgData(ecgData);
        setTime(time);
    }

    public float getHeartRate() {
        return heartRate;
    }

    public float[] getEcgData() {
        float[] result;
        try {
            // If ecgDataStr is also null, Gson returns null and so does this method. Malformed
            // text throws, and the catch returns an empty array without caching it.
            if (ecgData == null) {
                ecgData = PrometheusUtils.gson.fromJson(ecgDataStr, float[].class);
            }
            result = ecgData;
        } catch (Exception e) {
            result = new float[0];
        }

        return result;
    }

    public long getTime() {
        return time;
    }

    public void setHeartRate(float heartRate) {
        this.heartRate = heartRate;
    }

    public void setEcgData(float[] ecgData) {
        // Example: setEcgData(null) stores a zero-length array and the text "[]".
        if (ecgData == null) {
            ecgData = new float[0];
        }
        this.ecgData = ecgData;
        this.ecgDataStr = PrometheusUtils.gson.toJson(ecgData);
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public HeartRateDay getHeartRateDay() {
        return heartRateDay;
    }

    public void setHeartRateDay(HeartRateDay heartRateDay) {
        this.heartRateDay = heartRateDay;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void prepareForSaveToLocal() {
        // Re-encodes when the array is set, or when neither form exists, in which case both become
        // empty. A loaded string with no decoded array is left as it is.
        if (ecgData != null || ecgDataStr == null) {
            setEcgData(ecgData);
        }
    }

    public void buildObjFromLocal() {
        getEcgData();
    }
}
