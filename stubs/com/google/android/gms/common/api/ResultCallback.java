// A stand-in for Google Play services' ResultCallback (Play services is a host app, not here).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
