package com.obladex.prometheus.common.utils;

import com.evlaria.ble.shine.ShineConnectionParameters;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.model.ConnectionParams;

/**
 * Keeps the tuning factors the server sends (as JSON in the "factors" preferences) and falls back
 * to the defaults when none are kept.
 */
public class FactorManager {

    private static final String PREF_NAME = "factors";
    private static final String KEY_CONNECTION_PARAMS = "connection_params";
    private static final String KEY_AUTO_REFRESH = "auto_refresh";

    /**
     * When the app fetches the server's data again after a sync.
     */
    public static class AutoRefreshFactors {
        /** Seconds to wait after uploading before fetching the processed data. */
        @Expose
        @SerializedName("latency")
        private int latency = 3;

        public int getLatency() {
            return latency;
        }
    }

    private static <T> T read(String key, Class<T> type) {
        String json = SharedPreferencesUtils.sharedInstance().getInfo(PREF_NAME, key, null);
        if (json == null) {
            return null;
        }
        try {
            return PrometheusUtils.gson.fromJson(json, type);
        } catch (RuntimeException e) {
            MLog.w("FactorManager", "Bad " + key + ": " + json);
            return null;
        }
    }

    public static ConnectionParams readConnectionParamsFromPreferences() {
        ConnectionParams params = read(KEY_CONNECTION_PARAMS, ConnectionParams.class);
        return params != null ? params : ConnectionParams.defaultParams();
    }

    public static AutoRefreshFactors readAutoRefreshFactorsFromPreferences() {
        AutoRefreshFactors factors = read(KEY_AUTO_REFRESH, AutoRefreshFactors.class);
        return factors != null ? factors : new AutoRefreshFactors();
    }

    public static void saveConnectionParamsToPreferences(ConnectionParams params) {
        SharedPreferencesUtils.sharedInstance().saveInfo(PREF_NAME, KEY_CONNECTION_PARAMS, PrometheusUtils.gson.toJson(params));
    }

    public static void saveAutoRefreshFactorsToPreferences(AutoRefreshFactors factors) {
        SharedPreferencesUtils.sharedInstance().saveInfo(PREF_NAME, KEY_AUTO_REFRESH, PrometheusUtils.gson.toJson(factors));
    }

    public static String stringOf(ConnectionParams params) {
        return "Connection params: " + params;
    }

    /**
     * The factors keep the interval and timeout in milliseconds and the latency in intervals, as
     * the tracker takes them.
     */
    public static ShineConnectionParameters buildParams(ConnectionParams params) {
        return new ShineConnectionParameters(params.getInterval(), (int) params.getLatency(),
                (int) params.getTimeout());
    }
}
