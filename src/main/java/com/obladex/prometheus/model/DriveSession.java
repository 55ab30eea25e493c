/*
 * Stores one drive session row that belongs to a DriveDay through the drive_day_id foreign column.
 * The gravity samples have no array column, so they are kept as a JSON string. buildJson encodes
 * gravityDataArray into gravityListJson before saving, and buildObj decodes it back after loading.
 * buildInsertRequestJsonData then builds the upload body from the day's date and this session's
 * fields.
 */
package com.obladex.prometheus.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.PrometheusUtils;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "drive_session")
public class DriveSession extends com.obladex.prometheus.database.Requestable {

    public static final String DRIVE_DAY_ID_FIELD_NAME = "drive_day_id";
    @Expose
    @SerializedName("top_gravity")
    @DatabaseField
    private float topGravity;
    @Expose
    @SerializedName("avg_gravity")
    @DatabaseField
    private float avgGravity;
    @Expose
    @SerializedName("timestamp")
    @DatabaseField
    private long timestamp;
    @Expose
    @SerializedName("time_interval")
    @DatabaseField
    private int timeInterval;
    @Expose
    @SerializedName("gravity_list")
    private float[] gravityDataArray;

    /**
     * Persisted JSON copy of gravityDataArray; only buildJson and the setter change it.
     */
    @DatabaseField
    private String gravityListJson;
    /**
     * foreignAutoRefresh makes ORMLite load the whole DriveDay row when a session is read, not
     * just its id.
     */
    @DatabaseField(columnName = DRIVE_DAY_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private DriveDay driveDay;


    public DriveDay getDriveDay() {
        return driveDay;
    }

    public void setDriveDay(DriveDay driveDay) {
        this.driveDay = driveDay;
    }

    public float getTopGravity() {
        return topGravity;
    }

    public void setTopGravity(float topGravity) {
        this.topGravity = topGravity;
    }

    public float getAvgGravity() {
        return avgGravity;
    }

    public void setAvgGravity(float avgGravity) {
        this.avgGravity = avgGravity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimeInterval() {
        return timeInterval;
    }


    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public float[] getGravityDataArray() {
        return gravityDataArray;
    }

    public void setGravityDataArray(float[] gravityDataArray) {
        this.gravityDataArray = gravityDataArray;
    }

    public String getGravityListJson() {
        return gravityListJson;
    }

    public void setGravityListJson(String gravityListJson) {
        this.gravityListJson = gravityListJson;
    }

    @Override
    public void buildJson() {
        // A null array is stored as an empty string, which buildObj turns into an empty array, so
        // null does not survive a save and reload.
        if (gravityDataArray != null) {
            gravityListJson = PrometheusUtils.gson.toJson(gravityDataArray);
        } else {
            gravityListJson = "";
        }
    }

    @Override
    public void buildObj() {
        // Example: "[1.5,2.0]" gives a two-element array, while null or "" gives a zero-length
        // array.
        if(!TextUtils.isEmpty(gravityListJson)){
            gravityDataArray = PrometheusUtils.gson.fromJson(gravityListJson, float[].class);
        }else{
            gravityDataArray = new float[]{};
        }
    }

    /**
     * Requires driveDay to be set, because the date comes from it. topGravity and avgGravity are
     * left out. gravity_list uses the in-memory array, so call buildObj first on a row loaded from
     * the database.
     */
    public String buildInsertRequestJsonData() {
        Map<String, Object> ds = new HashMap<String, Object>();
        ds.put("date", getDriveDay().getDate());
        ds.put("timestamp", getTimestamp());
        ds.put("time_interval",getTimeInterval());
        ds.put("gravity_list",getGravityDataArray());
        String jsonStr = PrometheusUtils.gson.toJson(ds);
        return jsonStr;
    }
}
