// A stand-in for Google Fit's ListSubscriptionsResult (Play services is a host app, not here).
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Subscription;

import java.util.List;

public final class ListSubscriptionsResult {

    private final List<Subscription> mSubscriptions;

    public ListSubscriptionsResult(List<Subscription> subscriptions) {
        mSubscriptions = subscriptions;
    }

    public List<Subscription> getSubscriptions() {
        return mSubscriptions;
    }
}
