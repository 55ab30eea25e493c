package com.evlaria.ble.obfuscated.sdkinfo;

import android.content.Context;
import android.os.Build;

/**
 * What the SDK knows of where it runs. The context is set when the app first asks for the
 * ShineAdapter.
 */
public class SdkInfo {
    private static final String SDK_VERSION = "1.0.0";
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMachineId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
