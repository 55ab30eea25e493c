/*
 * Describes one tracker or linked device, stored in the ORMLite table pedometer and sent as JSON
 * through Gson. Identity rests on serialNumberString and deviceType: equals, hashCode, isValid and
 * the device checks read them, most by passing the serial or model to DeviceIdentifyUtils. The
 * static factories build placeholder records with the PEDOMETER_UNLINK serial.
 * updatePedometerValuesFromPedometer merges a received record into this one, and
 * buildServerRequestModel produces a trimmed copy. saveOrUpdate and update write to the database
 * through DatabaseHelper.
 */
package com.obladex.prometheus.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.DeviceIdentifyUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "pedometer")
public class Pedometer extends RequestableWithUpdate implements IServerRequestModel {

    /**
     * Sentinel serial that every factory below stores; isValid treats it like an empty serial,
     * meaning no real device.
     */
    public static final String PEDOMETER_UNLINK = "UNLINKED-UUID";
    /**
     * Sentinel serverId: existsInServer returns false when serverId equals it, even though it is
     * not empty.
     */
    public static final String MOCKED_SERVER_ID = "mocked_server_id";
    private static final long serialVersionUID = -5293515225523453350L;

    @Expose
    @SerializedName(value = "firmwareRevisionString")
    @DatabaseField
    private String firmwareRevisionString;

    @Expose
    @SerializedName(value = "linkedTime")
    @DatabaseField
    private long linkedTime;

    @Expose
    @SerializedName(value = "serialNumberString")
    @DatabaseField
    private String serialNumberString;

    @Expose
    @SerializedName(value = "lastSyncedTime")
    @DatabaseField
    private long lastSyncedTime;

    @Expose
    @SerializedName(value = "unlinkedTime")
    @DatabaseField
    private long unlinkedTime;

    @Expose
    @SerializedName(value = "lastSuccessfulSyncedTime")
    @DatabaseField
    private long lastSuccessfulSyncedTime;

    @Expose
    @SerializedName(value = "clockState")
    @DatabaseField
    private int clockState;

    @Expose
    @SerializedName(value = "bookmarkState")
    @DatabaseField
    private int bookmarkState;

    @Expose
    @SerializedName(value = "batteryLevel")
    @DatabaseField
    private int batteryLevel;

    /**
     * These public alert and timing fields are in the JSON and the table, but neither
     * updatePedometerValuesFromPedometer nor buildServerRequestModel copies them.
     */
    @Expose
    @SerializedName(value = "hitGoalAlert")
    @DatabaseField
    public boolean hitGoalAlert;

    @Expose
    @SerializedName(value = "inactiveAlert")
    @DatabaseField
    public boolean inactiveAlert;

    @Expose
    @SerializedName(value = "callAlert")
    @DatabaseField
    public boolean callAlert;

    @Expose
    @SerializedName(value = "gapSecs")
    @DatabaseField
    public int gapSecs;

    @Expose
    @SerializedName(value = "startOffsetSecs")
    @DatabaseField
    public int startOffsetSecs;

    @Expose
    @SerializedName(value = "endOffsetSecs")
    @DatabaseField
    public int endOffsetSecs;

    @Expose
    @SerializedName(value = "deviceType")
    @DatabaseField
    private int deviceType;

    @Expose
    @SerializedName(value = "deviceModel")
    @DatabaseField
    private String deviceModel;

    @Expose
    @SerializedName(value = "deviceAlias")
    @DatabaseField
    private String deviceAlias;

    @Expose
    @SerializedName(value = "isCurrent")
    @DatabaseField
    private boolean isCurrent;

    @Expose
    @SerializedName(value = "lastSyncTimeFromServerCalc")
    @DatabaseField
    private long lastSyncTimeFromServerCalc;

    @Expose
    @SerializedName(value = "activatedTime")
    @DatabaseField
    private long activatedTime;

    @Expose
    @SerializedName(value = "alarms")
    private List<Alarm> alarms;

    /**
     * DataType.SERIALIZABLE makes ORMLite store the whole ButtonCommandConfig as Java-serialized
     * bytes in one column, so a change to that class's serialized form affects rows already saved.
     */
    @Expose
    @SerializedName(value = "doublePress")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ButtonCommandConfig doublePress;

    @Expose
    @SerializedName(value = "triplePress")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ButtonCommandConfig triplePress;

