/*
 * A mutable alarm description. The setters store each value as given with no range or null check,
 * and every field starts at 0 or null until it is set.
 */
package com.evlaria.ble.setting.pluto;

public class AlarmSettings {
    /**
     * Stored unchanged as a single byte.
     */
    private byte mAlarmDay;
    /**
     * Hour and minute are held as shorts and default to 0, which reads like a valid time when
     * never set.
     */
    private short mAlarmHour;
    private short mAlarmMinute;
    /**
     * Type and operation are raw bytes; nothing here maps them to named values.
     */
    private byte mAlarmType;
    private byte mAlarmOperation;
    /**
     * The three sequence fields start null and their setters accept null, so readers must allow
     * for a missing sequence.
     */
    private PlutoSequence.LED mLEDSequence;
    private PlutoSequence.Sound mSoundSequence;
    private PlutoSequence.Vibe mVibeSequence;
    /**
     * Window and duration are unchecked shorts, so a negative value is kept as is.
     */
    private short mWindowInMinute;
    private short mAlarmDuration;

    public byte getAlarmDay() {
        return mAlarmDay;
    }

    /**
     * The value is stored without any check.
     */
    public void setAlarmDay(byte alarmDay) {
        mAlarmDay = alarmDay;
    }

    public short getAlarmHour() {
        return mAlarmHour;
    }

    public void setAlarmHour(short alarmHour) {
        mAlarmHour = alarmHour;
    }

    public short getAlarmMinute() {
        return mAlarmMinute;
    }

    public void setAlarmMinute(short alarmMinute) {
        mAlarmMinute = alarmMinute;
    }

    public byte getAlarmType() {
        return mAlarmType;
    }

    public void setAlarmType(byte alarmType) {
        mAlarmType = alarmType;
    }

    public byte getAlarmOperation() {
        return mAlarmOperation;
    }

    public void setAlarmOperation(byte alarmOperation) {
        mAlarmOperation = alarmOperation;
    }

    public PlutoSequence.LED getLEDSequence() {
        return mLEDSequence;
    }

    public void setLEDSequence(PlutoSequence.LED sequence) {
        mLEDSequence = sequence;
    }

    public PlutoSequence.Sound getSoundSequence() {
        return mSoundSequence;
    }

    public void setSoundSequence(PlutoSequence.Sound sequence) {
        mSoundSequence = sequence;
    }

    public PlutoSequence.Vibe getVibeSequence() {
        return mVibeSequence;
    }

    public void setVibeSequence(PlutoSequence.Vibe sequence) {
        mVibeSequence = sequence;
    }

    public short getWindowInMinute() {
        return mWindowInMinute;
    }

    public void setWindowInMinute(short windowInMinute) {
        mWindowInMinute = windowInMinute;
    }

    public short getAlarmDuration() {
        return mAlarmDuration;
    }

    public void setAlarmDuration(short alarmDuration) {
        mAlarmDuration = alarmDuration;
    }
}
