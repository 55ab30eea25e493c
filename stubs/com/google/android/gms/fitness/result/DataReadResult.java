// A stand-in for Google Fit's DataReadResult (Play services is a host app, not here).
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

public final class DataReadResult {

    private final Status mStatus;
    private final List<Bucket> mBuckets;

    public DataReadResult(Status status, List<Bucket> buckets) {
        mStatus = status;
        mBuckets = buckets;
    }

    public Status getStatus() {
        return mStatus;
    }

    public List<Bucket> getBuckets() {
        return mBuckets;
    }
}