    @Expose
    @SerializedName(value = "countDownSecs")
    @DatabaseField
    private int countDownSecs;

    @Expose
    @SerializedName(value = "enableCountDown")
    @DatabaseField
    private boolean enableCountDown;

    /**
     * update the field values for pedometer except 1. localId not make sense
     * 2. serverId make sense only when its value is not equals ""
     */
    public void updatePedometerValuesFromPedometer(Pedometer newPedometer) {
        // A null argument leaves this object unchanged. activatedTime, the alert flags, gapSecs,
        // the two offsets and the countdown settings are not copied, so they keep this object's
        // values.
        if (newPedometer != null) {
            this.serialNumberString = newPedometer.serialNumberString;
            this.firmwareRevisionString = newPedometer.firmwareRevisionString;
            this.linkedTime = newPedometer.linkedTime;
            this.lastSyncedTime = newPedometer.lastSyncedTime;
            this.lastSuccessfulSyncedTime = newPedometer.lastSuccessfulSyncedTime;
            this.clockState = newPedometer.clockState;
            this.bookmarkState = newPedometer.bookmarkState;
            this.batteryLevel = newPedometer.batteryLevel;
            this.unlinkedTime = newPedometer.unlinkedTime;
            this.updatedAt = newPedometer.updatedAt;
            this.deviceType = newPedometer.deviceType;
            this.deviceModel = newPedometer.deviceModel;
            this.deviceAlias = newPedometer.deviceAlias;
            this.isCurrent = newPedometer.isCurrent;
            this.lastSyncTimeFromServerCalc = newPedometer.lastSyncTimeFromServerCalc;
            // These are references, not clones, so after the merge both objects share the same
            // ButtonCommandConfig instances and alarms list, and a change through one shows in the
            // other.
            this.doublePress = newPedometer.doublePress;
            this.triplePress = newPedometer.triplePress;
            this.alarms = newPedometer.alarms;

            // A null or empty incoming serverId keeps this object's id, so a merge never blanks
            // out a server link it already holds.
            if (!TextUtils.isEmpty(newPedometer.serverId)) {
                this.serverId = newPedometer.serverId;
            }
        }
    }

    /**
     * Returns a new Pedometer rather than this one, copying localId, updatedAt and the device
     * fields below. serverId, alarms, the alert flags, gap and offset seconds and the countdown
     * settings stay at their defaults in the copy.
     */
    @Override
    public Object buildServerRequestModel() {
        Pedometer pedometer = new Pedometer();
        pedometer.localId = this.localId;
        pedometer.updatedAt = this.updatedAt;
        pedometer.setBatteryLevel(this.batteryLevel);
        pedometer.setBookmarkState(this.bookmarkState);
        pedometer.setClockState(this.clockState);
        pedometer.setFirmwareRevisionString(this.firmwareRevisionString);
        pedometer.setLastSuccessfulSyncedTime(this.lastSuccessfulSyncedTime);
        pedometer.setLastSyncedTime(this.lastSyncedTime);
        pedometer.setLinkedTime(this.linkedTime);
        pedometer.setSerialNumberString(this.serialNumberString);
        pedometer.setUnlinkedTime(this.unlinkedTime);
        pedometer.setDeviceType(this.deviceType);
        pedometer.setDeviceModel(this.deviceModel);
        pedometer.setDeviceAlias(this.deviceAlias);
        pedometer.setCurrent(this.isCurrent);
        pedometer.setLastSyncTimeFromServerCalc(this.lastSyncTimeFromServerCalc);
        pedometer.setActivatedTime(this.activatedTime);
        pedometer.doublePress = this.doublePress;
        pedometer.triplePress = this.triplePress;
        return pedometer;
    }

    public void setFirmwareRevisionString(String firmwareRevisionString) {
        this.firmwareRevisionString = firmwareRevisionString;
    }

    public String getFirmwareRevisionString() {
        return firmwareRevisionString;
    }

    public int getBookmarkState() {
        return bookmarkState;
    }

    public void setBookmarkState(int bookmarkState) {
        this.bookmarkState = bookmarkState;
    }

    public void setUnlinkedTime(long unlinkedTime) {
        this.unlinkedTime = unlinkedTime;
    }

    public String getSerialNumberString() {
        return serialNumberString;
    }

    public void setSerialNumberString(String serialNumberString) {
        this.serialNumberString = serialNumberString;
    }

    public void setLinkedTime(long linkedTime) {
        this.linkedTime = linkedTime;
    }

