/*
 * Describes one sleep session for the timeline, serialized by Gson. It is built either from the
 * model-layer SleepRawData, which brings a bookmark time and ready-made state changes, or from the
 * BLE SleepRawData. The BLE path brings a quality score and packed state changes, which
 * convertSDKStateChanges turns into pairs, and it marks the session auto-detected.
 * buildServerRequestModel sends a separate object carrying the fields, but it leaves out the
 * edited start and end times.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimelimeItemSleepSessionData implements IServerRequestModel, Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("bookmarkTime")
    private long bookmarkTime;
    @Expose
    @SerializedName("realStartTime")
    private long realStartTime;
    @Expose
    @SerializedName("realEndTime")
    private long realEndTime;
    @Expose
    @SerializedName("realSleepTimeInMinutes")
    private long realSleepTimeInMinutes;
    @Expose
    @SerializedName("realDeepSleepTimeInMinutes")
    private long realDeepSleepTimeInMinutes;
    @Expose
    @SerializedName("normalizedSleepQuality")
    private float normalizedSleepQuality;
    @Expose
    @SerializedName("editedStartTime")
    private long editedStartTime;
    @Expose
    @SerializedName("editedEndTime")
    private long editedEndTime;
    /**
     * Each element is a two-long array; convertSDKStateChanges shows how the pairs are formed from
     * packed BLE data.
     */
    @Expose
    @SerializedName("sleepStateChanges")
    private List<long[]> sleepStateChanges;
    @Expose
    @SerializedName("isFirstSleepOfDay")
    private boolean isFirstSleepOfDay;
    @Expose
    @SerializedName("isAutoDetected")
    private boolean isAutoDetected = false;

    public TimelimeItemSleepSessionData() {
    }
    /**
     * Leaves normalizedSleepQuality at 0, isAutoDetected false and both edited times at 0; the
     * state change list is taken as the getter returns it.
     */
    public TimelimeItemSleepSessionData(SleepRawData sleepRawData) {
        bookmarkTime = sleepRawData.getBookmarkTime();
        realStartTime = sleepRawData.getStartTime();
        realEndTime = sleepRawData.getEndTime();
        realSleepTimeInMinutes = sleepRawData.getSleepMinutes();
        realDeepSleepTimeInMinutes = sleepRawData.getDeepSleepMinutes();
        sleepStateChanges = sleepRawData.getSleepStateChanges();
    }

    /**
     * No bookmark time is copied, so bookmarkTime stays 0. sleepStateChanges is null when the
     * packed array is empty or has an odd length.
     */
    public TimelimeItemSleepSessionData(com.obladex.prometheus.ble.SleepRawData sleepRawData) {
        realStartTime = sleepRawData.mStartTime;
        realEndTime = sleepRawData.mEndTime;
        realSleepTimeInMinutes = sleepRawData.mSleepDuration;
        realDeepSleepTimeInMinutes = sleepRawData.mDeepSleepDuration;
        normalizedSleepQuality = sleepRawData.mSleepQuality;
        sleepStateChanges = convertSDKStateChanges(sleepRawData.mSleepStateChanges);
        isAutoDetected = true;
    }

    public long getBookmarkTime() {
        return bookmarkTime;
    }

    public void setBookmarkTime(long bookmarkTime) {
        this.bookmarkTime = bookmarkTime;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
    }

    public List<long[]> getSleepStateChanges() {
        return sleepStateChanges;
    }

    public void setSleepStateChanges(List<long[]> details) {
        this.sleepStateChanges = details;
    }

    public boolean isFirstSleepOfDay() {
        return isFirstSleepOfDay;
    }

    public void setFirstSleepOfDay(boolean isFirstSleepOfDay) {
        this.isFirstSleepOfDay = isFirstSleepOfDay;
    }

    public long getRealSleepTimeInMinutes() {
        return realSleepTimeInMinutes;
    }

    public void setRealSleepTimeInMinutes(long realSleepTimeInMinutes) {
        this.realSleepTimeInMinutes = realSleepTimeInMinutes;
    }

    public long getRealDeepSleepTimeInMinutes() {
        return realDeepSleepTimeInMinutes;
    }

    public void setRealDeepSleepTimeInMinutes(long realDeepSleepTimeInMinutes) {
        this.realDeepSleepTimeInMinutes = realDeepSleepTimeInMinutes;
    }

    public float getNormalizedSleepQuality() {
        return normalizedSleepQuality;
    }

    public void setNormalizedSleepQuality(float normalizedSleepQuality) {
        this.normalizedSleepQuality = normalizedSleepQuality;
    }

    public boolean isAutoDetected() {
        return isAutoDetected;
    }

    public void setAutoDetected(boolean isAutoDetected) {
        this.isAutoDetected = isAutoDetected;
    }

    public long getEditedStartTime() {
        return editedStartTime;
    }

    public void setEditedStartTime(long editedStartTime) {
        this.editedStartTime = editedStartTime;
    }

    public long getEditedEndTime() {
        return editedEndTime;
    }

    public void setEditedEndTime(long editedEndTime) {
        this.editedEndTime = editedEndTime;
    }

    /**
     * Reads the int array as consecutive pairs and adds 1 to the second value of each pair. For
     * {10, 2, 20, 0} it returns [[10, 3], [20, 1]]. An empty array, or one of odd length such as
     * {10, 2, 20}, returns null instead of an empty list, so callers must handle null.
     */
    public static List<long[]> convertSDKStateChanges(int[] stateChanges) {
        if (stateChanges.length == 0 || (stateChanges.length % 2 != 0)) {
            return null;
        }

        List<long[]> stateChangesList = new ArrayList<long[]>();
        int i = 0;
        // The even length checked above keeps i + 1 inside the array on the last pass.
        while (i < stateChanges.length) {
            long[] stateChange = new long[2];
            stateChange[0] = stateChanges[i];
            stateChange[1] = stateChanges[i + 1] + 1;
            stateChangesList.add(stateChange);
            i += 2;
        }
        return stateChangesList;
    }

    /**
     * Builds a new object so the request model is separate from this one, but the state change
     * list itself is shared. editedStartTime and editedEndTime are not copied, so they are 0 in
     * the copy.
     */
    @Override
    public Object buildServerRequestModel() {
        TimelimeItemSleepSessionData copy = new TimelimeItemSleepSessionData();
        copy.bookmarkTime = bookmarkTime;
        copy.isAutoDetected = isAutoDetected;
        copy.isFirstSleepOfDay = isFirstSleepOfDay;
        copy.normalizedSleepQuality = normalizedSleepQuality;
        copy.realDeepSleepTimeInMinutes = realDeepSleepTimeInMinutes;
        copy.realEndTime = realEndTime;
        copy.realSleepTimeInMinutes = realSleepTimeInMinutes;
        copy.realStartTime = realStartTime;
        copy.sleepStateChanges = sleepStateChanges;
        return copy;
    }
}
