/*
 * Holds one recorded sleep, mapped to the sleep_session table through ORMLite field annotations
 * and to JSON through Gson's Expose and SerializedName keys. Start and end times are read through
 * editing getters that prefer an edited value over the measured one. Several duration getters
 * return stored numbers once the inherited serverId is set, and otherwise derive them from the
 * measured times and seconds. The per-state list exists only in JSON, so buildJson must flatten it
 * into a string column before a save and buildObj must rebuild it after a load.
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

@DatabaseTable(tableName = "sleep_session")
public class SleepSession extends BaseSession {

    /**
     * Column name of the foreign key to SleepDay; the sleepDay field below uses it, so queries
     * that filter sessions by day must use this same string.
     */
    public static final String SLEEP_DAY_ID_FIELD_NAME = "sleep_day_id";

    @DatabaseField
    @Expose
    @SerializedName("timestamp")
    private int timestamp;

    @DatabaseField
    @Expose
    @SerializedName("source")
    private int source;

    @DatabaseField
    @Expose
    @SerializedName("bookmark_time")
    private int bookmarkTime;

    @DatabaseField
    @Expose
    @SerializedName("real_start_time")
    private int realStartTime;

    @DatabaseField
    @Expose
    @SerializedName("real_end_time")
    private int realEndTime;

    @DatabaseField
    @Expose
    @SerializedName("edited_start_time")
    private int editedStartTime;

    @DatabaseField
    @Expose
    @SerializedName("edited_end_time")
    private int editedEndTime;

    @Override
    public int getEditingStartTime() {
        // An edited start counts only when positive; 0, the int default, falls back to the
        // measured start, so setting the edit to 0 clears it.
        return editedStartTime > 0 ? editedStartTime : realStartTime;
    }

    @Override
    public void setEditingStartTime(int startTime) {
        this.editedStartTime = startTime;
    }

    @Override
    public int getEditingEndTime() {
        // Same fallback as the start: the edited end if positive, otherwise the measured end.
        return editedEndTime > 0 ? editedEndTime : realEndTime;
    }

    @Override
    public void setEditingEndTime(int endTime) {
        this.editedEndTime = endTime;
    }

    @Override
    public int getTimezoneOffset() {
        // Delegates to the parent day, so sleepDay must be set or loaded before this is called.
        return sleepDay.getTimezoneOffset();
    }

    @DatabaseField
    @Expose
    @SerializedName("is_auto_detected")
    private boolean isAutoDetected;//indicates if this sleep was auto detected

    @DatabaseField
    @Expose
    @SerializedName("normalized_sleep_quality")
    private int normalizedSleepQuality;

    @DatabaseField
    @Expose
    @SerializedName("sleep_secs")
    private int sleepSecs;//total number of seconds slept

    @DatabaseField
    @Expose
    @SerializedName("deep_sleep_secs")
    private int deepSleepSecs;

    @DatabaseField
    @Expose
    @SerializedName("sleep_duration")
    private int sleepDuration;

    public SleepSession() {
        super();
    }

    public SleepDay getSleepDay() {
        return sleepDay;
    }

    public void setSleepDay(SleepDay sleepDay) {
        this.sleepDay = sleepDay;
    }

    /**
     * With foreignAutoRefresh, ORMLite fills in the referenced SleepDay's fields whenever this
     * session is read, not just its id.
     */
    @DatabaseField(columnName = SLEEP_DAY_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private SleepDay sleepDay;

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getBookmarkTime() {
        return bookmarkTime;
    }

    public void setBookmarkTime(int bookmarkTime) {
        this.bookmarkTime = bookmarkTime;
    }

    public int getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(int realStartTime) {
        this.realStartTime = realStartTime;
    }

    public int getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(int realEndTime) {
        this.realEndTime = realEndTime;
    }

    public int getEditedStartTime() {
        return editedStartTime;
    }

    public void setEditedStartTime(int editedStartTime) {
        this.editedStartTime = editedStartTime;
    }

    public int getEditedEndTime() {
        return editedEndTime;
    }

    public void setEditedEndTime(int editedEndTime) {
        this.editedEndTime = editedEndTime;
    }

    public boolean isAutoDetected() {
        return isAutoDetected;
    }

    public void setAutoDetected(boolean isAutoDetected) {
        this.isAutoDetected = isAutoDetected;
    }

    public int getNormalizedSleepQuality() {
        return normalizedSleepQuality;
    }

    public void setNormalizedSleepQuality(int normalizedSleepQuality) {
        this.normalizedSleepQuality = normalizedSleepQuality;
    }

    public int getSleepSecs() {
        return sleepSecs;
    }

    public void setSleepSecs(int sleepSecs) {
        this.sleepSecs = sleepSecs;
    }

    public int getDeepSleepSecs() {
        // Ignores the stored deepSleepSecs and derives deep sleep as total minus light. With no
        // serverId, sleepDuration 0, sleepSecs 25200 and deepSleepSecs 7200, duration is 25200 and
        // light is 18000, so this returns 7200.
        return getSleepDuration() - getLightSleepDuration();
    }

    public void setDeepSleepSecs(int deepSleepSecs) {
        this.deepSleepSecs = deepSleepSecs;
    }

    public int getSleepDuration() {
        // A positive sleepDuration wins; 0 or less falls back to sleepSecs.
        return sleepDuration > 0 ? sleepDuration : sleepSecs;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }


    @DatabaseField
    @Expose
    @SerializedName("awake_duration")
    private int awakeDuration;

    @DatabaseField
    @Expose
    @SerializedName("light_sleep_duration")
    private int lightSleepDuration;

    public int getAwakeDuration() {
        if(this.serverId != null) {
            return awakeDuration;
        } else {
            // Measured span plus 60 seconds, minus sleep. For realStartTime 1000, realEndTime
            // 29800 and sleepSecs 25200, the result is 28800 + 60 - 25200 = 3660.
            return realEndTime - realStartTime + 60 - sleepSecs;
        }
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public int getLightSleepDuration() {
        // As with awake time, the stored value is used only once serverId is set; otherwise light
        // sleep is sleepSecs minus deepSleepSecs.
        if(this.serverId != null) {
            return lightSleepDuration;
        } else {
            return sleepSecs - deepSleepSecs;
        }
    }

    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public List<long[]> getSleepStateChanges() {
        return sleepStateChanges;
    }

    public void setSleepStateChanges(List<long[]> sleepStateChanges) {
        this.sleepStateChanges = sleepStateChanges;
    }

    /**
     * Has no DatabaseField, so this list is never a column; it reaches the database only as
     * sleepStateChangesJson.
     */
    @Expose
    @SerializedName("sleep_states")
    private List<long[]> sleepStateChanges;

    public String getSleepStateChangesJson() {
        return sleepStateChangesJson;
    }

    public void setSleepStateChangesJson(String sleepStateChangesJson) {
        this.sleepStateChangesJson = sleepStateChangesJson;
    }

    /**
     * Database copy of sleepStateChanges, kept in step only by buildJson and buildObj.
     */
    @DatabaseField
    private String sleepStateChangesJson;

    public int getRealAlarmTime() {
        return realAlarmTime;
    }

    public void setRealAlarmTime(int realAlarmTime) {
        this.realAlarmTime = realAlarmTime;
    }

    @DatabaseField
    @Expose
    @SerializedName("real_alarm_time")
    private int realAlarmTime;

    public int getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(int alarmTime) {
        this.alarmTime = alarmTime;
    }

    @DatabaseField
    @Expose
    @SerializedName("alarm_time")
    private int alarmTime;

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @DatabaseField
    @Expose
    @SerializedName("is_deleted")
    private boolean isDeleted;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    @DatabaseField
    @Expose
    @SerializedName("device_serial")
    private String deviceSerial;

    public int getTrackingMethod() {
        return trackingMethod;
    }

    public void setTrackingMethod(int trackingMethod) {
        this.trackingMethod = trackingMethod;
    }

    public int getSyncStartTime() {
        return syncStartTime;
    }

    public void setSyncStartTime(int syncStartTime) {
        this.syncStartTime = syncStartTime;
    }

    @DatabaseField
    @Expose
    @SerializedName("tracking_method")
    private int trackingMethod;

    @DatabaseField
    @Expose
    @SerializedName("sync_start_time")
    private int syncStartTime;

    public void buildJson() {
        // A null list is saved as an empty string rather than null, which buildObj reads back as
        // an empty list.
        if(this.sleepStateChanges != null) {
            sleepStateChangesJson = PrometheusUtils.gson.toJson(sleepStateChanges);
        }  else {
            sleepStateChangesJson = "";
        }
    }

    public void buildObj() {
        if(!TextUtils.isEmpty(sleepStateChangesJson)) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds long arrays
            // instead of untyped lists.
            Type type = new TypeToken<ArrayList<long[]>>() {}.getType();
            sleepStateChanges = PrometheusUtils.gson.fromJson(sleepStateChangesJson, type);
        } else {
            // An empty or null string yields a fresh empty list, so after buildObj the list is
            // never null.
            sleepStateChanges = new ArrayList<long[]>();
        }
    }

}