    public long getLastSyncedTime() {
        return lastSyncedTime;
    }

    public void setLastSyncedTime(long lastSyncedTime) {
        this.lastSyncedTime = lastSyncedTime;
    }

    public long getLastSuccessfulSyncedTime() {
        return lastSuccessfulSyncedTime;
    }

    public void setLastSuccessfulSyncedTime(long lastSuccessfulSyncedTime) {
        this.lastSuccessfulSyncedTime = lastSuccessfulSyncedTime;
    }

    public int getClockState() {
        return clockState;
    }

    public void setClockState(int clockState) {
        this.clockState = clockState;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public long getLastSyncTimeFromServerCalc() {
        return lastSyncTimeFromServerCalc;
    }

    public void setLastSyncTimeFromServerCalc(long lastSyncTimeFromServerCalc) {
        this.lastSyncTimeFromServerCalc = lastSyncTimeFromServerCalc;
    }

    public void setActivatedTime(long activatedTime) {
        this.activatedTime = activatedTime;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    /**
     * Any deviceType other than 2 counts here, including 0 and 3, so this is just the negation of
     * isPebbleDevice.
     */
    public boolean isEvlariaDevice() {
        return !isPebbleDevice();
    }

    public boolean isShineDevice() {
        return DeviceIdentifyUtils.isShine(this.serialNumberString);
    }

    public boolean isSwarovskiShine() {
        return DeviceIdentifyUtils.isSwarovskiShine(this.serialNumberString);
    }

    public boolean isSpeedoShine() {
        return DeviceIdentifyUtils.isSpeedoShine(this.serialNumberString);
    }

    public boolean isPebbleDevice() {
        return deviceType == 2;
    }

    /**
     * Both conditions must hold: a model that DeviceIdentifyUtils accepts with any deviceType
     * other than 3 still gives false.
     */
    public boolean isFlashLinkButton() {
        return DeviceIdentifyUtils.isFlashButton(this.deviceModel) && deviceType == 3;
    }

    public boolean isFlashDevice() {
        return DeviceIdentifyUtils.isFlash(this.serialNumberString);
    }

    public boolean isShine2Device() {
        return DeviceIdentifyUtils.isShine2(this.serialNumberString);
    }

    public boolean isSpeedoShine2Device() {
        return DeviceIdentifyUtils.isSpeedoShine2(this.serialNumberString);
    }

    public boolean isRayDevice() {
        return DeviceIdentifyUtils.isRay(this.serialNumberString);
    }

    public boolean isIwcDevice() {
        return DeviceIdentifyUtils.isIwc(this.serialNumberString);
    }

    /**
     * TextUtils.isEmpty also covers null, so a null serial, an empty serial or the unlink sentinel
     * all give false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(serialNumberString) && !PEDOMETER_UNLINK.equals(serialNumberString);
    }

    /**
     * Returns true only when the serial is real, the record is marked current, and serverId is
     * non-empty and not the mocked value.
     */
    public boolean isCurrentAndExistsInServer() {
        return isValid() && this.isCurrent() && existsInServer();
    }

    public boolean existsInServer() {
        return !TextUtils.isEmpty(serverId) && !isServerIdMocked();
    }

    public boolean isServerIdMocked() {
        return MOCKED_SERVER_ID.equals(serverId);
    }

    public int getCountDownSecs() {
        return countDownSecs;
    }

    public void setCountDownSecs(int countDownSecs) {
        this.countDownSecs = countDownSecs;
    }

    public boolean isEnableCountDown() {
        return enableCountDown;
    }

    public void setEnableCountDown(boolean enableCountDown) {
        this.enableCountDown = enableCountDown;
    }

    /**
     * Example: type 2 gives 2; any other type, such as 0, 1 or 3, gives 6 with a Flash serial and
     * 1 with any other serial. No other value is ever returned.
     */
    public int getAdjustedDeviceType() {
        int realDeviceType;
        if (deviceType != 2) {
            if (DeviceIdentifyUtils.isFlash(this.serialNumberString)) {
                realDeviceType = 6;
            } else {
                realDeviceType = 1;
            }
        } else {
            realDeviceType = 2;
        }
        return realDeviceType;
    }

    /**
     * This current-device placeholder leaves linkedTime and both sync times at 0 and sets
     * isCurrent true. createUnlinkedPedometer does the opposite: it stamps the times and leaves
     * isCurrent false.
     */
    public static Pedometer createUnlinkedCurrentDevice() {
        Pedometer defaultPedometer = new Pedometer();
        defaultPedometer.setSerialNumberString(Pedometer.PEDOMETER_UNLINK);
        defaultPedometer.setDeviceType(1);
        defaultPedometer.setUnlinkedTime(0);
        defaultPedometer.setBatteryLevel(200);
        defaultPedometer.setBookmarkState(1);
        defaultPedometer.setClockState(1);
        defaultPedometer.setCurrent(true);
        return defaultPedometer;
    }

    public static Pedometer createUnlinkedPedometer() {
        // One reading of the clock in seconds feeds all three time fields, so linked, synced and
        // successful-sync times come out equal; the int widens into the long fields.
        int curTime = DateUtil.getCurrentTimeInSeconds();
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString(Pedometer.PEDOMETER_UNLINK);
        pedometer.setDeviceType(1);
        pedometer.setLinkedTime(curTime);
        pedometer.setUnlinkedTime(0);
        pedometer.setBatteryLevel(200);
        pedometer.setBookmarkState(1);
        pedometer.setClockState(1);
        pedometer.setLastSyncedTime(curTime);
        pedometer.setLastSuccessfulSyncedTime(curTime);

        return pedometer;
    }

    /**
     * Leaves deviceType at 0, unlike the other factories, which set 1. With 0, isPebbleDevice is
     * false and isEvlariaDevice is true.
     */
    public static Pedometer createLinkedNotCurrentDevice() {
        // Only linkedTime is stamped here; both sync times stay 0.
        Pedometer defaultPedometer = new Pedometer();
        defaultPedometer.setSerialNumberString(Pedometer.PEDOMETER_UNLINK);
        defaultPedometer.setLinkedTime(DateUtil.getCurrentTimeInSeconds());
        defaultPedometer.setUnlinkedTime(0);
        defaultPedometer.setBatteryLevel(200);
        defaultPedometer.setBookmarkState(1);
        defaultPedometer.setClockState(1);
        defaultPedometer.setCurrent(false);
        return defaultPedometer;
    }

    @Override
    public int hashCode() {
        // The hash uses only the serial, which equals also checks, so equal objects always share a
        // hash. Two records with the same serial but different deviceType share a hash yet are not
        // equal. A null serial falls back to the superclass hashCode.
        int hashCode = 0;
        if (serialNumberString != null)
            hashCode = serialNumberString.hashCode();
        else {
            hashCode = super.hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        //True if its data matches the provided one.
        boolean result = true;
        if (this == o)
            return true;
        else {
            if (o != null) {
                if (o instanceof Pedometer) {
                    Pedometer oPedometer = (Pedometer) o;
                    // Only the serial and deviceType are compared; serverId, localId and the
                    // timestamps are ignored, and instanceof lets subclasses match too. This
                    // object's serial must be non-null, because equals is called on it; the other
                    // object's serial may be null, and then the two are unequal.
                    if (!this.serialNumberString.equals(oPedometer.serialNumberString) || this.deviceType != oPedometer.deviceType)
                        result = false;
                } else
                    result = false;
            } else {
                result = false;
            }
        }
        return result;
    }


    public void saveOrUpdate() {
        // The whole object goes to the shared helper's save; what happens to an existing row is
        // decided there.
        DatabaseHelper.getHelper().save(this);
    }

    /**
     * This object's fields are not used: every row whose serverId column equals id gets each map
     * key, taken as a column name, set to its value.
     */
    public void update(@NonNull String id, @NonNull Map<String, Object> fieldValues) {
        try {
            Dao dao = DatabaseHelper.getHelper().getDao(Pedometer.class);
            UpdateBuilder updateBuilder = dao.updateBuilder();

            for (Map.Entry<String, Object> entry : fieldValues.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Each value is wrapped in a SelectArg so it is bound as a statement parameter
                // instead of being written into the SQL text.
                updateBuilder.updateColumnValue(key, new SelectArg(key, value));
            }

            updateBuilder.where()
                    .eq("serverId", id);
            updateBuilder.update();
        } catch (SQLException e) {
            // The SQLException is logged and swallowed, so the caller cannot tell whether any row
            // changed; runtime exceptions still propagate.
            MLog.e(this.getClass().getName(), "SQL UPDATE ERROR", e);
        }
    }


}
