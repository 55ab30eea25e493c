/*
 * Debounces clicks across every view using this class. The last accepted click time is one static
 * field, so a click anywhere blocks clicks on all views for minIntervalInMs of uptime.
 */
package com.obladex.prometheus.common.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Adopt global debouncing when multiple views are clicked.
 */
public abstract class GlobalDebouncedOnClickListener extends DebouncedOnClickListener {

    /**
     * Last click time, shared by all views.
     */
    private static long sLastClickTime;

    public GlobalDebouncedOnClickListener() {
    }

    public GlobalDebouncedOnClickListener(int minIntervalInMs) {
        super(minIntervalInMs);
    }

    @Override
    protected boolean isClickAcceptable(View v, int minIntervalInMs) {
        long currTime = SystemClock.uptimeMillis();
        // Zero means no click has been accepted yet. Example: last click at 1000 ms with a 500 ms
        // interval, so a click at 1400 is dropped and one at 1500 passes.
        if (sLastClickTime == 0
                || currTime - sLastClickTime >= minIntervalInMs) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void afterDebouncedClick(View v) {
        super.afterDebouncedClick(v);
        sLastClickTime = SystemClock.uptimeMillis();
    }

}
