/*
 * Holds a tracker's lap-counting options: an on/off flag, a pool length and a nested countdown
 * timer. It moves them across Android Parcel boundaries in a fixed field order. writeToParcel
 * writes the flag as a byte, then the pool length, then the timer, and the Parcel constructor
 * reads them back in that same order. The nested CountdownTimerSettings follows the same pattern
 * with a byte and an int. copy() builds an independent instance by copying the flag and calling
 * copy() on each non-null nested object.
 */
package com.obladex.prometheus.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.obladex.prometheus.model.PoolLengthMeasurement;

public class LapCountingSettings implements Parcelable {

    /**
     * Android rebuilds instances through this CREATOR, which hands the Parcel to the protected
     * constructor.
     */
    public static final Creator<LapCountingSettings> CREATOR = new Creator<LapCountingSettings>() {
        @Override
        public LapCountingSettings createFromParcel(Parcel in) {
            return new LapCountingSettings(in);
        }

        @Override
        public LapCountingSettings[] newArray(int size) {
            return new LapCountingSettings[size];
        }
    };

    /**
     * The fields are public and mutable, so every holder of the same instance sees the others'
     * changes; copy() gives a separate instance.
     */
    public boolean isLapCountingEnabled;
    public PoolLengthMeasurement poolLength;
    public CountdownTimerSettings countdownTimerSettings;

    /**
     * Either object argument may be null; Parcel.writeParcelable writes a null marker that
     * readParcelable turns back into null.
     */
    public LapCountingSettings(boolean isLapCountingEnabled, PoolLengthMeasurement poolLength, CountdownTimerSettings coundownTimerSettings) {
        this.isLapCountingEnabled = isLapCountingEnabled;
        this.poolLength = poolLength;
        this.countdownTimerSettings = coundownTimerSettings;
    }

    /**
     * Reads must follow writeToParcel's order exactly (flag byte, pool length, timer); reordering
     * either side would misread the following fields.
     */
    protected LapCountingSettings(Parcel in) {
        // Any nonzero byte reads as true, although the writer only ever writes 1 or 0.
        isLapCountingEnabled = in.readByte() != 0;
        // The class loader lets the Parcel find the nested type's CREATOR.
        poolLength = in.readParcelable(PoolLengthMeasurement.class.getClassLoader());
        countdownTimerSettings = in.readParcelable(CountdownTimerSettings.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isLapCountingEnabled ? 1 : 0));
        dest.writeParcelable(poolLength, flags);
        dest.writeParcelable(countdownTimerSettings, flags);
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened data contains no file descriptors.
        return 0;
    }

    /**
     * poolLength and countdownTimerSettings are copied only when they are non-null, so the copy
     * and the original do not share a timer instance.
     */
    public LapCountingSettings copy() {
        // Example: if the original's timer is (true, 60) and the copy's countdownTimerInSecs is
        // later set to 30, the original still holds 60.
        LapCountingSettings copy = new LapCountingSettings(isLapCountingEnabled,
                poolLength != null ? poolLength.copy() : null,
                countdownTimerSettings != null ? countdownTimerSettings.copy() : null);
        return copy;
    }

    /**
     * Timer options, parceled as an enabled byte followed by the duration in seconds as an int.
     */
    public static class CountdownTimerSettings implements Parcelable {

        public static final Creator<CountdownTimerSettings> CREATOR = new Creator<CountdownTimerSettings>() {
            @Override
            public CountdownTimerSettings createFromParcel(Parcel in) {
                return new CountdownTimerSettings(in);
            }

            @Override
            public CountdownTimerSettings[] newArray(int size) {
                return new CountdownTimerSettings[size];
            }
        };

        public boolean isCountDownTimerEnabled;
        public int countdownTimerInSecs;

        public CountdownTimerSettings(boolean isCountDownTimerEnabled, int countdownTimerInSecs) {
            this.isCountDownTimerEnabled = isCountDownTimerEnabled;
            this.countdownTimerInSecs = countdownTimerInSecs;
        }

        /**
         * Reads the byte first and then the int, matching writeToParcel.
         */
        protected CountdownTimerSettings(Parcel in) {
            isCountDownTimerEnabled = in.readByte() != 0;
            countdownTimerInSecs = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isCountDownTimerEnabled ? 1 : 0));
            dest.writeInt(countdownTimerInSecs);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Both fields are primitives, so passing them to the constructor copies everything.
         */
        public CountdownTimerSettings copy() {
            CountdownTimerSettings copy = new CountdownTimerSettings(isCountDownTimerEnabled, countdownTimerInSecs);
            return copy;
        }
    }
}
