/*
 * Holds one alarm, saved to the alarm table through ORMLite and read from or written to JSON
 * through Gson, and turns it into the AlarmSettings object that the device library takes. copy
 * makes a new Alarm with the same ids and fields. compare checks only the four alarm settings.
 * getAlarmSettings derives hour, minute and window from the second counts, and every other setting
 * it writes is a fixed value.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evlaria.ble.setting.pluto.AlarmSettings;
import com.evlaria.ble.setting.pluto.PlutoSequence;
import com.obladex.prometheus.database.Requestable;

@DatabaseTable(tableName = "alarm")
public class Alarm extends Requestable {
    private static final short DEFAULT_WINDOW_IN_MINUTE = 0;
    private static final short DEFAULT_ALARM_DURATION = 1;

    /**
     * Server id of the pedometer this alarm belongs to; copy and toString carry it, but compare
     * and getAlarmSettings ignore it.
     */
    @DatabaseField
    @Expose
    @SerializedName("pedometer_id")
    public String pedometerServerId;

    @DatabaseField
    @Expose
    @SerializedName("enabled")
    public boolean enabled;

    /**
     * Alarm time as a count of seconds, which getAlarmSettings splits into whole hours and
     * minutes, dropping any leftover seconds.
     */
    @DatabaseField
    @Expose
    @SerializedName("time_offset_secs")
    public int timeOffsetSecs;

    /**
     * Window length in seconds; only whole minutes reach the device, so 90 becomes 1 and 59
     * becomes 0.
     */
    @DatabaseField
    @Expose
    @SerializedName("window_secs")
    public int windowSecs;

    @DatabaseField
    @Expose
    @SerializedName("repeat_type")
    public int repeatType;

    public Alarm() {

    }

    /**
     * Copies every field including id, localId and serverId, so the copy points at the same stored
     * row and server record as the source.
     */
    public Alarm copy() {
        Alarm copy = new Alarm();
        copy.id = this.id;
        copy.localId = this.localId;
        copy.serverId = this.serverId;
        copy.pedometerServerId = this.pedometerServerId;
        copy.enabled = this.enabled;
        copy.timeOffsetSecs = this.timeOffsetSecs;
        copy.windowSecs = this.windowSecs;
        copy.repeatType = this.repeatType;

        return copy;
    }

    public AlarmSettings getAlarmSettings() {
        AlarmSettings setting = new AlarmSettings();

        // Worked example: timeOffsetSecs 27000 gives hour 27000/3600 = 7 and minutes 27000/60 =
        // 450, which the next step reduces to 450 % 60 = 30, so 7:30.
        short alarmHour = (short)(this.timeOffsetSecs/3600);
        short alarmMinute = (short)(this.timeOffsetSecs/60);
        alarmMinute = (short)(alarmMinute % 60);

        // Day, operation, the three sequences and the duration are the same for every alarm; only
        // time, type and window come from the fields.
        setting.setAlarmDay((byte) -128);
        setting.setAlarmMinute(alarmMinute);
        setting.setAlarmHour(alarmHour);
        // repeat type 1 maps to alarm type 2, anything else to alarm type 1
        setting.setAlarmType(repeatType == 1 ? (byte) 2 : (byte) 1);
        setting.setAlarmOperation((byte) 1);

        setting.setLEDSequence(new PlutoSequence.LED((short) 0));
        setting.setSoundSequence(new PlutoSequence.Sound((short) 1));
        setting.setVibeSequence(new PlutoSequence.Vibe((short) 3));
        setting.setWindowInMinute((short) (this.windowSecs/60));
        setting.setAlarmDuration((short) DEFAULT_ALARM_DURATION);

        return setting;
    }

    /**
     * Null-tolerant equality over enabled, time offset, window and repeat type only; alarms with
     * different ids or pedometers still compare equal, and two nulls are equal through the
     * identity check.
     */
    public static boolean compare(Alarm l, Alarm r) {
        if (l == r) {
            return true;
        }
        if (l == null || r == null) {
            return false;
        }

        return l.enabled == r.enabled &&
               l.timeOffsetSecs == r.timeOffsetSecs &&
               l.windowSecs == r.windowSecs &&
               l.repeatType == r.repeatType;
    }

    @Override
    public String toString() {
       return new StringBuilder(200)
                .append("{ ")
                .append("id: ").append(this.id)
                .append(", serverId: ").append(this.serverId)
                .append(", pedometerServerId: ").append(this.pedometerServerId)
                .append(", enabled: ").append(this.enabled)
                .append(", timeOffsetSecs: ").append(this.timeOffsetSecs)
                .append(", windowSecs: ").append(this.windowSecs)
                .append(", repeatType: ").append(this.repeatType)
                .append(" }")
                .toString();

    }
}
