// A stand-in for Google Fit's HistoryApi (Play services is a host app, not here): reads aggregate
// the in-memory store's data.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

public class HistoryApi {

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        return new PendingResult<>(new DataReadResult(new Status(0, "Success"), FitnessStore.readBuckets(request)));
    }
}
