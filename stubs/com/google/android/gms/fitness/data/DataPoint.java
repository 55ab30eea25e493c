// A stand-in for Google Fit's DataPoint (Play services is a host app, not here): the values of a
// data type over a time interval.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataType mDataType;
    private final Map<Field, Value> mValues = new HashMap<>();
    private long mStartMillis;
    private long mEndMillis;

    DataPoint(DataType dataType) {
        mDataType = dataType;
        for (Field field : dataType.getFields()) {
            mValues.put(field, new Value());
        }
    }

    public DataType getDataType() {
        return mDataType;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        mStartMillis = timeUnit.toMillis(startTime);
        mEndMillis = timeUnit.toMillis(endTime);
        return this;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return mValues.get(field);
    }
}
