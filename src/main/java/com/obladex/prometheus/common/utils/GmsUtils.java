package com.obladex.prometheus.common.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services is an app of its own on the phone; its features work only when it
 * answers that it is available.
 */
public class GmsUtils {

    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 9000;

    private static int getServicesState(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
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
