// A stand-in for Google Fit's Bucket (Play services is a host app, not here): the aggregated data
// of one time span of a read, here one activity segment.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {

    public static final int TYPE_ACTIVITY_SEGMENT = 4;

    private final DataPoint mSegment;
    private final List<DataSet> mDataSets;

    public Bucket(DataPoint segment, List<DataSet> dataSets) {
        mSegment = segment;
        mDataSets = dataSets;
    }

    public String getActivity() {
        return mSegment.getValue(Field.FIELD_ACTIVITY).asActivity();
    }

    public long getStartTime(TimeUnit timeUnit) {
        return mSegment.getStartTime(timeUnit);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return mSegment.getEndTime(timeUnit);
    }

    public int getBucketType() {
        return TYPE_ACTIVITY_SEGMENT;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
