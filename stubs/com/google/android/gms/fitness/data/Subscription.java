// A stand-in for Google Fit's Subscription (Play services is a host app, not here): a data type
// being recorded.
package com.google.android.gms.fitness.data;

public final class Subscription {

    private final DataType mDataType;

    public Subscription(DataType dataType) {
        mDataType = dataType;
    }

    public DataType getDataType() {
        return mDataType;
    }
}
