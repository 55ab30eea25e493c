/*
 * Gathers device, OS and app version facts once, in a static initializer that runs the first time
 * the class is touched, and publishes them as public static fields. The build-numbered version
 * comes from the version.txt asset and falls back to APP_VERSION. The user agent is built from
 * fields set earlier in the block, so the assignment order matters. The other static methods
 * answer feature questions and handle a developer-mode flag kept in shared preferences.
 */
package com.obladex.prometheus.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.VolleyLog;
import com.evlaria.ble.setting.SDKSetting;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PrometheusBuild {
    public static final String TAG = PrometheusBuild.class.getSimpleName();

    public static String PHONE_MODEL;
    public static String PHONE_MANUFACTURER;
    public static String ANDROID_VERSION;
    public static int ANDROID_VERSION_SDK;
    public static String APP_VERSION;
    public static String APP_VERSION_WITH_BUILD_NUMBER;
    public static String USER_AGENT_INFO;
    public static boolean DEBUG;

    static {
        try {
            PHONE_MODEL = new String(android.os.Build.MODEL.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PHONE_MODEL = "unknown";
        }

        PHONE_MANUFACTURER = android.os.Build.MANUFACTURER;
        ANDROID_VERSION = android.os.Build.VERSION.RELEASE;
        ANDROID_VERSION_SDK = android.os.Build.VERSION.SDK_INT;
        
        // getUserAgentInfo uses this context with no catch around it, so
        // PrometheusApplication.getContext() must already return a live context when this class
        // first loads.
        Context context = PrometheusApplication.getContext();
        APP_VERSION = "1.0.0";
        APP_VERSION_WITH_BUILD_NUMBER = getAppVersionWithBuildVersion(context);
        if (TextUtils.isEmpty(APP_VERSION_WITH_BUILD_NUMBER)) {
            APP_VERSION_WITH_BUILD_NUMBER = APP_VERSION;
        } 
        
        DEBUG = false;
        
        // Must run after APP_VERSION, PHONE_MODEL and ANDROID_VERSION are assigned, because it
        // reads them. It uses APP_VERSION, not the build-numbered value.
        USER_AGENT_INFO = getUserAgentInfo(context);
    }
    
    /**
     * Returns the first line of version.txt. It returns null when the asset is missing or
     * unreadable, or when that line is empty. Every failure is logged and swallowed.
     */
    private static String getAppVersionWithBuildVersion(Context context) {
        String version = null;
        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("version.txt"), "UTF-8"));
            String versionFromFile = bufferedReader.readLine();
            if (!TextUtils.isEmpty(versionFromFile)) {
                version = versionFromFile;
            }
            bufferedReader.close();
        } catch (Exception e) {
            MLog.d(TAG, "Cannot load version file!");
        }
        
        return version;
    }
    
    private static String getUserAgentInfo(Context context) {
        // Result shape: "Prometheus/Android##<label>;1.0.0;<model>;Android <release>", where the
        // label is the manifest application label.
        return String.format("Prometheus/Android##%s;%s;%s;Android %s",
                getApplicationName(context), APP_VERSION, PHONE_MODEL, ANDROID_VERSION);
    }
    
    private static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isBleSupported(Context context) {
        return SDKSetting.isBleSupported(context.getApplicationContext());
    }
    
    public static boolean isAppNotificationsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
    
    public static boolean isDeveloperMode() {
        return SharedPreferencesUtils.sharedInstance().getBoolean("shared_ref", "developer_mode", false);
    }
    
    /**
     * The flag persists as "developer_mode" in the "shared_ref" store, and isDeveloperMode reads
     * it with a default of false. The MLog and Volley debug flags are switched on in memory only,
     * for the running process.
     */
    public static void enterDeveloperMode() {
        SharedPreferencesUtils.sharedInstance().saveBoolean("shared_ref", "developer_mode", true);
        MLog.DEBUG = true;
        VolleyLog.DEBUG = true;
        MLog.i(TAG, "Now you are a developer.");
    }
}
