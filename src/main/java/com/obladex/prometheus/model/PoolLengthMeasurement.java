/*
 * Holds a pool length as an integer value plus a unit code. Code 2 prints as yards and any other
 * code prints as meters. Instances travel between Android components as Parcelables, are parsed
 * from and printed to strings like "25 yds", and default to 25 in the unit that matches the
 * current profile's unit system.
 */
package com.obladex.prometheus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.service.ProfileService;

public class PoolLengthMeasurement implements Parcelable {
    public int value;
    public int unit;

    public PoolLengthMeasurement() {
        // The default is 25 in the profile's unit, so building this way reads the current profile
        // through ProfileService.
        this(25, getDefaultPoolLengthUnit());
    }
    public PoolLengthMeasurement(int val, int uni) {
        value = val;
        unit = uni;
    }

    /**
     * Reads value then unit, the same order writeToParcel writes them; changing the order on only
     * one side would swap the two fields.
     */
    protected PoolLengthMeasurement(Parcel in) {
        value = in.readInt();
        unit = in.readInt();
    }

    public static final Creator<PoolLengthMeasurement> CREATOR = new Creator<PoolLengthMeasurement>() {
        @Override
        public PoolLengthMeasurement createFromParcel(Parcel in) {
            return new PoolLengthMeasurement(in);
        }

        @Override
        public PoolLengthMeasurement[] newArray(int size) {
            return new PoolLengthMeasurement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeInt(unit);
    }

    public void setWholeLength(int val, int uni) {
        this.value = val;
        this.unit = uni;
    }

    public PoolLengthMeasurement copy() {
        return new PoolLengthMeasurement(this.value, this.unit);
    }

    /**
     * A null argument yields false, whereas compare treats two nulls as equal.
     */
    public boolean equalsTo(PoolLengthMeasurement lengthMode) {
        return lengthMode != null && value == lengthMode.value && unit == lengthMode.unit;
    }

    @Override
    public String toString() {
        return value +" "+outputUnit(unit);
    }

    public static String outputUnit(int lengthUnit) {
        String res;
        switch (lengthUnit) {
            case 2:
                res = "yds";
                break;
            default://Meter
                res = "m";
                break;
        }
        return res;
    }

    public static String StringOf(int poolLength, int lengthUnit) {
        return poolLength+" "+outputUnit(lengthUnit);
    }

    public static PoolLengthMeasurement string2LengthModel(String str) {
        if (str==null || str.isEmpty()) {
            return null;
        } else {
            // For "25 yds" the scan stops at i=2, giving value 25 and unit 2; "50m" or "50" gives
            // unit 1. Text with no leading digit, such as "yds" or whitespace only, leaves
            // parseInt an empty string and throws NumberFormatException, as does a digit run too
            // large for int.
            str = str.trim();
            int size = str.length();
            // Find the end of the leading digits
            int i = 0;
            for (i=0; i<size; ++i) {
                if (!Character.isDigit(str.charAt(i))) {
                    break;
                }
            }

            int value = 0;
            int unit = 1;
            if (i==size) {
                value = Integer.parseInt(str);
            }
            else {
                value = Integer.parseInt(str.substring(0, i));
                String unitString = str.substring(i, size).trim();
                // The match is exact and case-sensitive, so "YDS" or "yards" falls back to unit 1.
                if ("yds".equals(unitString)) {
                    unit = 2;
                }
            }
            return new PoolLengthMeasurement(value, unit);
        }
    }

    public static int getDefaultPoolLengthUnit() {
        // A US unit system maps to yards (2); anything else maps to meters (1).
        int unitEnum = ProfileService.getInstance().getCurrentProfile().getUnit();
        if (unitEnum == Constants.UNIT_SYSTEM_US) {
            return 2;
        }
        else {
            return 1;
        }
    }

    public static boolean compare(PoolLengthMeasurement left, PoolLengthMeasurement right) {
        boolean ret = true;
        // The same reference, including two nulls, counts as equal; exactly one null does not.
        if (left!=right) {
            if (left==null || right==null) {
                ret = false;
            }
            else if (left.value!=right.value || left.unit!=right.unit) {
                ret = false;
            }
        }
        return ret;
    }
}
