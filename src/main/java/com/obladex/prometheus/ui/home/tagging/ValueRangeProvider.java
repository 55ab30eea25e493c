package com.obladex.prometheus.ui.home.tagging;

/**
 * Gives a field's range each time its editor opens, so the range can follow other fields.
 */
public abstract class ValueRangeProvider<T> {

    abstract ValueRange<T> getValueRange();

}
