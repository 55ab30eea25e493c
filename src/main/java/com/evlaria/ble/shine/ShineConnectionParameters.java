package com.evlaria.ble.shine;

/**
 * The connection interval in milliseconds, the slave latency in intervals and the supervision
 * timeout in milliseconds the tracker is asked to use.
 */
public class ShineConnectionParameters {
    private double mConnectionInterval;
    private int mConnectionLatency;
    private int mSupervisionTimeout;

    public ShineConnectionParameters(double connectionInterval, int connectionLatency, int supervisionTimeout) {
        mConnectionInterval = connectionInterval;
        mConnectionLatency = connectionLatency;
        mSupervisionTimeout = supervisionTimeout;
    }

    public double getConnectionInterval() {
        return mConnectionInterval;
    }

    public int getConnectionLatency() {
        return mConnectionLatency;
    }

    public int getSupervisionTimeout() {
        return mSupervisionTimeout;
    }
}
