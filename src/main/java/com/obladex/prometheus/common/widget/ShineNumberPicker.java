package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The app's number wheel; its change listener is told about this picker.
 */
public class ShineNumberPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(ShineNumberPicker picker, int oldVal, int newVal);
    }

    public ShineNumberPicker(Context context) {
        super(context);
    }

    public ShineNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties the wheel (no labels, only the value 0), so a new range and new labels can be set in
     * any order.
     */
    public void clear() {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(0);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(ShineNumberPicker.this, oldVal, newVal);
            }
        });
    }
}
