// Part of the Google Fit stand-in (Play services is a host app and Google Fit a cloud service,
// neither here): the data points inserted and the data types subscribed, kept in memory.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.request.DataReadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class FitnessStore {

    private static final List<DataPoint> sDataPoints = new ArrayList<>();
    private static final List<DataType> sSubscribedTypes = new ArrayList<>();

    static synchronized void insert(List<DataSet> dataSets) {
        for (DataSet dataSet : dataSets) {
            sDataPoints.addAll(dataSet.getDataPoints());
        }
    }

    /**
     * @return false if the type was already subscribed
     */
    static synchronized boolean subscribe(DataType dataType) {
        if (sSubscribedTypes.contains(dataType)) {
            return false;
        }
        return sSubscribedTypes.add(dataType);
    }

    static synchronized boolean unsubscribe(DataType dataType) {
        return sSubscribedTypes.remove(dataType);
    }

    static synchronized List<Subscription> getSubscriptions(DataType dataType) {
        List<Subscription> subscriptions = new ArrayList<>();
        if (sSubscribedTypes.contains(dataType)) {
            subscriptions.add(new Subscription(dataType));
        }
        return subscriptions;
    }

    /**
     * One bucket per stored activity segment that lies in the request's range and lasts at least
     * its minimum, in time order. Each bucket has one data set per aggregated type: empty when no
     * point of that type lies in the segment, else one point summing them over the segment.
     */
    static synchronized List<Bucket> readBuckets(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long minDuration = request.getMinSegmentDuration(TimeUnit.MILLISECONDS);

        List<DataPoint> segments = new ArrayList<>();
        for (DataPoint point : sDataPoints) {
            long pointStart = point.getStartTime(TimeUnit.MILLISECONDS);
            long pointEnd = point.getEndTime(TimeUnit.MILLISECONDS);
            if (point.getDataType() == DataType.TYPE_ACTIVITY_SEGMENT && pointStart >= start
                    && pointEnd <= end && pointEnd - pointStart >= minDuration) {
                int i = 0;
                while (i < segments.size() && segments.get(i).getStartTime(TimeUnit.MILLISECONDS) <= pointStart) {
                    i++;
                }
                segments.add(i, point);
            }
        }

        List<Bucket> buckets = new ArrayList<>();
        for (DataPoint segment : segments) {
            List<DataSet> dataSets = new ArrayList<>();
            for (DataType dataType : request.getAggregatedDataTypes()) {
                dataSets.add(aggregate(dataType, segment.getStartTime(TimeUnit.MILLISECONDS),
                        segment.getEndTime(TimeUnit.MILLISECONDS)));
            }
            buckets.add(new Bucket(segment, dataSets));
        }
        return buckets;
    }

    private static DataSet aggregate(DataType dataType, long start, long end) {
        DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(dataType).build());
        Field field = dataType.getFields().get(0);
        float sum = 0;
        boolean found = false;
        for (DataPoint point : sDataPoints) {
            if (point.getDataType() == dataType && point.getStartTime(TimeUnit.MILLISECONDS) >= start
                    && point.getEndTime(TimeUnit.MILLISECONDS) <= end) {
                sum += point.getValue(field).asFloat();
                found = true;
            }
        }
        if (found) {
            DataPoint total = dataSet.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
            if (field.getFormat() == Field.FORMAT_INT32) {
                total.getValue(field).setInt(Math.round(sum));
            } else {
                total.getValue(field).setFloat(sum);
            }
            dataSet.add(total);
        }
        return dataSet;
    }
}
