/*
 * Wraps SeekBar so callers deal in whole values: setMaxValue and setValue map straight onto the
 * bar's max and progress. The bar listens to itself and passes only user changes to one
 * OnValueChangedListener.
 */
package com.obladex.prometheus.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A horizontal bar picking a whole value from 0 to a maximum. The listener hears only the user's
 * changes, not setValue.
 */
public class HorizontalValueSeeker extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnValueChangedListener mOnValueChangedListener;

    public HorizontalValueSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as the SeekBar listener. Calling setOnSeekBarChangeListener from
        // outside would replace it and stop every onValueChanged call.
        setOnSeekBarChangeListener(this);
    }

    public void setMaxValue(int maxValue) {
        setMax(maxValue);
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for setValue, so a value set in code is not echoed back; with no
        // listener, changes are dropped.
        if (fromUser && mOnValueChangedListener != null) {
            mOnValueChangedListener.onValueChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
