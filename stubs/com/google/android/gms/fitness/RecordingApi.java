// A stand-in for Google Fit's RecordingApi (Play services is a host app, not here): subscriptions
// are kept in the in-memory store. Nothing records sensors here.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

public class RecordingApi {

    /**
     * Subscribing again to a type already subscribed succeeds with -5001.
     */
    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        boolean added = FitnessStore.subscribe(dataType);
        return new PendingResult<>(added ? new Status(0, "Success") : new Status(-5001, "Already subscribed"));
    }

    /**
     * Unsubscribing from a type not subscribed fails.
     */
    public PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType) {
        boolean removed = FitnessStore.unsubscribe(dataType);
        return new PendingResult<>(removed ? new Status(0, "Success") : new Status(5003, "Not subscribed"));
    }

    public PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client, DataType dataType) {
        return new PendingResult<>(new ListSubscriptionsResult(FitnessStore.getSubscriptions(dataType)));
    }
}
