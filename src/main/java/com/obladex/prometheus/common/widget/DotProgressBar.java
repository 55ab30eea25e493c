/*
 * Animates three dots with a runnable that enlarges the next dot every 300 ms and reposts itself.
 * startProgress begins the cycle, and stopProgress or detaching from the window cancels it.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots; while in progress one dot after the other is drawn bigger.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no dot is enlarged, which is the idle state.
     */
    private int mActiveDot = -1;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // Cycles 0, 1, 2, 0 and so on; from -1 the first step lights dot 0.
            mActiveDot = (mActiveDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void startProgress() {
        // Removing first keeps repeated start calls from running two loops at once.
        removeCallbacks(mStep);
        post(mStep);
    }

    public void stopProgress() {
        removeCallbacks(mStep);
        mActiveDot = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) DOT_COUNT;
        // Each dot sits in the middle of its third of the width. Its radius is a quarter of the
        // smaller of slot width and height, and the active dot is drawn 1.5 times that size.
        float radius = Math.min(slot, getHeight()) / 4;
        for (int i = 0; i < DOT_COUNT; i++) {
            canvas.drawCircle(slot * (i + 0.5f), getHeight() / 2f, i == mActiveDot ? radius * 1.5f : radius, mPaint);
        }
    }
}
