package com.obladex.prometheus.domain;

/**
 * The result of a use case, posted on the bus the use case was given.
 */
public abstract class Event {
    private final boolean mSuccess;

    protected Event(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
