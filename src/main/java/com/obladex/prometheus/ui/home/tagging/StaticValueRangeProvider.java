package com.obladex.prometheus.ui.home.tagging;

/**
 * A range fixed when the provider is made.
 */
public class StaticValueRangeProvider<T> extends ValueRangeProvider<T> {

    private final ValueRange<T> mValueRange;

    public StaticValueRangeProvider(T start, T end) {
        mValueRange = new ValueRange<>(start, end);
    }

    @Override
    ValueRange<T> getValueRange() {
        return mValueRange;
    }
}
