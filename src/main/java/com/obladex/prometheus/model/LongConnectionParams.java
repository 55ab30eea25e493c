/*
 * Carries three float settings for a long-lived connection: interval, latency and timeout. The
 * constructor is private, so within this class only defaultParams creates instances, and the
 * setters change the values afterwards.
 */
package com.obladex.prometheus.model;

import java.util.Locale;

public class LongConnectionParams {
    private float interval;
    private float latency;
    private float timeout;

    public static LongConnectionParams defaultParams() {
        LongConnectionParams params = new LongConnectionParams();
        // The defaults are timeout 6000, latency 4 and interval 200; no units are stated here.
        params.timeout = 6000;
        params.latency = 4;
        params.interval = 200;
        return params;
    }

    private LongConnectionParams() {

    }

    public float getTimeout() {
        return timeout;
    }

    public void setTimeout(float timeout) {
        this.timeout = timeout;
    }

    public float getLatency() {
        return latency;
    }

    public void setLatency(float latency) {
        this.latency = latency;
    }

    public float getInterval() {
        return interval;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        // Formats with the device locale, so each %f prints six decimals with a locale-specific
        // separator, e.g. "interval 200.000000, latency 4.000000, timeout 6000.000000" under an
        // English locale.
        return String.format(Locale.getDefault(), "interval %f, latency %f, timeout %f", interval, latency
                , timeout);
    }

}
