package com.obladex.prometheus.app;

import com.obladex.prometheus.common.utils.SharedPreferencesUtils;

/**
 * App-wide switches kept in the preferences.
 */
public class AppConfig {

    private static final String PREF_NAME = "app_config";
    private static final String KEY_SLEEP_SURVEY_FINISHED = "sleep_survey_finished";
    private static final String KEY_HEART_RATE_SUPPORTED = "heart_rate_supported";

    /**
     * The sleep survey is offered until the user saved or skipped it once.
     */
    public static boolean canEnterSleepSurvey() {
        return !SharedPreferencesUtils.sharedInstance().getBoolean(PREF_NAME, KEY_SLEEP_SURVEY_FINISHED, false);
    }

    public static void finishSleepSurvey() {
        SharedPreferencesUtils.sharedInstance().saveBoolean(PREF_NAME, KEY_SLEEP_SURVEY_FINISHED, true);
    }

    /**
     * Keeps the server's last answer on whether this app version may measure heart rate.
     */
    public static void cachedHeartRateSupportState(boolean supported) {
        SharedPreferencesUtils.sharedInstance().saveBoolean(PREF_NAME, KEY_HEART_RATE_SUPPORTED, supported);
    }
}
