/*
 * Debounces each view on its own. Every view's last accepted click time lives in one static
 * WeakHashMap shared by all instances, so one view never blocks another. Entries disappear once
 * their view is collected.
 */
package com.obladex.prometheus.common.view;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adopt separate debouncing when multiple views are clicked.
 */
public abstract class SeparateDebouncedOnClickListener extends DebouncedOnClickListener {

    /**
     * Last clicked time for each view clicked.
     */
    private static Map<View, Long> sLastClickMap = new WeakHashMap<View, Long>();

    public SeparateDebouncedOnClickListener() {
    }

    public SeparateDebouncedOnClickListener(int minIntervalInMs) {
        super(minIntervalInMs);
    }

    @Override
    protected boolean isClickAcceptable(View v, int minIntervalInMs) {
        Long lastClickTime = sLastClickMap.get(v);
        long currTime = SystemClock.uptimeMillis();
        // A view without an entry has never had an accepted click, so it passes.
        if (lastClickTime == null
                || currTime - lastClickTime >= minIntervalInMs) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void afterDebouncedClick(View v) {
        super.afterDebouncedClick(v);
        // Stored after onDebouncedClick returns, so the interval is measured from the end of the
        // handler.
        sLastClickMap.put(v, SystemClock.uptimeMillis());
    }

}
