package com.obladex.prometheus.ui.home.tagging;

/**
 * The allowed values of a field, both ends included.
 */
public class ValueRange<T> {

    private final T mStart;
    private final T mEnd;

    public ValueRange(T start, T end) {
        mStart = start;
        mEnd = end;
    }

    public T getStart() {
        return mStart;
    }

    public T getEnd() {
        return mEnd;
    }
}
