// A stand-in for Google Fit's Value (Play services is a host app, not here): one field's value of a
// data point.
package com.google.android.gms.fitness.data;

public final class Value {

    private Object mValue;

    public void setInt(int value) {
        mValue = value;
    }

    public void setFloat(float value) {
        mValue = value;
    }

    public void setActivity(String activity) {
        mValue = activity;
    }

    public int asInt() {
        return ((Number) mValue).intValue();
    }

    public float asFloat() {
        return ((Number) mValue).floatValue();
    }

    public String asActivity() {
        return (String) mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
