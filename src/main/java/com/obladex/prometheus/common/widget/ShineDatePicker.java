/*
 * Wraps the platform DatePicker so callers get a listener typed to this class. init adapts the
 * app's listener to the platform one, and each date change is passed on with this picker in place
 * of the plain DatePicker.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * The app's date picker; its change listener is told about this picker. Months count from 0.
 */
public class ShineDatePicker extends DatePicker {

    /**
     * The app's version of the platform date-change callback, taking a ShineDatePicker instead of
     * a DatePicker.
     */
    public interface OnDateChangedListener {
        void onDateChanged(ShineDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public ShineDatePicker(Context context) {
        super(context);
    }

    public ShineDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        // A null listener is passed through as null, which clears the platform listener instead of
        // wrapping nothing.
        super.init(year, monthOfYear, dayOfMonth, listener == null ? null : new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                // Passes the outer picker, so the listener always gets this ShineDatePicker.
                listener.onDateChanged(ShineDatePicker.this, y, m, d);
            }
        });
    }
}
