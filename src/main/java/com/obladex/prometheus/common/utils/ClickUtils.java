package com.obladex.prometheus.common.utils;

import android.os.SystemClock;

public class ClickUtils {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    private static long sLastClickTime;

    /**
     * True when this click follows the last one within half a second, so it should be ignored.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < MIN_CLICK_INTERVAL_MS;
        sLastClickTime = now;
        return fast;
    }
}
