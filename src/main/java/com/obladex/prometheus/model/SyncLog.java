/*
 * Records one device sync attempt as an ORMLite row in sync_log, and Gson can also serialize it.
 * Scalar columns hold timing, result, device identity and log text. A free-form data map, stored
 * as a serialized column, collects extras. Each new instance starts that map as a copy of the
 * static BASIC_DATA phone and app details, and setters or addData add to it before saveToLocal
 * writes the row. Static helpers read back all rows in start-time order or delete rows by start
 * time; on SQL errors they log and return without throwing.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "sync_log")
public class SyncLog extends BaseDaoEnabled implements Serializable {
    private static final String TAG = SyncLog.class.getSimpleName();
    /**
     * Filled once by the static block below. Constructors copy it, so changes to one log's map
     * reach neither this shared map nor other logs.
     */
    public static final HashMap<String, Object> BASIC_DATA = new HashMap<String, Object>();

    @DatabaseField(generatedId = true)
    protected int id;
    @Expose
    @SerializedName("startTime")
    @DatabaseField
    private long startTime;
    @Expose
    @SerializedName("endTime")
    @DatabaseField
    private long endTime;
    @Expose
    @SerializedName("log")
    @DatabaseField
    private String log;
    @Expose
    @SerializedName("isSuccessful")
    @DatabaseField
    private int isSuccessful;
    @Expose
    @SerializedName("serialNumberString")
    @DatabaseField
    private String serialNumberString;
    @Expose
    @SerializedName("firmwareRevisionString")
    @DatabaseField
    private String firmwareRevisionString;
    @Expose
    @SerializedName("deviceModel")
    @DatabaseField
    private String deviceModel;
    @Expose
    @SerializedName("deviceType")
    @DatabaseField
    private int deviceType = 0;
    /**
     * Persisted with Java serialization, so each value put into this map must be Serializable for
     * the row to be saved.
     */
    @Expose
    @SerializedName("data")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> data;

    /**
     * Matches the startTime column by equality, so only rows whose stored startTime equals the
     * given int are removed. An SQLException is logged and swallowed.
     */
    public static void deleteFromLocal(int startTimeSec) {
        MLog.d(TAG, "deleteFromLocal " + startTimeSec);
        try {
            DeleteBuilder<SyncLog, Integer> deleteBuilder = DatabaseHelper.getHelper().getDao(SyncLog.class).deleteBuilder();
            deleteBuilder.where().eq("startTime", startTimeSec);
            deleteBuilder.delete();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
    }

    public long getStartTime() {
        return startTime;
    }

    static {
        BASIC_DATA.put("androidOsVersion", PrometheusBuild.ANDROID_VERSION);
        BASIC_DATA.put("androidSdk", String.valueOf(PrometheusBuild.ANDROID_VERSION_SDK));
        BASIC_DATA.put("androidPhoneManufacturer", PrometheusBuild.PHONE_MANUFACTURER);
        BASIC_DATA.put("androidPhoneModel", PrometheusBuild.PHONE_MODEL);
        BASIC_DATA.put("androidAppVersion", PrometheusBuild.APP_VERSION_WITH_BUILD_NUMBER);
    }

    /**
     * ORMLite also uses this no-arg constructor when loading rows; the stored data column then
     * replaces the copied map.
     */
    public SyncLog() {
        data = new HashMap<String, Object>(BASIC_DATA);
    }

    public void setSerialNumberString(String serialNumberString) {
        this.serialNumberString = serialNumberString;
    }

    public void setFirmwareRevisionString(String firmwareRevisionString) {
        this.firmwareRevisionString = firmwareRevisionString;
    }

    /**
     * Kept in the data map under initialFirmware rather than in a column of its own.
     */
    public void setInitialFirmwareRevisionString(String initialFirmwareRevisionString) {
        data.put("initialFirmware", initialFirmwareRevisionString);
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIsSuccessful(int isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    /**
     * Replaces the whole map, including the BASIC_DATA copy, so later setFailureReason, addData
     * and setInitialFirmwareRevisionString calls write into the map given here.
     */
    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public void setFailureReason(int failureReason) {
        data.put("failureReason", failureReason);
    }

    public void setModelNumber(String modelNumber) {
        this.deviceModel = modelNumber;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void addData(String name, Object object) {
        data.put(name, object);
    }

    public void saveToLocal() {
        DatabaseHelper.getHelper().save(this);
    }

    /**
     * Returns rows sorted by startTime ascending, or null if the query throws an SQLException, so
     * callers must handle null as well as an empty list.
     */
    public static List<SyncLog> loadAllSyncLogs() {
        List<SyncLog> syncLogList = null;
        try {
            QueryBuilder<SyncLog, Integer> queryBuilder = DatabaseHelper.getHelper().getDao(SyncLog.class).queryBuilder();
            queryBuilder.orderBy("startTime", true);
            syncLogList = queryBuilder.query();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
        return syncLogList;
    }
}
