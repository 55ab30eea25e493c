// A stand-in for Google Play services' Scope (Play services is a host app, not here): an OAuth
// scope a client asks for.
package com.google.android.gms.common.api;

public final class Scope {

    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
