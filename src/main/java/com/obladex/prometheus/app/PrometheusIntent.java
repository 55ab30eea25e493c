/*
 * Holds the intent action names and extra keys that sender and receiver must share for values to
 * round-trip, plus factories for three intents. One factory relaunches the app. The other two open
 * its store listing, one through the market: scheme and one through an https web address. Most
 * extras share EXTRA_PREFIX, while the last three keys are bare strings in their own unprefixed
 * namespace.
 */
package com.obladex.prometheus.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PrometheusIntent {
    /**
     * Relative path and query used by both store intents. The referrer value is URL-encoded, so
     * %3D arrives as "=" inside the referrer parameter.
     */
    private static final String marketUrl = "details?id=com.obladex.prometheus&referrer=utm_source%3DUpdate_Reminder";

    /**
     * Actions use a different namespace from extras, so an intent filter must list the full
     * ACTION_ strings rather than build them from EXTRA_PREFIX.
     */
    private final static String ACTION_PREFIX = "com.evlaria.swarovski.intent.action.";
    private final static String EXTRA_PREFIX = "prometheus.intent.extra.";

	public static final String ACTION_ACCEPT_FRIEND = ACTION_PREFIX + "ACCEPT_FRIEND";
    public static final String ACTION_IGNORE_FRIEND = ACTION_PREFIX + "IGNORE_FRIEND";
	public static final String EXTRA_FRIEND_UID = EXTRA_PREFIX + "FRIEND_UID";
	public static final String EXTRA_NOTIFICATION_ID = EXTRA_PREFIX + "NOTIFICATION_ID";
	public static final String EXTRA_FRAGMENT = EXTRA_PREFIX + "FRAGMENT";
	public static final String EXTRA_ARGUMENTS = EXTRA_PREFIX + "ARGUMENTS";
	public static final String EXTRA_EXTERNAL_LINK = EXTRA_PREFIX + "EXTERNAL_LINK";
	public static final String EXTRA_TAB = EXTRA_PREFIX + "TAB";
    public static final String EXTRA_DEVICE_TYPE = EXTRA_PREFIX + "DEVICE_TYPE";
    public static final String EXTRA_NEED_SYNC = EXTRA_PREFIX + "NEED_SYNC";
    public static final String EXTRA_NEED_QUIET_SYNC = EXTRA_PREFIX + "NEED_QUIET_SYNC";
    public static final String EXTRA_PEDOMETER = EXTRA_PREFIX + "PEDOMETER";
    public static final String EXTRA_TIME = EXTRA_PREFIX + "TIME";
    public static final String EXTRA_START_TIME = EXTRA_PREFIX + "START_TIME";
    public static final String EXTRA_END_TIME = EXTRA_PREFIX + "END_TIME";
    public static final String EXTRA_TIMEZONE_OFFSET = EXTRA_PREFIX + "TIMEZONE_OFFSET";
    public static final String EXTRA_DATE_TIME = EXTRA_PREFIX + "DATE_TIME";
    public static final String EXTRA_COUNTDOWN_TIMER_SETTINGS = EXTRA_PREFIX + "COUNTDOWN_TIMER_SETTINGS";
    public static final String EXTRA_ACTIVITY_TYPE = PrometheusIntent.EXTRA_PREFIX + "ACTIVITY_TYPE";
    public static final String EXTRA_SESSION_TYPE = PrometheusIntent.EXTRA_PREFIX + "SESSION_TYPE";
    public static final String EXTRA_IAP_PRODUCT_ID = EXTRA_PREFIX + "IAP_PRODUCT_ID";
    public static final String EXTRA_IAP_PURCHASED_PRODUCT = EXTRA_PREFIX + "IAP_PURCHASED_PRODUCT";
    public static final String EXTRA_SESSION = EXTRA_PREFIX + "SESSION";
    public static final String EXTRA_LAP_COUNTING_SETTINGS = EXTRA_PREFIX + "LAP_COUNTING_SETTINGS";
    /**
     * The stored key ends in AUTO_LAP_COUNTING, which differs from this constant's name. Code
     * comparing raw strings must use the key text.
     */
    public static final String EXTRA_AUTO_LAP_COUTNING = EXTRA_PREFIX + "AUTO_LAP_COUNTING";
    public static final String EXTRA_POOL_LENGTH_UNIT = EXTRA_PREFIX + "POOL_LENGTH_UNIT";
    public static final String EXTRA_POOL_LENGTH_VALUE = EXTRA_PREFIX + "POOL_LENGTH_VALUE";
    public static final String EXTRA_WEIGHT = EXTRA_PREFIX + "WEIGHT";
    public static final String EXTRA_DELETED = EXTRA_PREFIX + "DELETED";
    public static final String EXTRA_EDIT_TYPE = EXTRA_PREFIX + "EDIT_TYPE";
    /**
     * These three keys skip EXTRA_PREFIX and are matched exactly as written.
     */
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_SLEEP_WINDOW = "extra_sleep_window";
    public static final String EXTRA_SHOULD_DELETE = "extra_should_delete";

	public static Intent getLaunchAppIntent(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Clearing the package keeps the component that PackageManager set, so the intent still
		// opens this app's launcher activity.
		intent.setPackage(null);
		return intent;
	}

    public static Intent getMarketAppIntent() {
        Uri uri = Uri.parse("market://" + marketUrl);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent getMarketHttpsIntent() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/" + marketUrl));
        // NEW_TASK lets this intent start from a non-activity context such as a service or the
        // application context.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return marketIntent;
    }
}
