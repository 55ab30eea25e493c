/*
 * Draws a progress ring. setProgress clamps to 0..100, and onDraw paints a full faint oval, then
 * an arc over it that sweeps clockwise from 12 o'clock by the share of progress. The finished
 * color can be changed, and both strokes are 4dp wide.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top to progress percent, over a faint unfinished ring.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mFinishedPaint.setStyle(Paint.Style.STROKE);
        mFinishedPaint.setStrokeWidth(stroke);
        mFinishedPaint.setColor(Color.WHITE);
        mUnfinishedPaint.setStyle(Paint.Style.STROKE);
        mUnfinishedPaint.setStrokeWidth(stroke);
        mUnfinishedPaint.setColor(0x33FFFFFF);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 shows a full ring and -5 an empty one.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        mFinishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centered on its path, so insetting by half its width keeps the ring inside
        // the view bounds.
        float inset = mFinishedPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mBounds, mUnfinishedPaint);
        // -90 degrees is 12 o'clock, so 25 percent gives a 90 degree sweep ending at 3 o'clock.
        canvas.drawArc(mBounds, -90, 360f * mProgress / MAX, false, mFinishedPaint);
    }
}
