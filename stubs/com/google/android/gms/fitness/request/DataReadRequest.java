// A stand-in for Google Fit's DataReadRequest (Play services is a host app, not here): the data
// types to aggregate over a time range, bucketed by activity segment.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private final List<DataType> mAggregatedInputTypes;
    private final long mMinSegmentMillis;
    private final long mStartMillis;
    private final long mEndMillis;

    private DataReadRequest(Builder builder) {
        mAggregatedInputTypes = builder.mAggregatedInputTypes;
        mMinSegmentMillis = builder.mMinSegmentMillis;
        mStartMillis = builder.mStartMillis;
        mEndMillis = builder.mEndMillis;
    }

    /**
     * The source types aggregated; each delta type is its own aggregate type.
     */
    public List<DataType> getAggregatedDataTypes() {
        return mAggregatedInputTypes;
    }

    public long getMinSegmentDuration(TimeUnit timeUnit) {
        return timeUnit.convert(mMinSegmentMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {

        private final List<DataType> mAggregatedInputTypes = new ArrayList<>();
        private long mMinSegmentMillis;
        private long mStartMillis;
        private long mEndMillis;

        /**
         * The output type is ignored here. In Google Fit, it sets the type of the aggregated data
         * sets that each bucket returns.
         */
        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            mAggregatedInputTypes.add(inputDataType);
            return this;
        }

        public Builder bucketByActivitySegment(int minDuration, TimeUnit timeUnit) {
            mMinSegmentMillis = timeUnit.toMillis(minDuration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            mStartMillis = timeUnit.toMillis(start);
            mEndMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
