/*
 * Holds app-wide constants plus a few mutable statics, used only through static members of an
 * abstract class.
 */
package com.obladex.prometheus.app;

public abstract class Constants {
    public static final float TUTORIAL_VIEW_BACKGROUND_ALPHA = 0.95f;

    public static final String APP_FOLDER_ROOT = "/shine";

    public static final String PARSE_JSON_DATA_FIELD = "com.parse.Data";

    public static final int INVALID_MILESTONE_MINUTES = -1;
    /**
     * -1 marks a missing int or long value, matching the -1 used for milestone minutes.
     */
    public static final int INVALID_INT_VALUE = -1;
    public static final long INVALID_LONG_VALUE = -1;

    public static final String URI_SMS = "content://sms/";

    public static final int DEFAULT_GOAL_LEVEL = 2;

    public static final String KEY_CALORIES_LIST = "key_calories_list";

    public static final int MIN_INTEGRAL_KG = 10;
    public static final int MIN_INTEGRAL_LBS = 22;

    /**
     * Filled from the default display's pixel metrics in PrometheusApplication.onCreate; zero
     * until then.
     */
    public static int sDeviceWidth;
    public static int sDeviceHeight;
    
    /**
     * Not final, unlike the constants above, so these are read at run time rather than inlined
     * into callers.
     */
    public static int UNIT_SYSTEM_US = 0;
    public static int UNIT_SYSTEM_METRIC = 1;
    
    public static int GENDER_FEMALE = 1;

    public static final String METER_TEXT = "m";
    public static final String YARD_TEXT = "yds";

    public static final int DEFAULT_POOL_LENGTH_25 = 25;
    public static final int DEFAULT_POOL_LENGTH_50 = 50;

}
