/*
 * Bundles a device serial, a date and a list of sleep sessions for the sleep_session_request table
 * and for JSON. The session list is not a column itself. buildJson writes it into sessionsJson
 * before saving, and buildObj restores it after loading, turning an empty or null string into an
 * empty list.
 */
package com.obladex.prometheus.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.PrometheusUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "sleep_session_request")
public class SleepSessionRequest extends ExportableRequest {

    @DatabaseField
    @Expose
    @SerializedName("device_serial")
    public String deviceSerial;

    @DatabaseField
    @Expose
    @SerializedName("date")
    public String date;

    /**
     * Has no DatabaseField and no Expose mark, unlike the serial and date, so it is not saved with
     * the row.
     */
    public DayRange dayRange;

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setSleepSessions(List<SleepSession> sleepSessions) {
        this.sessions= sleepSessions;
    }

    public List<SleepSession> getSleepSessions() {
        return this.sessions;
    }

    /**
     * Serialized under sleep_sessions in JSON, but stored in the database only through
     * sessionsJson.
     */
    @Expose
    @SerializedName("sleep_sessions")
    public List<SleepSession> sessions;


    @DatabaseField
    public String sessionsJson;

    public void buildObj() {
        if(!TextUtils.isEmpty(sessionsJson)) {
            Type type = new TypeToken<ArrayList<SleepSession>>() {}.getType();
            sessions = PrometheusUtils.gson.fromJson(sessionsJson, type);
        } else {
            sessions = new ArrayList<SleepSession>();
        }
    }

    public void buildJson() {
        if(this.sessions != null) {
            sessionsJson = PrometheusUtils.gson.toJson(sessions);
        }  else {
            sessionsJson = "";
        }
    }

    /**
     * Unannotated like dayRange, so it has no column of its own.
     */
    public int syncStartTime;

}
