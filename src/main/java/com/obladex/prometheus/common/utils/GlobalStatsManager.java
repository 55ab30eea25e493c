/*
 * Stores the app-wide statistics as JSON in the preferences and reads them back. A missing entry,
 * or JSON that fails to parse (which is logged), yields GlobalStats.defaultStats(), so readers
 * never get null.
 */
package com.obladex.prometheus.common.utils;

import com.obladex.prometheus.model.GlobalStats;

/**
 * Keeps the latest averages and recommended goals of all users in the preferences.
 */
public class GlobalStatsManager {

    /**
     * FactorManager also uses the name "factors", so both classes write into one preference file
     * and differ only by key.
     */
    private static final String PREF_NAME = "factors";
    private static final String KEY_GLOBAL_STATS = "global_stats";

    public static GlobalStats readGlobalStatsFromPreferences() {
        String json = SharedPreferencesUtils.sharedInstance().getInfo(PREF_NAME, KEY_GLOBAL_STATS, null);
        GlobalStats stats = null;
        if (json != null) {
            try {
                stats = PrometheusUtils.gson.fromJson(json, GlobalStats.class);
            } catch (RuntimeException e) {
                MLog.w("GlobalStatsManager", "Bad global stats: " + json);
            }
        }
        return stats != null ? stats : GlobalStats.defaultStats();
    }

    public static void saveGlobalStatsToPreferences(GlobalStats stats) {
        SharedPreferencesUtils.sharedInstance().saveInfo(PREF_NAME, KEY_GLOBAL_STATS, PrometheusUtils.gson.toJson(stats));
    }
}
