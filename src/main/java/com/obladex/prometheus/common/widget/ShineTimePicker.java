/*
 * Adds only the code and layout constructors to TimePicker and otherwise behaves as the platform
 * picker.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The app's time picker.
 */
public class ShineTimePicker extends TimePicker {

    public ShineTimePicker(Context context) {
        super(context);
    }

    public ShineTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
