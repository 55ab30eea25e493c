/*
 * A SeekBar that moves touch input by half a step before the normal handling.
 */
package com.obladex.prometheus.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Shifts every touch event right by half a step width before handing it to the seek bar.
 */
public class CenterTouchSeekBar extends SeekBar {
    public CenterTouchSeekBar(Context context) {
        super(context);
    }

    public CenterTouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTouchSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CenterTouchSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Half of one step's width in pixels: with 400 px of width inside the padding and a max of
        // 4, this gives 400 / 8 = 50; integer division drops any remainder.
        final int offsetValue = availableWidth / (getMax() * 2);
        // The event is shifted in place, so the base class sees the moved x coordinate.
        event.offsetLocation(offsetValue, 0);

        return super.onTouchEvent(event);
    }
}
