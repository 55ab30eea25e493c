/*
 * Holds a timeout, latency and interval triple that is read from and written to JSON; the shown
 * code creates it only through the static factories, because the constructor is private.
 */
package com.obladex.prometheus.model;

import android.annotation.SuppressLint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressLint("DefaultLocale") 
public class ConnectionParams {

    /**
     * All four factories share timeout 720 and latency 0. Only the interval differs: 7.5 here and
     * 15 for the Shine2, Ray and Iwc variants. Each call returns a new object, which the caller
     * may change through the setters.
     */
    public static ConnectionParams defaultParams() {
        ConnectionParams defaultParams = new ConnectionParams();
        defaultParams.timeout = 720.0f;
        defaultParams.latency = 0.0f;
        defaultParams.interval = 7.5f;
        return defaultParams;
    }

    public static ConnectionParams defaultShine2Params() {
        ConnectionParams defaultParams = new ConnectionParams();
        defaultParams.timeout = 720.0f;
        defaultParams.latency = 0.0f;
        defaultParams.interval = 15.0f;
        return defaultParams;
    }
    
    public static ConnectionParams defaultRayParams() {
        ConnectionParams defaultParams = new ConnectionParams();
        defaultParams.timeout = 720.0f;
        defaultParams.latency = 0.0f;
        defaultParams.interval = 15.0f;
        return defaultParams;
    }

    public static ConnectionParams defaultIwcParams() {
        ConnectionParams defaultParams = new ConnectionParams();
        defaultParams.timeout = 720.0f;
        defaultParams.latency = 0.0f;
        defaultParams.interval = 15.0f;
        return defaultParams;
    }

    private ConnectionParams() {
    }

    /**
     * Units are not fixed here, and the setters accept any float with no range check.
     */
    @Expose
    @SerializedName("timeout")
    private float timeout;

    public float getTimeout() {
        return timeout;
    }

    public void setTimeout(float timeout) {
        this.timeout = timeout;
    }

    @Expose
    @SerializedName("latency")
    private float latency;

    public float getLatency() {
        return latency;
    }

    public void setLatency(float latency) {
        this.latency = latency;
    }

    @Expose
    @SerializedName("interval")
    private float interval;

    public float getInterval() {
        return interval;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    /**
     * %f prints six decimals in the default locale, so default params in an English locale print
     * as "interval 7.500000, latency 0.000000, timeout 720.000000"; the class suppresses the lint
     * warning about the implicit locale.
     */
    @Override
    public String toString() {
        return String.format("interval %f, latency %f, timeout %f", interval, latency, timeout);
    }
}
