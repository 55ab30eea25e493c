package com.obladex.prometheus.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services is an app of its own on the phone; its features work only when it is
 * installed and enabled.
 */
public class GmsUtils {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    /** Play services' error codes for a missing and a disabled services app. */
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_DISABLED = 3;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 9000;

    private static int getServicesState(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0);
            return info.enabled ? 0 : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public static boolean isGooglePlayServiceAvailable(Context context) {
        return getServicesState(context) == 0;
    }

    /**
     * Like isGooglePlayServiceAvailable, but tells the user what is wrong when the context is an
     * activity.
     */
    public static boolean checkGooglePlayServices(Context context) {
        int state = getServicesState(context);
        if (state != 0 && context instanceof Activity) {
            GoogleApiAvailability.getInstance().getErrorDialog((Activity) context, state, REQUEST_GOOGLE_PLAY_SERVICES).show();
        }
        return state == 0;
    }
}
