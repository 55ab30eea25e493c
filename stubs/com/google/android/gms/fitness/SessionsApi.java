// A stand-in for Google Fit's SessionsApi (Play services is a host app, not here): inserting a
// session keeps its data in the in-memory store.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

public class SessionsApi {

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        FitnessStore.insert(request.getDataSets());
        return new PendingResult<>(new Status(0, "Success"));
    }
}
