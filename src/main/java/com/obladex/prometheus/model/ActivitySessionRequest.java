/*
 * A request record stored in the ORMLite table "activity_session_request" that holds a date, a
 * device serial and a list of sessions. As with ActivitySession.typeChanges, the sessions list is
 * not a column. buildJson must be called to write it to sessionsJson before storing, and buildObj
 * must be called to rebuild it after loading.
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

@DatabaseTable(tableName = "activity_session_request")
public class ActivitySessionRequest extends ExportableRequest {
    @DatabaseField
    @Expose
    @SerializedName("date")
    public String date;
    @DatabaseField
    @Expose
    @SerializedName("device_serial")
    public String deviceSerial;

    @Expose
    @SerializedName("activity_sessions")
    public List<ActivitySession> sessions;

    /**
     * Database copy of sessions; it has no Gson annotations.
     */
    @DatabaseField
    public String sessionsJson;

    /**
     * Neither a column nor annotated for Gson, so it is held only in memory.
     */
    public DayRange dayRange;

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setActivitySessions(List<ActivitySession> activitySessions) {
        this.sessions = activitySessions;
    }

    public List<ActivitySession> getActivitySessions() {
        return this.sessions;
    }

    /**
     * A missing or empty string gives an empty list; otherwise each session is a new object parsed
     * from the JSON, not a loaded database row.
     */
    public void buildObj() {
        if (!TextUtils.isEmpty(sessionsJson)) {
            java.lang.reflect.Type listType = new TypeToken<ArrayList<ActivitySession>>() {
            }.getType();
            sessions = (List<ActivitySession>) PrometheusUtils.gson.fromJson(sessionsJson, listType);
        } else {
            sessions = new ArrayList<ActivitySession>();
        }
    }

    /**
     * A null list is stored as an empty string, which buildObj turns back into an empty list.
     */
    public void buildJson() {
        if (sessions != null) {
            sessionsJson = PrometheusUtils.gson.toJson(sessions);
        } else {
            sessionsJson = "";
        }
    }

}
