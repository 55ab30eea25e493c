/*
 * Describes a daily time window as start and end hour-and-minute pairs, sent as JSON and passed
 * between Android components as a Parcelable. The minute-of-day setters split a count of minutes
 * since midnight into the two fields, and the matching getters join them back, so both views read
 * the same four ints. No method checks ranges or compares start with end, so a window crossing
 * midnight or an out-of-range value is kept as given.
 */
package com.obladex.prometheus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SleepSurveyWindow implements Parcelable {

    @Expose
    @SerializedName("start_hour_of_day")
    private int mStartHourOfDay;
    @Expose
    @SerializedName("start_minute_of_hour")
    private int mStartMinuteOfHour;
    @Expose
    @SerializedName("end_hour_of_day")
    private int mEndHourOfDay;
    @Expose
    @SerializedName("end_minute_of_hour")
    private int mEndMinuteOfHour;

    public SleepSurveyWindow(int startHourOfDay, int startMinuteOfHour, int endHourOfDay, int endMinuteOfHour) {
        super();
        this.mStartHourOfDay = startHourOfDay;
        this.mStartMinuteOfHour = startMinuteOfHour;
        this.mEndHourOfDay = endHourOfDay;
        this.mEndMinuteOfHour = endMinuteOfHour;
    }

    public void setStartHourOfDay(int startHourOfDay) {
        this.mStartHourOfDay = startHourOfDay;
    }

    /**
     *
     * @return
     *     The startMinuteOfHour
     */
    public int getStartMinuteOfHour() {
        return mStartMinuteOfHour;
    }

    public void setStartMinuteOfHour(int startMinuteOfHour) {
        this.mStartMinuteOfHour = startMinuteOfHour;
    }

    /**
     *
     * @return
     *     The endHourOfDay
     */
    public int getEndHourOfDay() {
        return mEndHourOfDay;
    }

    public void setEndHourOfDay(int endHourOfDay) {
        this.mEndHourOfDay = endHourOfDay;
    }

    /**
     *
     * @return
     *     The endMinuteOfHour
     */
    public int getEndMinuteOfHour() {
        return mEndMinuteOfHour;
    }

    public void setEndMinuteOfHour(int endMinuteOfHour) {
        this.mEndMinuteOfHour = endMinuteOfHour;
    }

    public void setStartMinuteOfDay(int startMinuteOfDay) {
        // Splits minutes since midnight: 1350 gives hour 22 and minute 30. Nothing is clamped, so
        // 1500 gives hour 25, and Java's truncating division turns -30 into hour 0 and minute -30.
        this.mStartHourOfDay = startMinuteOfDay / 60;
        this.mStartMinuteOfHour = startMinuteOfDay % 60;
    }

    public void setEndMinuteOfDay(int endMinuteOfDay) {
        this.mEndHourOfDay = endMinuteOfDay / 60;
        this.mEndMinuteOfHour = endMinuteOfDay % 60;
    }

    /**
     *
     * @return
     * A int of startMinuteOfDay
     */
    public int getStartMinuteOfDay() {
        // Inverse of setStartMinuteOfDay: hour 22 and minute 30 give 1350, and the round trip
        // holds even for out-of-range values.
        return mStartHourOfDay*60 + mStartMinuteOfHour;
    }

    /**
     *
     * @return
     * A int of endMinuteOfDay
     */
    public int getEndMinuteOfDay() {
        return mEndHourOfDay*60 + mEndMinuteOfHour;
    }

    /**
     *
     * @return
     * A int of startHourOfDay
     */
    public int getStartHourOfDay() {
        return mStartHourOfDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is start hour, start minute, end hour, end minute; the Parcel constructor
        // reads in exactly this order, so the two must change together.
        dest.writeInt(this.mStartHourOfDay);
        dest.writeInt(this.mStartMinuteOfHour);
        dest.writeInt(this.mEndHourOfDay);
        dest.writeInt(this.mEndMinuteOfHour);
    }

    protected SleepSurveyWindow(Parcel in) {
        this.mStartHourOfDay = in.readInt();
        this.mStartMinuteOfHour = in.readInt();
        this.mEndHourOfDay = in.readInt();
        this.mEndMinuteOfHour = in.readInt();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild windows from a Parcel; it calls
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SleepSurveyWindow> CREATOR = new Parcelable.Creator<SleepSurveyWindow>() {
        @Override
        public SleepSurveyWindow createFromParcel(Parcel source) {
            return new SleepSurveyWindow(source);
        }

        @Override
        public SleepSurveyWindow[] newArray(int size) {
            return new SleepSurveyWindow[size];
        }
    };


}
